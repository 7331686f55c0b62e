/*
 * Tests the editor on the example library: adding, deleting, retyping and changing values, then
 * saving; a required attribute set to null; arrays holding only null entries; and loading a file
 * that instantiates a nested one. The @Before method reloads the library, so each test starts from
 * unchanged data.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.ow2.opensuit.xmlmap.impl.IXmlModelMessage;
import org.ow2.opensuit.xmlmap.mapping.FieldMapping;

import example.Book;
import example.Genre;
import example.Library;
import example.Note;
import example.Novel;
import initmodel.Graph;

public class XmlEditorTest {

	private XmlEditor editor;
	private Library library;

	@Before
	public void load() throws Exception {
		editor = new XmlEditor(null);
		editor.load(getClass().getResource("/example/library.xml"));
		library = (Library) editor.getRoot();
	}

	/**
	 * Finds a field's mapping by name: the class's schema element leads to its schema's method,
	 * whose mappings for that class are searched across attributes, child nodes and collected
	 * nodes, the three kinds combined as a bit mask.
	 */
	private FieldMapping mapping(Class<?> iClass, String iName) {
		return editor.getSchemas().getElement(iClass).getSchema().getMethod().getElementMappings(iClass, true)
				.getMapping(FieldMapping.ATTRIBUTE | FieldMapping.CHILD_NODE | FieldMapping.COLLECTED_NODE, iName);
	}

	@Test
	public void editsTheModelAndSavesIt() throws Exception {
		Book added = new Book();
		added.title = "Dubliners";
		editor.add(library, mapping(Library.class, "books"), added);
		editor.delete(library.notes[0]);
		// The first book's year was 1854 when loaded; it becomes 1855, the same as the second
		// book.
		editor.changeValues(library.books[0], new FieldMapping[] { mapping(Book.class, "year") }, new Object[] { 1855 });
		Book leaves = library.books[1];
		// The old Book is replaced by a Novel that keeps its title, genre and library link; the
		// old instance then has no info.
		editor.changeType(leaves, Novel.class);

		assertEquals(3, library.books.length);
		assertSame(added, library.books[2]);
		assertSame(library, added.library);
		assertEquals(0, library.notes.length);
		assertEquals(1855, library.books[0].year);
		Novel novel = (Novel) library.books[1];
		assertEquals("Leaves of Grass", novel.title);
		assertEquals(Genre.POETRY, novel.genre);
		assertSame(library, novel.library);
		assertNull(editor.getInfoFromObj(leaves));
		assertFalse(editor.hasMessages(5));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		editor.save(out);
		String xml = out.toString("UTF-8");
		// The expected output lists attributes as genre, title, year; a null field such as the
		// added book's genre is left out, while its unset int year prints 0.
		assertTrue(xml, xml.contains("<example:Book genre=\"ESSAY\" title=\"Walden\" year=\"1855\">"));
		assertTrue(xml, xml.contains("<example:Novel genre=\"POETRY\" title=\"Leaves of Grass\" year=\"1855\"/>"));
		assertTrue(xml, xml.contains("<example:Book title=\"Dubliners\" year=\"0\"/>"));
		assertFalse(xml, xml.contains("example:Note"));
	}

	@Test
	public void reportsARequiredAttributeSetToNull() {
		// Clearing the required name yields one message on that mapping, of severity 0.
		editor.changeValues(library, new FieldMapping[] { mapping(Library.class, "name") }, new Object[] { null });
		IXmlModelMessage[] messages = editor.getMappingElementMessages(library, "name");
		assertEquals(1, messages.length);
		assertEquals("Attribute 'name' required.", messages[0].getMessage());
		assertEquals(0, messages[0].getSeverity());
	}

	@Test
	public void checksTextChildrenAndSkipsNullEntries() {
		assertEquals("Main street", library.address);
		// Arrays whose only entry is null must raise no message.
		editor.changeValues(library, new FieldMapping[] { mapping(Library.class, "books"), mapping(Library.class, "notes") },
				new Object[] { new Book[] { null }, new Note[] { null } });
		assertEquals(0, editor.getAllMessages().length);
	}

	@Test
	public void givesANestedFileToTheObjectThatLoadsIt() throws Exception {
		// The same editor loads a second model, whose fifth node pulls in a nested file.
		editor.load(getClass().getResource("/initmodel/graph.xml"));
		assertEquals("n", ((Graph) editor.getRoot()).nodes[4].included.name);
	}
}
