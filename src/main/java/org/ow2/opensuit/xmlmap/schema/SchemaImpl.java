/*
 * Describes one schema: the concrete classes tagged XmlElement under one Java package, found on
 * the class path and kept by tag. buildFromClassPath must run before getElements or getElement
 * return anything. The manager given at construction lists every declared schema, which
 * generateXSD and addChoice walk. generateXSD writes the XSD of this schema into a DOM document,
 * building any declared schema not built yet. It refers to elements by prefix and tag, so a field
 * may accept elements of another package wherever its base class allows them.
 */
package org.ow2.opensuit.xmlmap.schema;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;

import org.ow2.opensuit.xmlmap.mapping.ElementMapping;
import org.ow2.opensuit.xmlmap.mapping.FieldMapping;
import org.ow2.opensuit.xmlmap.mapping.MappingMethod;
import org.ow2.opensuit.xmlmap.utils.XsdHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaImpl implements ISchema {

	/**
	 * A schema's namespace is this prefix followed by its Java package.
	 */
	public static final String NAMESPACE_PREFIX = "java:";

	private SchemasManager manager;
	private String name;
	private String locator;
	private String javaPackage;
	private MappingMethod method = new MappingMethod();
	/**
	 * Elements by tag, in tag order; null until the schema is built.
	 */
	private Map<String, ISchemaElement> elements;

	public SchemaImpl(SchemasManager iManager, String iName, String iLocator, String iJavaPackage) {
		manager = iManager;
		name = iName;
		locator = iLocator;
		javaPackage = iJavaPackage;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE_PREFIX + javaPackage;
	}

	@Override
	public String getLocator() {
		return locator;
	}

	@Override
	public MappingMethod getMethod() {
		return method;
	}

	/**
	 * The elements of the schema in tag order, none until it is built.
	 */
	public Collection<ISchemaElement> getElements() {
		return elements == null ? Collections.<ISchemaElement>emptyList() : elements.values();
	}

	/**
	 * The element of the given tag, or null.
	 */
	public ISchemaElement getElement(String iTagName) {
		return elements == null ? null : elements.get(iTagName);
	}

	@Override
	public void buildFromClassPath() throws IOException {
		// Each call starts a new map, so building again drops the earlier elements before
		// scanning. The TreeMap keeps tags sorted, which fixes the order of elements in the
		// generated XSD.
		elements = new TreeMap<String, ISchemaElement>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String path = javaPackage.replace('.', '/');
		// A package can sit in several class path roots, so every matching resource is scanned,
		// each jar or directory in turn; resources of other protocols are ignored.
		Enumeration<URL> urls = loader.getResources(path);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("jar".equals(url.getProtocol())) {
				Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
				while (entries.hasMoreElements()) {
					String entry = entries.nextElement().getName();
					// The entry list covers the whole jar, so only entries under the package
					// folder are kept; the trailing slash stops path a/b from matching an entry
					// a/bc/X.class.
					if (entry.startsWith(path + "/")) {
						addClass(loader, entry);
					}
				}
			} else if ("file".equals(url.getProtocol())) {
				// The URL path is percent-decoded so that folders with spaces or other escaped
				// characters resolve to the real directory.
				addClasses(loader, new File(URLDecoder.decode(url.getFile(), "UTF-8")), path);
			}
		}
	}

	private void addClasses(ClassLoader iLoader, File iDir, String iPath) {
		File[] files = iDir.listFiles();
		// listFiles gives null when the path is not a readable directory; that case adds nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// The entry is built with slashes, as in a jar, so addClass treats both sources alike;
			// sub-packages are walked recursively.
			String entry = iPath + "/" + file.getName();
			if (file.isDirectory()) {
				addClasses(iLoader, file, entry);
			} else {
				addClass(iLoader, entry);
			}
		}
	}

	/**
	 * Keeps the class of a class file entry when it is concrete and tagged XmlElement.
	 */
	private void addClass(ClassLoader iLoader, String iEntry) {
		if (!iEntry.endsWith(".class")) {
			return;
		}
		Class<?> cls;
		try {
			// Drops the six characters of .class and turns slashes into dots: a/b/Foo.class gives
			// a.b.Foo. The false argument loads without running static initializers; classes that
			// fail to load are skipped.
			cls = Class.forName(iEntry.substring(0, iEntry.length() - 6).replace('/', '.'), false, iLoader);
		} catch (ClassNotFoundException | LinkageError e) {
			return;
		}
		String tag = method.getTagName(cls);
		// Interfaces and abstract classes are left out because they cannot be instantiated; when
		// two classes share a tag, the one found last stays.
		if (tag != null && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
			elements.put(tag, new SchemaElementImpl(this, tag, cls));
		}
	}

	@Override
	public void generateXSD(Document iDoc) throws IOException {
		Element schema = iDoc.createElement("xsd:schema");
		iDoc.appendChild(schema);
		schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		schema.setAttribute("targetNamespace", getNamespace());
		// Every declared schema, this one included, gets an xmlns prefix on the root so references
		// like prefix:tag resolve; only the other schemas get an xsd:import with their locator.
		for (ISchema other : manager.getAllSchemas()) {
			schema.setAttribute("xmlns:" + other.getName(), other.getNamespace());
			if (other != this) {
				Element imp = addElement(schema, "xsd:import");
				imp.setAttribute("namespace", other.getNamespace());
				imp.setAttribute("schemaLocation", other.getLocator());
			}
			// Any unbuilt schema, this one included, is built here, since the element loop and
			// addChoice read the elements of all of them.
			if (((SchemaImpl) other).elements == null) {
				other.buildFromClassPath();
			}
		}
		for (ISchemaElement elt : getElements()) {
			Element xsdElt = addElement(schema, "xsd:element");
			xsdElt.setAttribute("name", elt.getTagName());
			Element type = addElement(xsdElt, "xsd:complexType");
			ElementMapping mappings = method.getElementMappings(elt.getJavaClass(), true);
			// A content mapping makes the type mixed, which allows text beside the child elements.
			if (mappings.getMappings(FieldMapping.CONTENT).length > 0) {
				type.setAttribute("mixed", "true");
			}
			Element sequence = addElement(type, "xsd:sequence");
			for (FieldMapping mapping : mappings.getMappings(FieldMapping.CHILD_NODE)) {
				Element child = addElement(sequence, "xsd:element");
				child.setAttribute("name", mapping.getName());
				// A child wrapper is optional unless its mapping is required; its own content is a
				// simple type, or else a choice of elements.
				child.setAttribute("minOccurs", mapping.isUseRequired() ? "1" : "0");
				if (!setSimpleType(child, mapping.getBaseClass())) {
					addChoice(addElement(child, "xsd:complexType"), mapping);
				}
			}
			for (FieldMapping mapping : mappings.getMappings(FieldMapping.COLLECTED_NODE)) {
				Element choice = addChoice(sequence, mapping);
				// Collected elements sit straight in the sequence; when the mapping is not
				// required, the minOccurs set by addChoice is overwritten with 0.
				if (!mapping.isUseRequired()) {
					choice.setAttribute("minOccurs", "0");
				}
			}
			// Attributes are appended after the sequence, the order XSD requires inside a complex
			// type.
			for (FieldMapping mapping : mappings.getMappings(FieldMapping.ATTRIBUTE)) {
				Element attr = addElement(type, "xsd:attribute");
				attr.setAttribute("name", mapping.getName());
				setSimpleType(attr, mapping.getBaseClass());
				if (mapping.isUseRequired()) {
					attr.setAttribute("use", "required");
				}
			}
		}
	}

	private static Element addElement(Element iParent, String iTagName) {
		Element elt = iParent.getOwnerDocument().createElement(iTagName);
		iParent.appendChild(elt);
		return elt;
	}

	/**
	 * Gives the XSD element or attribute the simple type of the class: a type attribute, or for
	 * an enumeration an inline restriction. Returns false when the class is neither.
	 */
	private boolean setSimpleType(Element iXsdElt, Class<?> iClass) {
		String simpleType = XsdHelper.getSimpleType(iClass);
		if (simpleType != null) {
			iXsdElt.setAttribute("type", simpleType);
			return true;
		}
		if (!method.isEnumeration(iClass)) {
			return false;
		}
		// An enum becomes a string restricted to the names of its constants, in declaration order.
		Element restriction = addElement(addElement(iXsdElt, "xsd:simpleType"), "xsd:restriction");
		restriction.setAttribute("base", "xsd:string");
		for (Object item : iClass.getEnumConstants()) {
			addElement(restriction, "xsd:enumeration").setAttribute("value", method.getEnumItemName(item));
		}
		return true;
	}

	/**
	 * Adds the choice of every element, of any declared schema, whose class the mapping's base
	 * class accepts: minOccurs and maxOccurs of the mapping for an array field, else 1 and 1.
	 */
	private Element addChoice(Element iParent, FieldMapping iMapping) {
		Element choice = addElement(iParent, "xsd:choice");
		boolean array = iMapping.getField().getType().isArray();
		// For an array field with default bounds, minOccurs 0 and maxOccurs Integer.MAX_VALUE give
		// 0 and unbounded; a single-valued field takes exactly one element.
		choice.setAttribute("minOccurs", array ? String.valueOf(iMapping.getMinOccurs()) : "1");
		choice.setAttribute("maxOccurs", !array ? "1"
				: iMapping.getMaxOccurs() == Integer.MAX_VALUE ? "unbounded" : String.valueOf(iMapping.getMaxOccurs()));
		for (ISchema other : manager.getAllSchemas()) {
			for (ISchemaElement elt : ((SchemaImpl) other).getElements()) {
				// Matching by assignability means a field of a superclass type lists every tagged
				// subclass from every declared schema.
				if (iMapping.getBaseClass().isAssignableFrom(elt.getJavaClass())) {
					addElement(choice, "xsd:element").setAttribute("ref", other.getName() + ":" + elt.getTagName());
				}
			}
		}
		return choice;
	}
}
