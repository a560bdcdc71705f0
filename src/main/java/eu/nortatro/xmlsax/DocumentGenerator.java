package eu.nortatro.xmlsax;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Gemello in scrittura di DocumentHandler: un XMLReader il cui parse genera gli
 * eventi SAX del documento (startDocument, l'elemento radice con tutto il suo
 * contenuto, endDocument) verso il ContentHandler impostato, per esempio da un
 * Transformer tramite SAXSource.
 */
public abstract class DocumentGenerator extends XMLFilterImpl {

	protected class ElementEmitter {

		private String qName;

		public void setqName(String qName) {
			this.qName = qName;
		}

		/**
		 * Genera il tag di apertura con gli attributi, il contenuto e il tag di
		 * chiusura dell'elemento.
		 */
		public void emitElement() throws SAXException {
			AttributesImpl attributes = new AttributesImpl();
			addAttributes(attributes);
			getContentHandler().startElement("", qName, qName, attributes);
			emitContent();
			getContentHandler().endElement("", qName, qName);
		}

		protected void addAttributes(AttributesImpl attributes) throws SAXException {
		}

		protected void emitContent() throws SAXException {
		}
	}

	protected abstract ElementEmitter getRootElementEmitter();

	/**
	 * Genera il testo indicato come contenuto dell'elemento corrente.
	 */
	protected void characters(String testo) throws SAXException {
		getContentHandler().characters(testo.toCharArray(), 0, testo.length());
	}

	@Override
	public void parse(InputSource input) throws SAXException, IOException {
		getContentHandler().startDocument();
		getRootElementEmitter().emitElement();
		getContentHandler().endDocument();
	}

} // classe DocumentGenerator
