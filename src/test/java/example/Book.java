/*
 * Test model element for a book, with string, int and enum attributes, text content, and a
 * back-link to the library that holds it.
 */
package example;

import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlContent;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlElement
public class Book {
	@XmlAttribute
	public String title;

	@XmlAttribute
	public int year;

	@XmlAttribute
	public Genre genre;

	@XmlContent
	public String summary;

	@XmlAncestor
	public Library library;
}
