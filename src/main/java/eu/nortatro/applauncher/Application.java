/*
 * Keeps a local copy of an application in step with a remote repository, then starts it as a
 * separate process. The constructor reads the configuration, creates the log and application
 * folders under the user's home, and routes messages to the log plus either a window or standard
 * output. run holds an exclusive file lock while it compares the saved and remote descriptors,
 * downloads new or changed files, deletes dropped ones and saves the remote descriptor. It then
 * launches the application and exits.
 */
package eu.nortatro.applauncher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.UIManager;

/**
 * Applicazione principale.
 * 
 */
public class Application implements Stopper {

	private static final String LOG_FILE_NAME = "AppLauncher.log";
	private static final String LOCK_FILE_NAME = "AppLauncher.lock";
	private static final String APP_DESCRIPTOR_FILE_NAME = "AppDescriptor.xml";
	private static final String SYS_PROP_BATCH_MODE = "batchMode";

	/*
	 * Logging su file
	 */
	private abstract class LogMessagePrinter implements MessagePrinter {
		@Override
		public void printMessage(String messaggio, Object... parametri) {
			printDecodedMessage(I18NManager.getInstance().decodificaMessaggio(messaggio,
					parametri));
		}

		protected void printDecodedMessage(String messaggio) {
			// Write failures are swallowed so a broken log never stops the launch; after
			// stopApplication closes the writer, later messages are lost this way.
			try {
				/*
				 * IMPORTANTE: il writer va chiuso, per forzare la scrittura dei dati
				 * su file in quanto l'applicazione viene terminata forzatamente
				 * (System.exit) e quindi viene ucciso anche il thread che svuota il
				 * buffer
				 */
				logWriter.write(dateFormat.format(new Date()));
				logWriter.write(messaggio);
				logWriter.write(System.lineSeparator());
				logWriter.flush();
			} catch (IOException ignorata) {
			}
		}

		private final DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS - ");
	}

	/**
	 * Entry point dell'applicazione.
	 * 
	 * @param args
	 *          parametri da passare all'applicazione avviata dal launcher
	 */
	public static void main(String args[]) {
		try {
			// Only the constructor can throw here, since run catches its own exceptions, and the
			// log may not exist yet.
			new Application().run(args);
		} catch (Exception e) {
			// non riesce a stampare un messaggio localizzato prima di riuscire a
			// loggare...
			e.printStackTrace();
		}
	}

	private final File localRoot;
	private final File localSubdir;
	private final URL remoteUrl;
	private final Writer logWriter;
	private final MessagePrinter messagePrinter;

