/*
 * Test model node whose initialization can first initialize another node of the same graph, named
 * by dependsOn, and instantiate a nested file named by include. Only after both does it mark
 * itself initialized and append its name to the graph's shared order list.
 */
package initmodel;

import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;

/**
 * Test model: a node initializes the node it depends on first, and loads the file it includes.
 */
@XmlElement
public class Node implements IInitializable {
	@XmlAttribute
	public String name;

	@XmlAttribute
	public String dependsOn;

	@XmlAttribute
	public String include;

	@XmlAncestor
	public Graph graph;

	public Node included;

	public boolean initialized;

	public void initialize(IInitializationSupport iSupport, IInstantiationContext iContext) {
		if (dependsOn != null) {
			// The dependency is initialized first, so its name lands earlier in graph.order; find
			// returns null when no node has that name.
			iSupport.initialize(graph.find(dependsOn));
		}
		if (include != null) {
			try {
				// The include path is resolved against the Node class's location, and any failure
				// is rethrown unchecked.
				included = (Node) iSupport.instantiate(Node.class.getResource(include));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		initialized = true;
		graph.order.add(name);
	}
}
