/*
 * Parses one XML file with a namespace-aware SAX parser and prints each parse event to standard
 * output, prefixed with the position the parser reports. main builds a file URL and calls
 * instantiate. instantiate constructs the object and runs instantiateMainDoc at once. That method
 * opens the stream and drives the inner handler, whose callbacks each format one trace line.
 * Character data is received but not printed, so the output shows the markup structure, namespace
 * mappings, whitespace counts and diagnostics.
 */
package org.ow2.opensuit.xmlmap.tests;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class TestSAX {

	public static void main(String[] args) throws MalformedURLException, SAXException, IOException, ParserConfigurationException {
		File f = new File("C:/Dev/EclipseProj/samples/movies_db/src/main/webapp/WEB-INF/MoviesDBApp.xml");
		TestSAX.instantiate(f.toURL());
	}
	
	private URL mainDoc;
	
	private TestSAX(URL iMainDocUrl) {
		mainDoc = iMainDocUrl;
	}
	
	/**
	 * The parse runs inside this factory, so a malformed document makes it throw instead of
	 * returning an instance.
	 */
	public final static TestSAX instantiate(URL iXmlFileUrl) throws SAXException, IOException, ParserConfigurationException {
		TestSAX doc = new TestSAX(iXmlFileUrl);
		doc.instantiateMainDoc();
		return doc;
	}
	
	private void instantiateMainDoc() throws SAXException, IOException, ParserConfigurationException {
		// The stream is opened here and closed in the finally block, so it is released even when
		// the parse throws.
		InputStream in = mainDoc.openStream();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		SAXParser parser = parserFactory.newSAXParser();
		try {
			parser.parse(in, new SAXHandler());
		} finally {
			in.close();
		}
	}

	/**
	 * The parser fills this handler's locator before the other events, and trace reads it on every
	 * callback.
	 */
	private class SAXHandler extends DefaultHandler {
		
		private Locator locator;
		private Vector infoAncestors;
		
		private SAXHandler() {
			locator = null;
			infoAncestors = new Vector();
		}
		
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}
		
		private void trace(String message) {
			if (locator == null) {
				System.out.println("[?] " + message);
			} else {
				System.out.println("[l" + locator.getLineNumber() + " c" + locator.getColumnNumber() + "] " + message);
			}
		}
		
		public void startDocument() throws SAXException {
			trace("startDocument()");
		}
		
		public void endDocument() throws SAXException {
			trace("endDocument()");
		}
		
		public void startElement(String uri, String localName, String name, Attributes attribs) throws SAXException {
			trace("startElement('" + uri + "', '" + localName + "', '" + name + "')");
		}
		
		/**
		 * Left empty, so text content is parsed but never traced.
		 */
		public void characters(char[] chars, int start, int length) throws SAXException {
		}
		
		public void endElement(String uri, String localName, String name) throws SAXException {
			trace("endElement('" + uri + "', '" + localName + "', '" + name + "')");
		}
		
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			trace("startPrefixMapping('" + prefix + "', '" + uri + "')");
		}
		
		public void endPrefixMapping(String prefix) throws SAXException {
			trace("endPrefixMapping('" + prefix + "')");
		}
		
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			trace("ignorableWhitespace(): " + length);
		}
		
		public void processingInstruction(String target, String data) throws SAXException {
			trace("processingInstruction('" + target + "', '" + data + "')");
		}
		
		public void skippedEntity(String name) throws SAXException {
			trace("skippedEntity('" + name + "')");
		}
		
		public void notationDecl(String name, String publicId, String systemId) throws SAXException {
			trace("notationDecl('" + name + "', '" + publicId + "', '" + systemId + "')");
			// The DefaultHandler versions of these declaration callbacks do nothing, so calling
			// them only keeps the inherited behaviour after tracing.
			super.notationDecl(name, publicId, systemId);
		}

		public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
			trace("unparsedEntityDecl('" + name + "', '" + publicId + "', '" + systemId + "')");
			super.unparsedEntityDecl(name, publicId, systemId, notationName);
		}

		/**
		 * DefaultHandler.error and warning ignore the exception, so parsing continues after these
		 * are printed.
		 */
		public void error(SAXParseException e) throws SAXException {
			trace("error('" + e.getMessage() + "')");
			super.error(e);
		}

		/**
		 * DefaultHandler.fatalError rethrows the exception, so the parse stops after the message
		 * is traced and the exception leaves instantiate.
		 */
		public void fatalError(SAXParseException e) throws SAXException {
			trace("fatalError('" + e.getMessage() + "')");
			super.fatalError(e);
		}

		public void warning(SAXParseException e) throws SAXException {
			trace("warning('" + e.getMessage() + "')");
			super.warning(e);
		}

	}
}
