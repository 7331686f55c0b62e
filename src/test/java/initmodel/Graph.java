package initmodel;

import java.util.ArrayList;
import java.util.List;

import org.ow2.opensuit.xmlmap.annotations.XmlCollected;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

/**
 * Test model: nodes, and the order in which they were initialized.
 */
@XmlElement
public class Graph {
	@XmlCollected
	public Node[] nodes;

	public List<String> order = new ArrayList<String>();

	Node find(String iName) {
		for (Node node : nodes) {
			if (node.name.equals(iName)) {
				return node;
			}
		}
		return null;
	}
}
