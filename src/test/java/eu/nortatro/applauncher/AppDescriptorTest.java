/*
 * Writes an AppDescriptor to bytes in memory with AppDescriptorWriter, reads it back with
 * AppDescriptorReader through leggi, and checks that every field survives. A second test checks
 * that the reader skips unknown elements together with everything inside them, and fails when the
 * root is not AppDescriptor.
 */
package eu.nortatro.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AppDescriptorTest {

	@Test
	public void scriveERilegge() throws Exception {
		AppDescriptor.File jar = new AppDescriptor.File();
		jar.setName("app.jar");
		jar.setVersion("2");
		AppDescriptor.File dati = new AppDescriptor.File();
		// The "&" and the accented letter here, and the "<" and ">" in an option, must come back
		// unchanged, so escaping and encoding are checked on both the write and the read side.
		dati.setName("dati & più.txt");
		dati.setVersion("1");
		dati.setDoNotDelete(true);
		AppDescriptor appDescriptor = new AppDescriptor();
		appDescriptor.setLaunchFile("app.jar");
		appDescriptor.setFileList(Arrays.asList(jar, dati));
		appDescriptor.setOptionList(Arrays.asList("Xmx64m", "Dx=<a>"));
		AppDescriptorWriter writer = new AppDescriptorWriter();
		writer.setAppDescriptor(appDescriptor);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		writer.writeToStream(os);

		AppDescriptor letto = leggi(os.toByteArray());
		assertEquals("app.jar", letto.getLaunchFile());
		assertEquals(Arrays.asList("Xmx64m", "Dx=<a>"), letto.getOptionList());
		List<AppDescriptor.File> files = letto.getFileList();
		assertEquals(2, files.size());
		assertEquals("app.jar", files.get(0).getName());
		assertEquals("2", files.get(0).getVersion());
		// doNotDelete was never set on the jar entry, so it reads back as false.
		assertFalse(files.get(0).isDoNotDelete());
		assertEquals("dati & più.txt", files.get(1).getName());
		assertEquals("1", files.get(1).getVersion());
		assertTrue(files.get(1).isDoNotDelete());
	}

	@Test
	public void saltaElementiSconosciutiERifiutaRadiceErrata() throws Exception {
		// The File, the Option and the inner Altro sit inside the unknown Altro element and must
		// all be ignored; only the top-level File named 'fuori' counts.
		AppDescriptor letto = leggi(("<AppDescriptor launchFile='a.jar'><Altro><File name='dentro'/>"
				+ "<Option>no</Option><Altro/></Altro><File name='fuori'/></AppDescriptor>")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(1, letto.getFileList().size());
		assertEquals("fuori", letto.getFileList().get(0).getName());
		// No top-level Option appears, so the option list is expected to stay null rather than
		// become an empty list.
		assertNull(letto.getOptionList());

		// A wrong root must make the read fail; any exception type is accepted.
		assertThrows(Exception.class, () -> leggi("<Altro/>".getBytes(StandardCharsets.UTF_8)));
	}

	private static AppDescriptor leggi(byte[] xml) throws Exception {
		AppDescriptorReader reader = new AppDescriptorReader();
		reader.readFromStream(new ByteArrayInputStream(xml));
		return reader.getAppDescriptor();
	}

} // classe AppDescriptorTest
