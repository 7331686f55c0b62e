/*
 * Tests XSD generation from the command line with an imported package, builds a schema from
 * classes found only in a jar on the thread's context class loader, and checks the usage message
 * printed when arguments are missing.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.schema.ISchema;
import org.ow2.opensuit.xmlmap.schema.SchemaImpl;
import org.ow2.opensuit.xmlmap.schema.SchemasManager;
import org.w3c.dom.Element;

public class XsdGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void importsTheOtherPackages() throws Exception {
		File xsd = new File(folder.getRoot(), "example.xsd");
		// The arguments are the output file and the main package, then pairs of import location
		// and package.
		XsdGenerator.main(new String[] { xsd.getPath(), "example", "lib/init.model.xsd", "initmodel" });
		Element schema = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xsd).getDocumentElement();
		assertEquals("java:example", schema.getAttribute("targetNamespace"));
		// Each namespace is "java:" followed by the package name.
		assertEquals("java:initmodel", schema.getAttribute("xmlns:init"));
		Element imp = (Element) schema.getElementsByTagName("xsd:import").item(0);
		assertEquals("java:initmodel", imp.getAttribute("namespace"));
		assertEquals("lib/init.model.xsd", imp.getAttribute("schemaLocation"));
	}

	@Test
	public void buildsASchemaFromAJarWithItsConcreteTaggedClasses() throws Exception {
		File src = new File(folder.newFolder("jarmodel"), "Thing.java");
		FileWriter writer = new FileWriter(src);
		// The source declares a public concrete class with a custom tag name and a package-private
		// abstract one, so only the first should become an element.
		writer.write("package jarmodel;\n@org.ow2.opensuit.xmlmap.annotations.XmlElement(name = \"thing\")\n"
				+ "public class Thing {}\n@org.ow2.opensuit.xmlmap.annotations.XmlElement abstract class Base {}\n");
		writer.close();
		File classes = folder.newFolder("classes");
		// The compile classpath is where the annotations were loaded from, so the generated source
		// can resolve XmlElement.
		String libClasses = new File(XmlElement.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Exit code 0 means the compile succeeded; the null streams make the compiler use the
		// standard ones.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", libClasses, "-d", classes.getPath(), src.getPath()));
		File jar = folder.newFile("model.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("jarmodel/"));
		for (String name : new String[] { "Thing.class", "Base.class" }) {
			out.putNextEntry(new JarEntry("jarmodel/" + name));
			out.write(Files.readAllBytes(new File(classes, "jarmodel/" + name).toPath()));
		}
		out.close();

		// The test's own loader is the parent, so the jar's classes share the annotation classes
		// the build checks against.
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// The jar is visible only through this loader, so it is set as the thread's context loader
		// for the build and restored in finally.
		Thread.currentThread().setContextClassLoader(loader);
		SchemasManager manager = new SchemasManager();
		ISchema schema = manager.declareSchema("jar", "jar.xsd", "jarmodel");
		try {
			schema.buildFromClassPath();
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		// Only one element: the abstract Base is left out.
		assertEquals(1, ((SchemaImpl) schema).getElements().size());
		// The tag name comes from the annotation's name value.
		assertEquals("thing", manager.getElement(loader.loadClass("jarmodel.Thing")).getTagName());
	}

	@Test
	public void xsdGeneratorWithOneArgumentPrintsItsUsage() throws Exception {
		File xsd = new File(folder.getRoot(), "example.xsd");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(printed));
		try {
			// One argument is too few: usage is printed and no file is written.
			XsdGenerator.main(new String[] { xsd.getPath() });
		} finally {
			System.setOut(stdout);
		}
		assertEquals("usage: GenXSD [output_xsd_file] [java_package] ( [import_xsd_file] [import_package] )*",
				printed.toString().trim());
		assertFalse(xsd.exists());
	}
}
