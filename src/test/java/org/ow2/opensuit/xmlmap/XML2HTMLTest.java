/*
 * Tests the XML-to-HTML formatter on a folder tree and on a malformed stream, and tests the SAX
 * trace printer's line and column output. The temporary folder rule gives each test a fresh
 * directory.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.xmlmap.tests.TestSAX;
import org.ow2.opensuit.xmlmap.utils.XML2HTML;
import org.xml.sax.SAXParseException;

public class XML2HTMLTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Parent folders are created first because the first test writes into a sub folder that does
	 * not yet exist.
	 */
	private File write(File iFile, String iText) throws Exception {
		iFile.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(iFile);
		writer.write(iText);
		writer.close();
		return iFile;
	}

	@Test
	public void rendersAFolderWithEachTagsOwnAttributes() throws Exception {
		File in = folder.newFolder("in");
		write(new File(in, "sub/a.xml"), "<a x=\"1\"><b y=\"2\"/><c>x &lt; y &amp; z</c></a>");
		// A non-XML file; the single top-level entry asserted in out shows that no page is written
		// for it.
		write(new File(in, "notes.txt"), "not xml");
		File out = new File(folder.getRoot(), "out");
		XML2HTML.main(new String[] { in.getPath(), out.getPath() });

		assertEquals(1, out.list().length);
		// The output keeps the sub folder and names the page after the input with its dot
		// replaced, so a.xml becomes a_xml.html.
		String html = new String(Files.readAllBytes(new File(out, "sub/a_xml.html").toPath()), "UTF-8");
		assertTrue(html, html.contains("&lt;a <span class='AttrName'>x</span>=<span class='AttrValue'>\"1\"</span>&gt;"));
		assertTrue(html, html.contains("&lt;b <span class='AttrName'>y</span>=<span class='AttrValue'>\"2\"</span>/&gt;"));
		// The escaped < and & each get their own Text span, separate from the text between them.
		assertTrue(html, html.contains("<span class='Text'>&lt;</span><span class='Text'> y </span><span class='Text'>&amp;</span>"));
	}

	@Test
	public void closesBothStreamsOfAMalformedFile() throws Exception {
		final boolean[] closed = new boolean[2];
		// The overridden close methods only record the call in the shared array.
		ByteArrayInputStream in = new ByteArrayInputStream("<a>".getBytes("UTF-8")) {
			public void close() { closed[0] = true; }
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public void close() { closed[1] = true; }
		};
		try {
			// The unclosed root makes parsing fail, yet both streams must still be closed.
			new XML2HTML().format(in, out);
			fail();
		} catch (SAXParseException e) {
			// expected
		}
		assertTrue(closed[0] && closed[1]);
	}

	@Test
	public void testSAXPrintsEachTagWithItsLine() throws Exception {
		// Expected positions: after "<a>" the column is 4; after "  <b/>" it is 7, where both the
		// start and the end of the empty b are reported; after "</a>" it is 5.
		File xml = write(new File(folder.getRoot(), "t.xml"), "<a>\n  <b/>\n</a>\n");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is swapped to capture the trace and restored in finally, so a failing call
		// cannot leave it redirected.
		System.setOut(new PrintStream(printed));
		try {
			TestSAX.instantiate(xml.toURI().toURL());
		} finally {
			System.setOut(stdout);
		}
		String trace = printed.toString();
		assertTrue(trace, trace.contains("[l1 c4] startElement('', 'a', 'a')"));
		assertTrue(trace, trace.contains("[l2 c7] startElement('', 'b', 'b')"));
		assertTrue(trace, trace.contains("[l2 c7] endElement('', 'b', 'b')"));
		assertTrue(trace, trace.contains("[l3 c5] endElement('', 'a', 'a')"));
	}
}
