/*
 * Book subtype with a hero attribute; the editor test retypes a Book into it.
 */
package example;

import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlElement
public class Novel extends Book {
	@XmlAttribute
	public String hero;
}
