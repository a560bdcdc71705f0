/*
 * Serializes an AppDescriptor to XML in the shape AppDescriptorReader parses. writeToStream runs
 * an identity Transformer whose SAXSource is the DocumentGenerator, which acts as its XMLReader.
 * The root emitter writes the launchFile attribute, then one File element per list entry, then one
 * Option element per option. The File and Option emitters are single instances: before each
 * emitElement call, the root emitter stores the current entry in the emitter's field. Null values
 * and null lists are left out. Output is indented UTF-8.
 */
package eu.nortatro.applauncher;

import eu.nortatro.xmlsax.DocumentGenerator;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Scrive un oggetto <code>AppDescriptor</code> su uno stream.
 * 
 */
public class AppDescriptorWriter {

	private static final String APP_DESCRIPTOR_LOCAL_NAME = "AppDescriptor";
	private static final String OPTION_LOCAL_NAME = "Option";
	private static final String FILE_LOCAL_NAME = "File";

	private class MyDocumentGenerator extends DocumentGenerator {
		
		private class AppDescriptorEmitter extends ElementEmitter {
			@Override
			protected void addAttributes(AttributesImpl attributes)
					throws SAXException {
				// Null fields are omitted, so reading the output back yields null again.
				if (appDescriptor.getLaunchFile() != null) {
					attributes.addAttribute(null, null, "launchFile", "CDATA",
							appDescriptor.getLaunchFile());
				}
			}

			@Override
			protected void emitContent() throws SAXException {
				if (appDescriptor.getFileList() != null) {
					for (AppDescriptor.File file : appDescriptor.getFileList()) {
						// The entry must be stored before emitElement, because the emitter reads
						// only this field.
						fileEmitter.file = file;
						fileEmitter.emitElement();
					}
				}
				if (appDescriptor.getOptionList() != null) {
					for (String option : appDescriptor.getOptionList()) {
						optionEmitter.option = option;
						optionEmitter.emitElement();
					}
				}
			}
		}

		private class FileEmitter extends ElementEmitter {
			private AppDescriptor.File file;

			@Override
			protected void addAttributes(AttributesImpl attributes)
					throws SAXException {
				if (file.getName() != null) {
					attributes.addAttribute(null, null, "name", "CDATA", file.getName());
				}
				if (file.getVersion() != null) {
					attributes.addAttribute(null, null, "version", "CDATA", file
							.getVersion());
				}
				// Written only when true, because the reader treats the attribute's mere presence
				// as set.
				if (file.isDoNotDelete()) {
					attributes.addAttribute(null, null, "doNotDelete", "CDATA", "true");
				}
			}
		}

		private class OptionEmitter extends ElementEmitter {
			private String option;

			@Override
			protected void emitContent() throws SAXException {
				if (option != null) {
					// A null option produces no character content for its element.
					characters(option);
				}
			}
		}

		private final AppDescriptorEmitter appDescriptorEmitter = new AppDescriptorEmitter();
		private final FileEmitter fileEmitter;
		private final OptionEmitter optionEmitter;

		/**
		 * The field initializer has already created appDescriptorEmitter before this body runs.
		 * The other two emitters are created here, so all three exist before any emission starts.
		 */
		public MyDocumentGenerator() throws Exception {
			// costruisce i generatori degli elementi
			appDescriptorEmitter.setqName(APP_DESCRIPTOR_LOCAL_NAME);
			fileEmitter = new FileEmitter();
			fileEmitter.setqName(FILE_LOCAL_NAME);
			optionEmitter = new OptionEmitter();
			optionEmitter.setqName(OPTION_LOCAL_NAME);
		}

		@Override
		protected ElementEmitter getRootElementEmitter() {
			return appDescriptorEmitter;
		}

	} // classe MyDocumentGenerator

	/**
	 * Must be set before writeToStream, because the root emitter dereferences it without a null
	 * check.
	 */
	private AppDescriptor appDescriptor;

	/**
	 * Scrive l'oggetto <code>AppDescriptor</code> su uno stream.
	 * 
	 * @param os
	 *          stream su cui scrivere il descrittore dell'applicazione
	 * @throws Exception
	 *           in caso di errore in scrittura
	 */
	public void writeToStream(OutputStream os) throws Exception {
		Transformer trasformatore = TransformerFactory.newInstance().newTransformer();
		trasformatore.setOutputProperty(OutputKeys.METHOD, "xml");
		trasformatore.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		trasformatore.setOutputProperty(OutputKeys.INDENT, "yes");
		MyDocumentGenerator generatoreDocumento = new MyDocumentGenerator();
		try {
			// The transformer calls the generator as its XMLReader, and writes the events it
			// receives to os; os is not closed here.
			trasformatore.transform(new SAXSource(generatoreDocumento, null),
					new StreamResult(os));
		} catch (TransformerException e) {
			// il chiamante non deve credere salvato il descrittore
			throw e;
		}
	}

	/**
	 * Imposta il descrittore dell'applicazione da scrivere.
	 * 
	 * @param appDescriptor
	 *          descrittore dell'applicazione
	 */
	public final void setAppDescriptor(AppDescriptor appDescriptor) {
		this.appDescriptor = appDescriptor;
	}

} // classe AppDescriptorWriter
