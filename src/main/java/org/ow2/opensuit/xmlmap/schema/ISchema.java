package org.ow2.opensuit.xmlmap.schema;

import java.io.IOException;

import org.ow2.opensuit.xmlmap.mapping.MappingMethod;
import org.w3c.dom.Document;

/**
 * A schema: the tagged classes of a Java package, under one namespace.
 */
public interface ISchema {
	/**
	 * The prefix of the schema.
	 */
	String getName();

	/**
	 * "java:" followed by the Java package.
	 */
	String getNamespace();

	/**
	 * Where the XSD file of the schema is.
	 */
	String getLocator();

	MappingMethod getMethod();

	/**
	 * Finds the concrete classes tagged XmlElement in the package and its sub-packages.
	 */
	void buildFromClassPath() throws IOException;

	/**
	 * Appends the XSD of this schema to the given document.
	 */
	void generateXSD(Document iDoc) throws IOException;
}
