/*
 * Parses one XML file into a DOM tree with a namespace-aware parser and prints the resulting
 * Document to standard output. main builds a file URL and calls instantiate, which constructs the
 * object and parses the file straight away.
 */
package org.ow2.opensuit.xmlmap.tests;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TestDOM {

	public static void main(String[] args) throws MalformedURLException, SAXException, IOException, ParserConfigurationException {
		File f = new File("E:/temp/MoviesDBApp_ko.xml");
		TestDOM.instantiate(f.toURL());
		
	}
	
	private URL mainDoc;
	
	private TestDOM(URL iMainDocUrl) {
		mainDoc = iMainDocUrl;
	}
	
	/**
	 * Parsing happens before this returns, so parse or I/O exceptions reach the caller and no
	 * instance is returned.
	 */
	public final static TestDOM instantiate(URL iXmlFileUrl) throws SAXException, IOException, ParserConfigurationException {
		TestDOM doc = new TestDOM(iXmlFileUrl);
		doc.instantiateMainDoc();
		return doc;
	}
	
	private void instantiateMainDoc() throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		DocumentBuilder parser = parserFactory.newDocumentBuilder();
		// The URL is passed to the parser as a string system id, and the parser opens the resource
		// itself.
		Document doc = parser.parse(mainDoc.toExternalForm());
		System.out.println("doc: " + doc);
	}
}
