/*
 * Root of the example model: a required name attribute, books and an address as named children,
 * and collected notes.
 */
package example;

import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlCollected;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

/**
 * The root of the example model.
 */
@XmlElement
public class Library {
	@XmlAttribute(required = true)
	public String name;

	@XmlChild(name = "books")
	public Book[] books;

	@XmlChild(name = "address")
	public String address;

	@XmlCollected
	public Note[] notes;
}
