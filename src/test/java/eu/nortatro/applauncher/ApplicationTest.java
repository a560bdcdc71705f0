package eu.nortatro.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Avvia il launcher in una JVM separata (termina con System.exit), con la home
 * in una cartella temporanea e la cartella remota servita su 127.0.0.1.
 */
public class ApplicationTest {

	/**
	 * Applicazione avviata dal launcher: scrive gli argomenti e la proprietà
	 * "prova" in avviata.txt.
	 */
	public static class Avviata {
		/**
		 * The path is relative, so the file lands in the launched process's working directory; the
		 * tests read it from the app folder, so the launcher is expected to start the app there.
		 */
		public static void main(String[] args) throws IOException {
			Files.writeString(Path.of("avviata.txt"), String.join(" ", args) + " "
					+ System.getProperty("prova"));
		}
	}

	/**
	 * Avvia il launcher in modalità finestra, stampa titolo e messaggi della
	 * finestra, poi la chiude.
	 */
	public static class Finestra {
		public static void main(String[] args) throws Exception {
			// invokeAndWait with an empty task returns only after events already queued on the
			// Swing thread have run, so the frame built by main exists before it is looked up.
			Application.main(args);
			SwingUtilities.invokeAndWait(() -> {
			});
			// Takes the first frame and assumes a FramePrincipale whose first content component is
			// a scroll pane around a text area.
			FramePrincipale frame = (FramePrincipale) Frame.getFrames()[0];
			JScrollPane scrollPane = (JScrollPane) frame.getContentPane().getComponent(0);
			System.out.println(frame.getTitle());
			System.out.print(((JTextArea) scrollPane.getViewport().getView()).getText());
			// The finestra test expects exit code 0, so closing the window must end the JVM before
			// the exit(2) below runs; reaching that line yields 2 and fails the test.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			System.exit(2);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Folder served over HTTP, standing for the remote side.
	 */
	private File remoto;
	/**
	 * Passed to the child as user.home.
	 */
	private File home;
	/**
	 * Put first on the child's classpath so the configuration file written in prepara is found as
	 * a resource.
	 */
	private File conf;
	private File radice;
	private File app;
	private HttpServer server;
	/**
	 * Exit code of the last child started by avvia.
	 */
	private int codiceUscita;

	@Before
	public void prepara() throws IOException {
		remoto = tmp.newFolder("remoto");
		home = tmp.newFolder("home");
		conf = tmp.newFolder("conf");
		// These match localRoot and localSubdir in the configuration, resolved under home; they
		// are not created here, so tests can check what the launcher creates.
		radice = new File(home, "radice");
		app = new File(radice, "app");
		// Port 0 lets the system pick a free port; url() reads the real port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", scambio -> {
			// The request path is resolved inside the remote folder; anything that is not a
			// regular file gets 404 with -1, meaning no body.
			File file = new File(remoto, scambio.getRequestURI().getPath());
			if (file.isFile()) {
				scambio.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), scambio.getResponseBody());
			} else {
				scambio.sendResponseHeaders(404, -1);
			}
			scambio.close();
		});
		server.start();
		File properties = new File(conf, "eu/nortatro/applauncher/configuration.properties");
		properties.getParentFile().mkdirs();
		Files.writeString(properties.toPath(), "appName=Prova\nlocalRoot=radice\n"
				+ "localSubdir=radice/app\nremoteUrl=" + url() + "\n");
	}

	@After
	public void ferma() {
		server.stop(0);
	}

	@Test
	public void installaEAvvia() throws Exception {
		jarAvviata(remoto);
		// The option has no leading dash, yet the app is expected to see system property prova=ok,
		// so "a b ok" shows both the arguments and the option reached it.
		descrittore(remoto, "<File name='avviata.jar' version='1'/><Option>Dprova=ok</Option>");
		String uscita = avvia(Application.class, "a", "b");
		assertEquals("a b ok", avviata());
		assertTrue(new File(app, "AppDescriptor.xml").isFile());
		assertTrue(uscita.contains(msg("Application.downloadingFile", "avviata.jar")));
		// ogni messaggio è nel log, preceduto dal suo istante
		Versioning versioning = new Versioning();
		String log = Files.readString(new File(radice, "AppLauncher.log").toPath());
		// Prefix of each log line: a yyyy-MM-dd HH:mm:ss.SSS timestamp followed by " - ".
		String istante = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} - ";
		assertTrue(log.matches("(" + istante + ".*\n)+"));
		// Stripping every prefix must give exactly the console output, so each printed line is
		// also logged, in the same order.
		assertEquals(uscita, log.replaceAll("(?m)^" + istante, ""));
		assertTrue(uscita.startsWith(msg("Application.info", versioning.getVersion(),
				versioning.getBuild()) + "\n" + msg("Application.os", System.getProperty("os.name"))));
	}

	@Test
	public void aggiorna() throws Exception {
		app.mkdirs();
		// Four local files, one per case: cambiato changes version from 1 to 2, invariato keeps
		// its version, eliminato is missing remotely and must go, and tenuto is missing remotely
		// but marked doNotDelete.
		for (String nome : Arrays.asList("cambiato", "invariato", "eliminato", "tenuto")) {
			Files.writeString(new File(app, nome).toPath(), "locale");
		}
		descrittore(app, "<File name='cambiato' version='1'/><File name='invariato' version='1'/>"
				+ "<File name='eliminato' version='1'/><File name='tenuto' version='1' doNotDelete='true'/>");
		// "invariato" non è servito: scaricarlo darebbe errore
		for (String nome : Arrays.asList("cambiato", "nuovo")) {
			Files.writeString(new File(remoto, nome).toPath(), "remoto");
		}
		descrittore(remoto, "<File name='cambiato' version='2'/><File name='invariato' version='1'/>"
				+ "<File name='nuovo' version='1'/>");
		String uscita = avvia(Application.class);
		assertTrue(uscita, uscita.contains(msg("Application.runningApp")));
		assertEquals("remoto", Files.readString(new File(app, "cambiato").toPath()));
		assertEquals("locale", Files.readString(new File(app, "invariato").toPath()));
		assertEquals("remoto", Files.readString(new File(app, "nuovo").toPath()));
		assertFalse(new File(app, "eliminato").exists());
		assertTrue(new File(app, "tenuto").exists());
		AppDescriptorReader reader = new AppDescriptorReader();
		reader.readFromStream(Files.newInputStream(new File(app, "AppDescriptor.xml").toPath()));
		// The local descriptor is replaced by the remote one, whose third entry is nuovo.
		assertEquals("nuovo", reader.getAppDescriptor().getFileList().get(2).getName());
	}

	@Test
	public void rifiutaFileFuoriCartella() throws Exception {
		Files.writeString(new File(remoto, "fuori").toPath(), "remoto");
		// '../fuori' resolves outside the app folder, into radice; the launcher must report the
		// error, write nothing there and not start the app.
		descrittore(remoto, "<File name='../fuori' version='1'/>");
		String uscita = avvia(Application.class);
		assertTrue(uscita, uscita.contains(msg("Application.errore",
				"Percorso del file non valido: ../fuori")));
		assertTrue(uscita.contains(msg("Application.stackErrore", "eu.nortatro.applauncher.FileWriter")));
		assertFalse(new File(radice, "fuori").exists());
		assertFalse(uscita.contains(msg("Application.runningApp")));
	}

	@Test
	public void avviaCopiaLocaleSenzaDescrittoreRemoto() throws Exception {
		// A missing remote descriptor gives a 404, which RemoteLoader reports as an IOException
		// with this message.
		IOException e = assertThrows(IOException.class, () -> new RemoteLoader(new URL(url()),
				"AppDescriptor.xml").load(null));
		assertEquals("ResponseCode: 404", e.getMessage());
		app.mkdirs();
		jarAvviata(app);
		// With no remote descriptor, the launcher is expected to fall back to this local copy; "c
		// locale" proves it used the local option.
		descrittore(app, "<File name='avviata.jar' version='1'/><Option>Dprova=locale</Option>");
		String uscita = avvia(Application.class, "c");
		assertTrue(uscita.contains(msg("Application.errorRemoteAppDescriptor")));
		assertEquals("c locale", avviata());
	}

	@Test
	public void nienteDaAvviare() throws Exception {
		// Stopping the server makes the remote side unreachable; together with an unreadable local
		// descriptor, nothing can be started, yet the exit code must still be 0.
		server.stop(0);
		app.mkdirs();
		Files.writeString(new File(app, "AppDescriptor.xml").toPath(), "illeggibile");
		String uscita = avvia(Application.class);
		assertTrue(uscita.contains(msg("Application.ureadableLocalAppDescriptor") + "\n"
				+ msg("Application.loadingRemoteAppDescriptor") + "\n"
				+ msg("Application.errorRemoteAppDescriptor")));
		assertTrue(uscita.endsWith(msg("Application.noApp") + "\n"));
		assertEquals(0, codiceUscita);
	}

	@Test
	public void finestra() throws Exception {
		// Finestra is not Application, so avvia sets batchMode=false and the launcher runs in
		// window mode.
		String uscita = avvia(Finestra.class);
		Versioning versioning = new Versioning();
		assertTrue(uscita, uscita.startsWith(I18NManager.getInstance().decodificaTesto(
				"presentation.FramePrincipale.title", "Prova") + "\n"
				+ msg("Application.info", versioning.getVersion(), versioning.getBuild())));
		assertTrue(uscita.endsWith(msg("Application.noApp") + "\n"));
		// chiudere la finestra ferma il launcher
		assertEquals(0, codiceUscita);
		// The log ends lines with the system line separator, while the console output is compared
		// using "\n".
		assertTrue(Files.readString(new File(radice, "AppLauncher.log").toPath())
				.endsWith(" - " + msg("Application.noApp") + System.lineSeparator()));
	}

	private String url() {
		// The trailing slash lets the launcher append file names straight after the base URL.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static String msg(String chiave, Object... parametri) {
		return I18NManager.getInstance().decodificaMessaggio(chiave, parametri);
	}

	private static void descrittore(File cartella, String contenuto) throws IOException {
		// Every descriptor gets the same root with launchFile='avviata.jar'; only its children
		// vary.
		Files.writeString(new File(cartella, "AppDescriptor.xml").toPath(),
				"<AppDescriptor launchFile='avviata.jar'>" + contenuto + "</AppDescriptor>");
	}

	private static void jarAvviata(File cartella) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Avviata.class.getName());
		// The jar holds only the compiled Avviata class, read from the test classpath, with a
		// manifest that makes it the main class.
		String voce = Avviata.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(cartella,
				"avviata.jar")), manifest)) {
			jar.putNextEntry(new JarEntry(voce));
			jar.write(Avviata.class.getResourceAsStream("/" + voce).readAllBytes());
		}
	}

	private String avviata() throws InterruptedException, IOException {
		File file = new File(app, "avviata.txt");
		// Polls every 100 ms, up to 100 times (about 10 s), until the file has content; after that
		// it reads the file anyway, and Files.readString throws if the file is still missing.
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(100);
		}
		return Files.readString(file.toPath());
	}

	private String avvia(Class<?> principale, String... argomenti) throws Exception {
		// batchMode is true only when running Application itself. The classpath puts conf first,
		// then test and main classes relative to the working directory.
		List<String> comando = new ArrayList<>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-DbatchMode=" + (principale == Application.class),
				"-Duser.home=" + home, "-cp", String.join(File.pathSeparator, conf.toString(),
						"target/test-classes", "target/classes"), principale.getName()));
		comando.addAll(Arrays.asList(argomenti));
		ProcessBuilder processBuilder = new ProcessBuilder(comando).redirectErrorStream(true);
		// The stubs folder goes first on PATH, so commands looked up through PATH find stubs there
		// before the system ones.
		processBuilder.environment().put("PATH", new File("stubs").getAbsolutePath()
				+ File.pathSeparator + System.getenv("PATH"));
		Process processo = processBuilder.start();
		// All output is read until the child closes it, then waitFor is called; output and errors
		// arrive merged, in UTF-8.
		String uscita = new String(processo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		codiceUscita = processo.waitFor();
		return uscita;
	}

} // classe ApplicationTest
