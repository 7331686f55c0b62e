package org.ow2.opensuit.xmlmap.schema;

/**
 * An element of a schema: a tagged class and its tag.
 */
public interface ISchemaElement {
	ISchema getSchema();

	String getTagName();

	Class<?> getJavaClass();
}