	/**
	 * Order matters: the log file can be opened only after localRoot exists, and messagePrinter,
	 * which writes to it, is set last.
	 */
	private Application() throws Exception {
		Configuration configurazione = new Configuration();
		// crea il percorso locale se non esiste
		this.localRoot = new File(System.getProperty("user.home"),
				configurazione.getLocalRoot());
		if (!localRoot.isDirectory()) {
			localRoot.mkdirs();
		}
		// crea il logger su file
		this.logWriter = new OutputStreamWriter(new FileOutputStream(new File(
				localRoot, LOG_FILE_NAME), true), "UTF-8");
		// crea il percorso locale dove poter eseguire l'applicazione
		this.localSubdir = new File(System.getProperty("user.home"), configurazione
				.getLocalSubdir());
		if (!localSubdir.isDirectory()) {
			localSubdir.mkdirs();
		}
		this.remoteUrl = new URL(configurazione.getRemoteUrl());
		// Boolean.valueOf treats an absent property as false, so only batchMode=true, in any
		// letter case, selects console output.
		if (!Boolean.valueOf(System.getProperty(SYS_PROP_BATCH_MODE))) {
			// usa il Nimbus Look & Feel se disponibile
			boolean nimbusTrovato = false;
			for (UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(laf.getName())) {
					UIManager.setLookAndFeel(laf.getClassName());
					nimbusTrovato = true;
					break;
				}
			}
			if (!nimbusTrovato) {
				UIManager.setLookAndFeel(UIManager
						.getCrossPlatformLookAndFeelClassName());
			}
			// The frame is captured by the printer below, so every later message also appears in
			// its text area.
			final FramePrincipale theFrame = new FramePrincipale(this, configurazione
					.getAppName());
			theFrame.setVisible(true);
			this.messagePrinter = new LogMessagePrinter() {
				@Override
				protected void printDecodedMessage(String messaggio) {
					super.printDecodedMessage(messaggio);
					theFrame.printMessage(messaggio);
				}
			};
		} else {
			this.messagePrinter = new LogMessagePrinter() {
				@Override
				protected void printDecodedMessage(String messaggio) {
					super.printDecodedMessage(messaggio);
					System.out.println(messaggio);
				}
			};
		}
	}

	private void run(String args[]) {
		try {
			Versioning versioning = new Versioning();
			messagePrinter.printMessage("Application.info", versioning.getVersion(),
					versioning.getBuild());
			messagePrinter.printMessage("Application.os", System.getProperty("os.name"));
			messagePrinter.printMessage("Application.arch", System
					.getProperty("os.arch"));
			messagePrinter.printMessage("Application.java", System
					.getProperty("java.version"));
			messagePrinter.printMessage("Application.acquiringLock");
			/*
			 * "Lock" sul file AppLauncher.lock, rilasciato alla fine dell'esecuzione
			 * (o tutt'al più quando la JVM termina)
			 */
			FileOutputStream lockOutputStream = new FileOutputStream(
					new File(localRoot, LOCK_FILE_NAME));
			// lock() blocks while another process holds this file, so launchers that share
			// localRoot update localSubdir one at a time.
			FileLock lock = lockOutputStream.getChannel().lock();
			AppDescriptor appDescriptorLocale = null;
			try {
				messagePrinter.printMessage("Application.loadingLocalAppDescriptor");
				/*
				 * Ricavo l'elenco dei file presenti localmente leggendo il descrittore
				 * salvato in precedenza
				 */
				Map<String, AppDescriptor.File> mappaFileLocali = new HashMap<String, AppDescriptor.File>();
				File localAppDescriptor = new File(localSubdir, APP_DESCRIPTOR_FILE_NAME);
				if (localAppDescriptor.isFile()) {
					AppDescriptorReader appDescriptorReader = new AppDescriptorReader();
					InputStream is = new BufferedInputStream(new FileInputStream(
							localAppDescriptor));
					try {
						appDescriptorReader.readFromStream(is);
					} catch (Exception e) {
						messagePrinter.printMessage("Application.ureadableLocalAppDescriptor");
					} finally {
						is.close();
					}
					// A read error is only logged, and the reader may still return a descriptor
					// filled up to the failure point, or null.
					appDescriptorLocale = appDescriptorReader.getAppDescriptor();
					if (appDescriptorLocale != null) {
						if (appDescriptorLocale.getFileList() != null) {
							for (AppDescriptor.File localFile : appDescriptorLocale
									.getFileList()) {
								// Keyed by file name; if the saved list repeats a name, the later
								// entry wins.
								mappaFileLocali.put(localFile.getName(), localFile);
							}
						}
					}
				} else {
					messagePrinter.printMessage("Application.noLocalAppDescriptor");
				}
				messagePrinter.printMessage("Application.loadingRemoteAppDescriptor");
				AppDescriptor appDescriptorRemoto = null;
				try {
					AppDescriptorReader appDescriptorReader = new AppDescriptorReader();
					new RemoteLoader(remoteUrl, APP_DESCRIPTOR_FILE_NAME)
							.load(appDescriptorReader);
					appDescriptorRemoto = appDescriptorReader.getAppDescriptor();
				} catch (Exception e) {
					// With the remote descriptor unreachable, the update below is skipped and the
					// last saved local descriptor is launched as is.
					messagePrinter.printMessage("Application.errorRemoteAppDescriptor");
				}
				boolean fileCorrenteDaScaricare;
				if (appDescriptorRemoto != null) {
					// descrittore remoto accessibile
					if (appDescriptorRemoto.getFileList() != null) {
						// elenco dei file remoti non vuoto
						for (AppDescriptor.File remoteFile : appDescriptorRemoto
								.getFileList()) {
							// Removing matched names leaves in the map only local files absent
							// from the remote list. For example, with local a.jar 1 and b.jar 1
							// and remote a.jar 2 and c.jar 1, a.jar and c.jar download and b.jar
							// is deleted.
							AppDescriptor.File localFile = mappaFileLocali
									.remove(remoteFile.getName());
							fileCorrenteDaScaricare = false;
							// Objects.equals treats two null versions as equal, so such a file is
							// not downloaded again. Any other difference triggers a download.
							if (localFile != null) {
								messagePrinter.printMessage("Application.fileInfo",
										remoteFile.getName(), remoteFile.getVersion(),
										localFile.getVersion());
								// il file è presente in locale, controllo la versione remota e locale
								if (!Objects.equals(remoteFile.getVersion(), localFile.getVersion())) {
									// versioni diverse
									fileCorrenteDaScaricare = true;
								}
							} else {
								// il file non è presente localmente è sicuramente da scaricare
								messagePrinter.printMessage("Application.fileNewInfo",
										remoteFile.getName(), remoteFile.getVersion());
								fileCorrenteDaScaricare = true;
							}
							if (fileCorrenteDaScaricare) {
								messagePrinter.printMessage("Application.downloadingFile",
										remoteFile.getName());
								// A failed download throws out of the loop. The lock is released,
								// the error is logged, the descriptor is not rewritten and nothing
								// is launched, so the next run compares against the old versions
								// again.
								new RemoteLoader(remoteUrl, remoteFile.getName())
										.load(new FileWriter(localSubdir, remoteFile.getName()));
							}
						}
					}
					// rimuovo i file locali non citati nel descrittore remoto (a meno di
					// marcatura "doNotDelete")
					for (AppDescriptor.File localFile : mappaFileLocali.values()) {
						// If the remote list is null, nothing was removed from the map, so every
						// local file not flagged doNotDelete is deleted.
						if (!localFile.isDoNotDelete()) {
							File fileDaEliminare = new File(localSubdir, localFile.getName());
							// Names that resolve outside localSubdir, such as ../x, are never
							// deleted.
							if (isInsideDir(localSubdir, fileDaEliminare)) {
								messagePrinter
										.printMessage("Application.deletingFile", localFile.getName());
								fileDaEliminare.delete();
							}
						}
					}
					// salva il descrittore remoto in "locale" per poterlo leggere al
					// prossimo avvio
					messagePrinter.printMessage("Application.savingAppDescriptor");
					AppDescriptorWriter appDescriptorWriter = new AppDescriptorWriter();
					appDescriptorWriter.setAppDescriptor(appDescriptorRemoto);
					OutputStream os = new BufferedOutputStream(new FileOutputStream(
							localAppDescriptor));
					try {
						appDescriptorWriter.writeToStream(os);
					} finally {
						os.close();
					}
					appDescriptorLocale = appDescriptorRemoto;
				}
			} finally {
				// Released on both success and failure, before the application starts.
				lock.release();
				lockOutputStream.close();
				messagePrinter.printMessage("Application.lockReleased");
			}
			if (appDescriptorLocale != null) {
				// se almeno un descrittore è "noto", un "descrittore locale" è
				// utilizzabile per gli avvii successivi
				// avvio il main dell'applicazione
				List<String> command = new ArrayList<String>();
				command.add("javaw");
				if (appDescriptorLocale.getOptionList() != null) {
					for (String option : appDescriptorLocale.getOptionList()) {
						messagePrinter.printMessage("Application.opzione", option);
						// Options are stored without their leading dash: Xmx512m becomes -Xmx512m.
						command.add("-" + option);
					}
				}
				command.add("-jar");
				command.add(appDescriptorLocale.getLaunchFile());
				if (args != null) {
					for (String arg : args) {
						messagePrinter.printMessage("Application.parametro", arg);
						// These arguments follow the jar name, so they reach the application
						// rather than the JVM.
						command.add(arg);
					}
				}
				messagePrinter.printMessage("Application.runningApp");
				// localSubdir is the working directory, so a relative launch file name resolves to
				// the downloaded copy. The launcher then exits without waiting for the child.
				new ProcessBuilder(command).directory(localSubdir).start();
				stopApplication();
			} else {
				messagePrinter.printMessage("Application.noApp");
			}
		} catch (Exception e) {
			// On failure the launcher does not exit, and in window mode the frame stays open until
			// the user closes it.
			messagePrinter.printMessage("Application.errore", e.getLocalizedMessage());
			for (StackTraceElement stackTraceElement : e.getStackTrace()) {
				messagePrinter.printMessage("Application.stackErrore", stackTraceElement
						.toString());
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling such as /home/app2 from passing as inside
		// /home/app; canonical paths resolve .. first.
		String basePath = dir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	@Override
	public void stopApplication() {
		try {
			// Closed before System.exit so the buffered log text reaches the file.
			logWriter.close();
		} catch (IOException ignorata) {
		}
		System.exit(0);
	}

}
