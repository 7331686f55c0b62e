/*
 * Loads the graph test file afresh in each test and checks three things: the order in which nodes
 * were initialized, the message reported for a dependency cycle, and a node instantiated from a
 * nested file during initialization.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.ow2.opensuit.xmlmap.impl.IXmlModelMessage;

import initmodel.Graph;
import initmodel.Node;

public class InitializationTest {

	private XmlInstantiator model;
	private Graph graph;

	private void load() throws Exception {
		model = XmlInstantiator.instantiate(getClass().getResource("/initmodel/graph.xml"), null);
		graph = (Graph) model.getRoot();
	}

	@Test
	public void initializesADependencyFirst() throws Exception {
		load();
		// b is listed before a, and n, the node from the nested file, comes last.
		assertEquals(Arrays.asList("b", "a", "c", "e", "n"), graph.order);
	}

	@Test
	public void reportsACycle() throws Exception {
		load();
		// The fourth node carries exactly one message, of severity 1, and it is the only message
		// in the whole model.
		IXmlModelMessage[] messages = model.getAllElementMessages(graph.nodes[3]);
		assertEquals(1, messages.length);
		assertEquals(1, messages[0].getSeverity());
		assertTrue(messages[0].getMessage(), messages[0].getMessage().startsWith("Initialization error."));
		assertTrue(messages[0].getMessage(), messages[0].getMessage()
				.contains("Cyclic dependency found: initmodel.Node --> initmodel.Node --> initmodel.Node"));
		assertEquals(1, model.getAllMessages().length);
	}

	@Test
	public void instantiatesANestedFile() throws Exception {
		load();
		Node nested = graph.nodes[4].included;
		assertEquals("n", nested.name);
		assertSame(graph, nested.graph);
		assertTrue(nested.initialized);
		// The nested node's info gives the node that included it as its parent, and nested.xml as
		// its source file.
		assertSame(graph.nodes[4], model.getInfoFromObj(nested).getParent().getObject());
		assertTrue(model.getInfoFromObj(nested).getXmlFile().toString().endsWith("nested.xml"));
	}
}
