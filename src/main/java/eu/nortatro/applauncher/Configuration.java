package eu.nortatro.applauncher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configurazione dell'applicazione.
 * 
 */
public class Configuration {
	private static final String RES_PROPERTIES = "configuration.properties";
	private static final String PROP_APP_NAME = "appName";
	private static final String PROP_LOCAL_ROOT = "localRoot";
	private static final String PROP_LOCAL_SUBDIR = "localSubdir";
	private static final String PROP_REMOTE_URL = "remoteUrl";

	private final String localSubdir;
	private final String localRoot;
	private final String remoteUrl;
	private final String appName;

	/**
	 * Costruttore.
	 */
	public Configuration() throws IOException {
		Properties properties = new Properties();
		InputStream is = getClass().getResourceAsStream(RES_PROPERTIES);
		try {
			properties.load(is);
		} finally {
			is.close();
		}
		appName = properties.getProperty(PROP_APP_NAME);
		localRoot = properties.getProperty(PROP_LOCAL_ROOT);
		localSubdir = properties.getProperty(PROP_LOCAL_SUBDIR);
		remoteUrl = properties.getProperty(PROP_REMOTE_URL);
	}

	/**
	 * Ritorna il percorso locale in cui vengono memorizzati i file da lanciare.
	 * 
	 * @return percorso locale di salvaggio dei file da lanciare
	 */
	public final String getLocalSubdir() {
		return localSubdir;
	}

	/**
	 * Ritorna il percorso locale in cui vengono memorizzati i file di log del
	 * launcher.
	 * 
	 * @return percorso locale di salvaggio dei file di log del launcher
	 */
	public final String getLocalRoot() {
		return localRoot;
	}

	/**
	 * Ritorna il percorso remoto da cui scaricare l'applicazione.
	 * 
	 * @return percorso remoto di download dell'applicazione
	 */
	public final String getRemoteUrl() {
		return remoteUrl;
	}

	/**
	 * Ritorna il nome dell'applicazione.
	 * 
	 * @return nome dell'appicazione
	 */
	public final String getAppName() {
		return appName;
	}

}
