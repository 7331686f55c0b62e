/*
 * Checks that getChildIndex returns -1 for a document's root element, which has no element parent.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.ow2.opensuit.xmlmap.utils.XmlHelper;
import org.w3c.dom.Document;

public class XmlHelperTest {

	@Test
	public void givesNoChildIndexToTheRoot() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("a"));
		assertEquals(-1, XmlHelper.getChildIndex(doc.getDocumentElement()));
	}
}
