/*
 * Fetches one file over HTTP GET with caching turned off and hands the response body stream to a
 * StreamReader callback.
 */
package eu.nortatro.applauncher;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteLoader {

	private final URL url;

	public RemoteLoader(URL baseUrl, String filename) throws Exception {
		// The filename resolves relative to baseUrl, so a base path without a trailing slash has
		// its last segment replaced.
		url = new URL(baseUrl, filename);
	}

	public void load(StreamReader streamReader) throws Exception {
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setUseCaches(false);
		urlConnection.connect();
		
		try {
			int responseCode = urlConnection.getResponseCode();
			// Any status other than 200 fails before the reader is called, and the finally block
			// disconnects in every case.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("ResponseCode: " + responseCode);
			}

			InputStream is = urlConnection.getInputStream();
			streamReader.readFromStream(is);
			is.close();
		}
		finally {
			urlConnection.disconnect();
		}
	}

}
