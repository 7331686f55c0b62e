/*
 * Loads the example library and checks that each mapping kind is filled: attributes, int and enum
 * parsing, text content, named children, collected nodes and the ancestor link. Then loads a
 * broken file and checks that what maps to nothing is reported with its line while everything else
 * still loads.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.ow2.opensuit.xmlmap.impl.IXmlModelMessage;

import example.Genre;
import example.Library;

public class XmlInstantiatorTest {

	@Test
	public void loadsEveryMappingKind() throws Exception {
		XmlInstantiator model = XmlInstantiator.instantiate(getClass().getResource("/example/library.xml"), null);
		Library library = (Library) model.getRoot();
		assertEquals("City library", library.name);
		assertEquals(2, library.books.length);
		assertEquals("Walden", library.books[0].title);
		assertEquals(1854, library.books[0].year);
		assertEquals(Genre.ESSAY, library.books[0].genre);
		assertEquals("Life in the woods.", library.books[0].summary);
		assertNull(library.books[1].summary);
		assertSame(library, library.books[1].library);
		assertEquals("Open on Sundays.", library.notes[0].text);
		assertFalse(model.hasMessages(5));
		assertEquals(7, model.getInfoFromObj(library.books[0]).getLineNumber());
	}

	@Test
	public void reportsWhatMapsToNothingAndLoadsTheRest() throws Exception {
		XmlInstantiator model = XmlInstantiator.instantiate(getClass().getResource("/example/broken.xml"), null);
		Library library = (Library) model.getRoot();
		assertEquals(1, library.books.length);
		assertEquals("A", library.books[0].title);
		assertEquals(1, library.notes.length);
		assertEquals("Kept.", library.notes[0].text);

		IXmlModelMessage[] year = model.getMappingElementMessages(library.books[0], "year");
		assertEquals(1, year.length);
		assertEquals(0, year[0].getSeverity());
		assertEquals(5, year[0].getLine());
		assertTrue(year[0].getFile().toString().endsWith("broken.xml"));

		StringWriter out = new StringWriter();
		// With threshold 0 the dump lists both unknown elements with their lines; together with
		// the year message they make the three counted below.
		model.dumpMessages(0, new PrintWriter(out));
		assertTrue(out.toString(), out.toString().contains("+ Instanciation Error: Unknown element 'example:Magazine' at line 6."));
		assertTrue(out.toString(), out.toString().contains("+ Instanciation Error: Unknown element 'shelves' at line 8."));
		assertEquals(3, model.getAllMessages().length);
	}
}
