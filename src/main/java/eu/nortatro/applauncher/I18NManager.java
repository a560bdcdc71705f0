/*
 * Keeps one lazily created, shared instance that turns bundle keys into localized strings. Both
 * public lookup methods pass their bundle base name, key and arguments to one private helper,
 * which loads the bundle for the current locale and fills the key's pattern with MessageFormat.
 * The locale is shared state that every lookup reads, so a call to setLocale affects all later
 * lookups.
 */
package eu.nortatro.applauncher;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18NManager {

	private static final String MSG_BUNDLE_NAME = "eu.nortatro.applauncher.messaggi";
	private static final String TXT_BUNDLE_NAME = "eu.nortatro.applauncher.testi";
	private static I18NManager theInstance;

	private Locale locale = Locale.getDefault();

	private I18NManager() {
	}

	public static I18NManager getInstance() {
		if (theInstance == null) {
			theInstance = new I18NManager();
		}
		return theInstance;
	}

	private String decodificaRisorsa(String bundleName, String key, Object... msgArgs)
			throws MissingResourceException {

		// The bundle is fetched on every call, and a missing bundle or key throws
		// MissingResourceException to the caller.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, getLocale());
		MessageFormat formattatore = new MessageFormat(bundle.getString(key), getLocale());
		return formattatore.format(msgArgs, new StringBuffer(), null).toString();
	}

	public String decodificaMessaggio(String msgKey, Object... msgArgs) {
		return decodificaRisorsa(MSG_BUNDLE_NAME, msgKey, msgArgs);
	}

	public String decodificaTesto(String txtKey, Object... txtArgs) {
		return decodificaRisorsa(TXT_BUNDLE_NAME, txtKey, txtArgs);
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @param newLocale the locale to set
	 */
	public void setLocale(Locale newLocale) {
		// A null locale falls back to the JVM default, so getLocale never returns null.
		locale = newLocale != null ? newLocale : Locale.getDefault();
	}

}
