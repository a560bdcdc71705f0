/*
 * Reads version and build strings once, at construction, from a properties resource found relative
 * to this class's package, and exposes them read-only.
 */
package eu.nortatro.applauncher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Versioning {

	private static final String RES_PROPERTIES = "versioning.properties";
	private static final String PROP_VERSION = "version";
	private static final String PROP_BUILD = "build";

	private final String version;
	private final String build;
	
	public Versioning() throws IOException {
		Properties props = new Properties();
		InputStream resins = getClass().getResourceAsStream(RES_PROPERTIES);
		try {
			props.load(resins);
		}
		finally {
			// The stream is closed even when loading fails.
			resins.close();
		}
		// A key that is absent from the resource leaves its value null.
		version = props.getProperty(PROP_VERSION);
		build = props.getProperty(PROP_BUILD);
	}

	public String getVersion() {
		return version;
	}

	public String getBuild() {
		return build;
	}
}
