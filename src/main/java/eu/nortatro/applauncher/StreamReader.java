/*
 * Callback that consumes an input stream; RemoteLoader passes the response body here.
 */
package eu.nortatro.applauncher;

import java.io.InputStream;

public interface StreamReader {
	
	public void readFromStream(InputStream is) throws Exception;
}
