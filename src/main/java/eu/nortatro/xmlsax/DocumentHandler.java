/*
 * Routes SAX events to a tree of per-element handlers, so subclasses can parse XML one element
 * type at a time. The subclass supplies the root handler. Each handler returns a child handler for
 * a nested element, or null to skip it, and the parent link lets endElement climb back up. Text
 * chunks are joined into the current handler.
 */
package eu.nortatro.xmlsax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DocumentHandler extends DefaultHandler {

	protected class ElementHandler {

		private ElementHandler parent;

		public void startElement(Attributes attributes) throws SAXException {
		}

		public ElementHandler getChildElementHandler(String uri, String localName, String qName)
				throws SAXException {
			return null;
		}

		public void endElement() throws SAXException {
		}
		
		public String getTextContent() {
			return null;
		}
		
		public void setTextContent(String textContent) {
		}
	}

	private ElementHandler currElementHandler;
	// nesting depth inside an element that has no handler and is being skipped
	private int currentIgnoreLevel;

	protected abstract ElementHandler getRootElementHandler(String uri, String localName,
			String qName) throws SAXException;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {

		if (currElementHandler == null) {
			currElementHandler = getRootElementHandler(uri, localName, qName);
		}
		else {
			// While an element is being skipped, nested starts only deepen the count, so a whole
			// unhandled subtree is ignored; for example, skipping <a><b/></a> raises the count to
			// 2 and then back to 0.
			if (currentIgnoreLevel > 0) {
				currentIgnoreLevel++;
				return;
			}

			final ElementHandler childElementHandler = currElementHandler.getChildElementHandler(
					uri, localName, qName);
			if (childElementHandler == null) {
				currentIgnoreLevel++;
				return;
			}

			childElementHandler.parent = currElementHandler;
			currElementHandler = childElementHandler;
		}

		currElementHandler.startElement(attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (currentIgnoreLevel > 0) {
			currentIgnoreLevel--;
		}
		else {
			currElementHandler.endElement();
			currElementHandler = currElementHandler.parent;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentIgnoreLevel == 0) {
			String textContent = currElementHandler.getTextContent();
			// SAX may deliver one text node in several chunks, so each chunk is appended to the
			// text the handler already holds.
			currElementHandler.setTextContent(textContent == null ?
					new String(ch, start, length)
					: new StringBuilder(textContent).append(ch, start, length).toString());
		}
	}

}
