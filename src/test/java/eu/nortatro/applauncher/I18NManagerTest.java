/*
 * Sets the locale on the shared I18NManager to Italian and checks messages and texts with their
 * placeholders filled in argument order. It then checks that the window title still resolves after
 * the locale is set to null.
 */
package eu.nortatro.applauncher;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class I18NManagerTest {

	@Test
	public void riempieSegnapostiConLaLocaleImpostata() {
		I18NManager i18n = I18NManager.getInstance();
		i18n.setLocale(Locale.ITALIAN);
		assertEquals("File a.jar: versione remota 2, versione locale 1",
				i18n.decodificaMessaggio("Application.fileInfo", "a.jar", "2", "1"));
		assertEquals("Lettura del descrittore locale dell'applicazione...",
				i18n.decodificaMessaggio("Application.loadingLocalAppDescriptor"));
		assertEquals("AppLauncher - Prova",
				i18n.decodificaTesto("presentation.FramePrincipale.title", "Prova"));
		// null torna alla locale predefinita
		i18n.setLocale(null);
		assertEquals("AppLauncher - Prova",
				i18n.decodificaTesto("presentation.FramePrincipale.title", "Prova"));
	}

} // classe I18NManagerTest
