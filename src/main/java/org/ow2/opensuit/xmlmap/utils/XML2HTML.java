/*
 * Converts an XML document into an HTML page that shows its source with colored markup. A SAX
 * handler turns each parse event into escaped text wrapped in spans whose classes match the
 * stylesheet written by openHtml. The command-line entry converts one file, or walks a directory
 * tree and mirrors it under an output directory. Each file goes through format(File, File), which
 * creates parent directories and hands streams to format(InputStream, OutputStream). That method
 * writes the page header, parses, writes the footer, and flushes and closes both streams in a
 * finally block.
 */
package org.ow2.opensuit.xmlmap.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XML2HTML {

	public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
		if (args.length < 1) {
			System.out.println("Usage: XML2HTML <input xml file or dir> [output file or dir]");
			return;
		}
		File inXmlFile = new File(args[0]);
		if (!inXmlFile.exists()) {
			System.out.println("File [" + args[0] + "] not found.");
			return;
		}
		File inXmlDir = (inXmlFile.isDirectory() ? inXmlFile : inXmlFile.getParentFile());
		File outHtmlFile = null;
		if (args.length > 1) {
			outHtmlFile = new File(args[1]);
		}
		
		// For a single file the page goes next to it, with dots in the name turned into
		// underscores, so movies.xml becomes movies_xml.html. A second argument that is an
		// existing directory receives that name; any other second argument is used as the output
		// path itself.
		if (inXmlFile.isFile()) {
			if (outHtmlFile == null) {
				outHtmlFile = new File(inXmlFile.getParentFile(), inXmlFile.getName().replace('.', '_') + ".html");
			} else if (outHtmlFile.exists() && outHtmlFile.isDirectory()) {
				outHtmlFile = new File(outHtmlFile, inXmlFile.getName().replace('.', '_') + ".html");
			}
			new XML2HTML().format(inXmlFile, outHtmlFile);
		} else {
			// For a directory the pages go beside the sources unless a second argument is given.
			// That argument is created if missing and used only if it then is a directory.
			File outHtmlDir = inXmlDir;
			if (outHtmlFile != null) {
				if (!outHtmlFile.exists()) {
					outHtmlFile.mkdirs();
				}
				if (outHtmlFile.exists() && outHtmlFile.isDirectory()) {
					outHtmlDir = outHtmlFile;
				}
			}
			new XML2HTML().recurFormat(inXmlDir, outHtmlDir);
		}
	}
	
	/**
	 * Walks the tree depth first, mirroring each subdirectory under outHtmlDir and converting only
	 * names ending in ".xml". An exception on one file is printed and the walk continues.
	 * listFiles returns null for a path it cannot list, which is skipped. Output directories are
	 * created only when a file is written into them.
	 */
	private void recurFormat(File inXmlDir, File outHtmlDir) {
		File[] files = inXmlDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					recurFormat(f, new File(outHtmlDir, f.getName()));
				} else {
					if (f.getName().endsWith(".xml")) {
						File outHtmlFile = new File(outHtmlDir, f.getName().replace('.', '_') + ".html");
						try {
							format(f, outHtmlFile);
						} catch (Exception e) {
							System.err.println("Error occured while formatting file " + f);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	private void format(File inXmlFile, File outHtmlFile) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		// FileOutputStream fails when the parent directory is missing, so it is created first.
		// getParentFile is null for a bare relative file name.
		if (outHtmlFile.getParentFile() != null) {
			outHtmlFile.getParentFile().mkdirs();
		}
		format(new FileInputStream(inXmlFile), new FileOutputStream(outHtmlFile));
	}
	
	public void format(InputStream input, OutputStream output) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		// With both features off, the parser does not read external entity files named by the
		// document, and such references come back as skipped entities, which print nothing.
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = parserFactory.newSAXParser();
		
		// This field is shared with openHtml, closeHtml and the handler, whose htmlOutput refers
		// to the same PrintWriter, so all parts write into one buffered stream.
		writer = new PrintWriter(output);
		SAXHandler handler = new SAXHandler(writer);
		// Registering the handler as lexical handler routes comment and CDATA events to it. A
		// parser that does not recognise this property throws here, before any output is written.
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
		openHtml();
		try {
			parser.parse(input, handler);
			// The footer is written only after a successful parse. On an exception the page stops
			// mid-content, but the finally block still flushes and closes the output and input.
			closeHtml();
		} finally {
			writer.flush();
			writer.close();
			input.close();
		}
	}

	private PrintWriter writer;
	
	/**
	 * Declares the span classes the handler emits: Element, AttrName, AttrValue, Comment and Text.
	 * It then opens a pre block that closeHtml ends, so the document's own newlines and spaces
	 * show as they are.
	 */
	private void openHtml() {
		writer.println("<html>");
		{
			writer.println("<head>");
			writer.println("</head>");
			writer.println("<style type='text/css'>");
			{
				writer.println("pre.XML {");
				writer.println("	font-family: courier;");
				writer.println("	font-size: 9pt;");
				writer.println("	background-color: #FFFFFF;");
				writer.println("}");
				writer.println("span.Element {");
				writer.println("	color: #3F7F7F;");
				writer.println("}");
				writer.println("span.AttrName {");
				writer.println("	color: #7F007F;");
				writer.println("}");
				writer.println("span.AttrValue {");
				writer.println("	color: #2A00FF;");
				writer.println("}");
				writer.println("span.Comment {");
				writer.println("	color: #3F5FBF;");
				writer.println("}");
				writer.println("span.Text {");
				writer.println("	color: #000000;");
				writer.println("}");
			}
			writer.println("</style>");
			writer.println("<body>");
			{
				writer.println("<pre class='XML'>");
			}
		}
	}
	
	private void closeHtml() {
			{
				writer.println("</pre>");
			}
			writer.println("</body>");
		writer.println("</html>");
	}
	
	/**
	 * Escapes quote, ampersand, apostrophe, and angle brackets. A tab becomes four spaces and CR
	 * is dropped, so CRLF becomes LF. With iNBSP set, spaces become &nbsp;. For example, "a<b\t"
	 * gives "a&lt;b    ". The initial capacity is only a lower bound.
	 */
	public static String encode2HTML(char[] text, int start, int len, boolean iNBSP) {
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			char c = text[start + i];
			if (iNBSP && (c == ' ')) {
				sb.append("&nbsp;");
			} else {
				switch (c) {
					case '"':
						sb.append("&quot;");
						break;
					case '&':
						sb.append("&amp;");
						break;
					case '\'':
						sb.append("&#39;");
						break;
					case '<':
						sb.append("&lt;");
						break;
					case '>':
						sb.append("&gt;");
						break;
					case '\n':
						sb.append("\n");
						break;
					case '\t':
						sb.append("    ");
						break;
					case '\r':
						break;
					default:
						sb.append(c);
						break;
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Snapshot of a start tag, kept until the handler knows whether the element has content.
	 */
	private static class Element {
		String uri, localName, name;
		Attributes attribs;
		public Element(String uri, String localName, String name, Attributes attribs) {
			this.uri = uri;
			this.localName = localName;
			this.name = name;
			this.attribs = attribs;
		}
	}
	
	
	private class SAXHandler extends DefaultHandler implements LexicalHandler {
		
		/**
		 * Start tag read but not yet written, or null when none is pending.
		 */
		private Element openedElt;
		private PrintWriter htmlOutput;
		private Locator locator = null;
		
		public SAXHandler(PrintWriter htmlOutput) {
			this.htmlOutput = htmlOutput;
		}
		
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}
		
		/**
		 * Discards its message, so the trace calls below produce no console output.
		 */
		private void trace(String message) {
		}
		
		public void startDocument() throws SAXException {
			trace("startDocument()");
		}
		
		public void endDocument() throws SAXException {
			trace("endDocument()");
		}
		
		// writes the pending start tag, as an empty element tag if inline is set
		private boolean flushElement(boolean inline) {
			// Returning false tells endElement that the start tag was already written and a
			// separate closing tag is needed.
			if (openedElt == null) return false;
			
			// In the non-inline case this span stays open and is closed by endElement's closing
			// tag, so it encloses the element's whole content; inner spans set their own colours.
			writer.print("<span class='Element'>");
			writer.print("&lt;");
			writer.print(openedElt.name);
			if (openedElt.attribs != null) {
					for (int i = 0; i < openedElt.attribs.getLength(); i++) {
						writer.print(" ");
						writer.print("<span class='AttrName'>");
						writer.print(openedElt.attribs.getLocalName(i));
						writer.print("</span>");
						writer.print("=");
						writer.print("<span class='AttrValue'>");
						writer.print("\"");
						String value = openedElt.attribs.getValue(i);
						// Values are escaped, so a value such as a<"b" shows as a&lt;&quot;b&quot;
						// inside the displayed quotes.
						writer.print(value == null ? null : encode2HTML(value.toCharArray(), 0, value.length(), false));
						writer.print("\"");
						writer.print("</span>");
					}
			}
			if (inline) {
				writer.print("/&gt;");
				writer.print("</span>");
			} else {
				writer.print("&gt;");
			}
			// Cleared so the same tag is never written twice.
			openedElt = null;
			return true;
		}
		
		public void startElement(String uri, String localName, String name, Attributes attribs) throws SAXException {
			trace("startElement('" + uri + "', '" + localName + "', '" + name + "')");
			// A new child starts, so the parent's pending tag must be written as an open tag. For
			// <a><b/></a>: start b writes "<a>", end b writes "<b/>", and end a finds nothing
			// pending, so it writes "</a>".
			flushElement(false);
				// Copied because a SAX parser may reuse the Attributes object after startElement
				// returns, while the tag is written only at a later event.
				openedElt = new Element(uri, localName, name, new AttributesImpl(attribs));
		}
		
		public void characters(char[] chars, int start, int length) throws SAXException {
			trace("characters: \"" + new String(chars, start, length) + "\" (" + length + ")");
			// Any character data, even whitespace, writes the pending tag as an open tag. So <a>
			// </a> keeps separate start and end tags.
			flushElement(false);
			// Chunks of only whitespace are written without a Text span. Parsers may split one
			// text run across several calls, and each chunk is judged on its own.
			boolean hasText = !isWhitespaces(chars, start, length);
			if (hasText) {
				htmlOutput.write("<span class='Text'>");
			}
			htmlOutput.write(encode2HTML(chars, start, length, false));
			if (hasText) {
				htmlOutput.write("</span>");
			}
		}
		
		/**
		 * Returns true for an empty range, since no character in it fails the test.
		 */
		private boolean isWhitespaces(char[] chars, int start, int length) {
			for (int i = 0; i < length; i++) {
				if (!Character.isWhitespace(chars[i + start])) {
					return false;
				}
			}
			return true;
		}
		
		public void endElement(String uri, String localName, String name) throws SAXException {
			trace("endElement('" + uri + "', '" + localName + "', '" + name + "')");
			if (!flushElement(true)) {
				writer.print("&lt;/");
				writer.print(name);
				writer.print("&gt;");
				writer.print("</span>");
			}
		}
		
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			trace("startPrefixMapping('" + prefix + "', '" + uri + "')");
		}
		
		public void endPrefixMapping(String prefix) throws SAXException {
			trace("endPrefixMapping('" + prefix + "')");
		}
		
		/**
		 * Same output as whitespace-only characters: the pending tag is written and the text is
		 * emitted without a span.
		 */
		public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
			trace("ignorableWhitespace(): " + length);
			flushElement(false);
			htmlOutput.write(encode2HTML(chars, start, length, false));
		}
		
		public void processingInstruction(String target, String data) throws SAXException {
			trace("processingInstruction('" + target + "', '" + data + "')");
		}
		
		public void skippedEntity(String name) throws SAXException {
			trace("skippedEntity('" + name + "')");
		}
		
		public void notationDecl(String name, String publicId, String systemId) throws SAXException {
			trace("notationDecl('" + name + "', '" + publicId + "', '" + systemId + "')");
			super.notationDecl(name, publicId, systemId);
		}

		public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
			trace("unparsedEntityDecl('" + name + "', '" + publicId + "', '" + systemId + "')");
			super.unparsedEntityDecl(name, publicId, systemId, notationName);
		}

		public void error(SAXParseException e) throws SAXException {
			trace("error('" + e.getMessage() + "')");
			super.error(e);
		}

		public void fatalError(SAXParseException e) throws SAXException {
			trace("fatalError('" + e.getMessage() + "')");
			super.fatalError(e);
		}

		public void warning(SAXParseException e) throws SAXException {
			trace("warning('" + e.getMessage() + "')");
			super.warning(e);
		}

		public void comment(char[] chars, int start, int length) throws SAXException {
			trace("comment: [" + new String(chars, start, length) + "]");
			// A comment counts as content, so <a><!--x--></a> keeps its closing tag instead of
			// collapsing to <a/>.
			flushElement(false);
			writer.print("<span class='Comment'>&lt;!--");
			writer.print(encode2HTML(chars, start, length, false));
			writer.print("--&gt;</span>");
		}

		/**
		 * The CDATA text itself arrives through characters between these two calls and is escaped
		 * there; these calls only print the delimiters.
		 */
		public void startCDATA() throws SAXException {
			trace("startCDATA");
			flushElement(false);
			writer.print("&lt;![CDATA[");
		}

		public void endCDATA() throws SAXException {
			trace("endCDATA");
			flushElement(false);
			writer.print("]]&gt;");
		}

		public void startDTD(String name, String publicId, String systemId) throws SAXException {
			trace("startDTD");
		}

		public void endDTD() throws SAXException {
			trace("endDTD");
		}

		/**
		 * Entity boundaries are not shown; any replacement text the parser produces arrives
		 * through characters.
		 */
		public void startEntity(String name) throws SAXException {
			trace("startEntity: " + name);
		}

		public void endEntity(String name) throws SAXException {
			trace("endEntity: " + name);
		}
	}
}
