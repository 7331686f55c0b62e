/*
 * Collected element whose text content fills one field.
 */
package example;

import org.ow2.opensuit.xmlmap.annotations.XmlContent;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlElement
public class Note {
	@XmlContent
	public String text;
}
