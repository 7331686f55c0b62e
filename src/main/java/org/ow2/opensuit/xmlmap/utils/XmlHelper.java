/*
 * Provides static DOM helpers: writing a node as indented UTF-8 XML through a JAXP Transformer,
 * rebuilding an element's inner markup as a string, and finding an element's index among its
 * element siblings. The three methods share no state.
 */
package org.ow2.opensuit.xmlmap.utils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlHelper {

	/**
	 * Each formatting option is set inside its own try block, so a factory or transformer that
	 * rejects one with IllegalArgumentException still serializes with its defaults. The same
	 * encoding names the output property and the OutputStreamWriter, so the declared encoding
	 * matches the bytes.
	 */
	public static void serializeXml(Node iNode, OutputStream iOutput) throws UnsupportedEncodingException, TransformerException {
		String encoding = "utf-8";
		TransformerFactory transFactory = TransformerFactory.newInstance();
		try {
		transFactory.setAttribute("indent-number", new Integer(2));
		} catch(IllegalArgumentException e) {
		}
		Transformer transformer = transFactory.newTransformer();
		try {
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		} catch(IllegalArgumentException e) {
		}
		try {
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		} catch(IllegalArgumentException e) {
		}
		DOMSource source = new DOMSource(iNode);
		StreamResult result = new StreamResult(new OutputStreamWriter(iOutput, encoding));
		transformer.transform(source, result);
	}
	
	/**
	 * Returns only the children's markup, not the element's own tag. For <p>a<b x="1"/>c</p> the
	 * result is a<b x="1"/>c.
	 */
	public static String getContent(Element iNode) {
		StringBuffer sb = new StringBuffer();
		getContent(iNode, sb);
		return sb.toString();
	}
	
	/**
	 * Only Text nodes, including CDATA sections, and Element nodes are written, so comments and
	 * processing instructions are dropped. Text and attribute values are appended as they are,
	 * without re-escaping.
	 */
	private static void getContent(Element iNode, StringBuffer sb) {
		NodeList nodes = iNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Text) {
				Text t = (Text)n;
				sb.append(t.getData());
			}
			else if (n instanceof Element) {
				Element e = (Element)n;
				sb.append("<");
				sb.append(e.getTagName());
				NamedNodeMap attrs = e.getAttributes();
				for(int j = 0; j < attrs.getLength(); j++) {
					if (attrs.item(j) instanceof Attr) {
						Attr a = (Attr)attrs.item(j);
						sb.append(' ');
						sb.append(a.getNodeName());
						if (a.getNodeValue() != null) {
							sb.append("=\"");
							sb.append(a.getNodeValue());
							sb.append("\"");
						}
					}
				}
				// hasChildNodes also counts comment children, so an element holding only a comment
				// prints as <x></x>, not <x/>.
				if (!e.hasChildNodes()) {
					sb.append("/>");
				}
				else {
					sb.append(">");
					getContent(e, sb);
					sb.append("</");
					sb.append(e.getTagName());
					sb.append(">");
				}
			}
		}
	}
	
	/**
	 * Returns the 0-based position among element siblings only, skipping text and comment nodes,
	 * or -1 when the parent is no element, as for a document's root. For example, in
	 * "text, <x/>, comment, <y/>" the element y is at index 1.
	 */
	public static int getChildIndex(Element iElt) {
		Node parent = iElt.getParentNode();
		if (!(parent instanceof Element)) {
			return -1;
		}
		int idx = 0;
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n instanceof Element) {
				if (n == iElt) {
					return idx;
				}
				idx++;
			}
		}
		return -1;
	}	
}
