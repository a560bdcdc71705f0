/*
 * Parses an XML application descriptor into an AppDescriptor. readFromStream runs an identity
 * Transformer from the stream into a SAX handler. The root handler creates the descriptor and
 * reads launchFile. The File and Option handlers append entries to lists, which are created only
 * when the first such element ends. Each handler is a single instance reused for every matching
 * element, and all of them write into the reader's appDescriptor field.
 */
package eu.nortatro.applauncher;

import eu.nortatro.xmlsax.DocumentHandler;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Legge l'oggetto <code>AppDescriptor</code> da uno stream.
 * 
 */
public class AppDescriptorReader implements StreamReader {

	private static final String APP_DESCRIPTOR_LOCAL_NAME = "AppDescriptor";
	private static final String OPTION_LOCAL_NAME = "Option";
	private static final String FILE_LOCAL_NAME = "File";

	private class MyDocumentHandler extends DocumentHandler {

		private class AppDescriptorHandler extends ElementHandler {
			@Override
			public void startElement(Attributes atts) throws SAXException {
				appDescriptor = new AppDescriptor();
				appDescriptor.setLaunchFile(atts.getValue("launchFile"));
			}

			@Override
			public ElementHandler getChildElementHandler(String uri, String localName,
					String qName) throws SAXException {
				if (FILE_LOCAL_NAME.equals(localName)) {
					return fileHandler;
				}
				if (OPTION_LOCAL_NAME.equals(localName)) {
					return optionHandler;
				}
				return null;
			}
		}

		private class FileHandler extends ElementHandler {
			private FileHandler() {
				super();
			}

			/**
			 * Replaced at each File start and added to the list only when the element ends.
			 */
			private AppDescriptor.File file;

			public void startElement(Attributes atts) throws SAXException {
				file = new AppDescriptor.File();
				file.setName(atts.getValue("name"));
				file.setVersion(atts.getValue("version"));
				// Presence alone sets the flag, so doNotDelete="false" still yields true; the
				// writer emits the attribute only for flagged files.
				file.setDoNotDelete(atts.getValue("doNotDelete") != null);
			}

			@Override
			public void endElement() throws SAXException {
				if (appDescriptor.getFileList() == null) {
					appDescriptor.setFileList(new ArrayList<AppDescriptor.File>());
				}
				appDescriptor.getFileList().add(file);
			}
		}

		private class OptionHandler extends ElementHandler {
			@Override
			public String getTextContent() {
				return textContent;
			}

			@Override
			public void setTextContent(String textContent) {
				this.textContent = textContent;
			}

			private String textContent;

			@Override
			public void endElement() throws SAXException {
				if (appDescriptor.getOptionList() == null) {
					appDescriptor.setOptionList(new ArrayList<String>());
				}
				appDescriptor.getOptionList().add(textContent);
				// Cleared so text from this Option cannot carry into the next one.
				textContent = null;
			}
		}

		private final AppDescriptorHandler appDescriptorHandler = new AppDescriptorHandler();
		private final FileHandler fileHandler = new FileHandler();
		private final OptionHandler optionHandler = new OptionHandler();

		public MyDocumentHandler() {
		}

		@Override
		protected ElementHandler getRootElementHandler(String uri, String localName,
				String qName) throws SAXException {
			// Any other root element name aborts the whole transform with the exception below.
			if (APP_DESCRIPTOR_LOCAL_NAME.equals(localName)) {
				return appDescriptorHandler;
			}
			throw new SAXException("Elemento \"" + APP_DESCRIPTOR_LOCAL_NAME
					+ "\" mancante");
		}

	} // classe MyDocumentHandler

	/**
	 * Null until a root AppDescriptor element starts; if parsing fails after that, a partly filled
	 * descriptor remains here.
	 */
	private AppDescriptor appDescriptor;

	@Override
	public void readFromStream(InputStream is) throws Exception {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		// blocca DTD ed entità esterne nel documento letto
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		Transformer trasformatore = transformerFactory.newTransformer();
		// The identity transform parses the source and replays it as SAX events, so each call gets
		// fresh handler state but replaces appDescriptor.
		trasformatore.transform(new StreamSource(is), new SAXResult(
				new MyDocumentHandler()));
	}

	/**
	 * Ritorna il descrittore dell'applicazione letto dallo stream.
	 * 
	 * @return descrittore dell'applicazione
	 */
	public final AppDescriptor getAppDescriptor() {
		return appDescriptor;
	}
} // classe AppDescriptorReader
