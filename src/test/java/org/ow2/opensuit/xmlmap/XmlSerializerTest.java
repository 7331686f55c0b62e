/*
 * Round-trips the example library through the serializer and back through the instantiator, then
 * validates the written file against an XSD generated from the example package. A second test
 * checks that a null entry in a collected array is skipped when writing.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import example.Genre;
import example.Library;
import example.Note;

public class XmlSerializerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesWhatLoadsBackAndValidates() throws Exception {
		XmlInstantiator model = XmlInstantiator.instantiate(getClass().getResource("/example/library.xml"), null);
		File xml = folder.newFile("library.xml");
		FileOutputStream out = new FileOutputStream(xml);
		XmlSerializer serializer = XmlSerializer.serialize(model.getSchemas(), model.getRoot(), out);
		// The stream is closed before the file is read back.
		out.close();
		assertFalse(serializer.hasMessages(5));

		Library library = (Library) XmlInstantiator.instantiate(xml.toURI().toURL(), null).getRoot();
		assertEquals("City library", library.name);
		assertEquals(2, library.books.length);
		assertEquals("Leaves of Grass", library.books[1].title);
		assertEquals(1855, library.books[1].year);
		assertEquals(Genre.POETRY, library.books[1].genre);
		assertEquals("Life in the woods.", library.books[0].summary);
		// The ancestor link is set again when the written file is reloaded.
		assertEquals(library, library.books[0].library);
		assertEquals("Open on Sundays.", library.notes[0].text);
		assertEquals("Main street", library.address);

		File xsd = new File(folder.getRoot(), "example.xsd");
		// The schema is generated for the example package into the temp folder; the validator
		// throws if the written XML does not conform, which fails the test.
		XsdGenerator.main(new String[] { xsd.getPath(), "example" });
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator()
				.validate(new StreamSource(xml));
	}

	@Test
	public void skipsNullEntriesOfCollectedNodes() throws Exception {
		XmlInstantiator model = XmlInstantiator.instantiate(getClass().getResource("/example/library.xml"), null);
		Library library = (Library) model.getRoot();
		// A null first entry must not stop the real note from being written, and its text is
		// expected as CDATA.
		library.notes = new Note[] { null, library.notes[0] };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer.serialize(model.getSchemas(), library, out);
		assertTrue(out.toString("UTF-8").contains("<example:Note><![CDATA[Open on Sundays.]]></example:Note>"));
	}
}
