/*
 * Holds one schema element: the tagged class, the tag it is written under, and the schema that
 * found it; all three are fixed at construction.
 */
package org.ow2.opensuit.xmlmap.schema;

public class SchemaElementImpl implements ISchemaElement {

	private ISchema schema;
	private String tagName;
	private Class<?> javaClass;

	public SchemaElementImpl(ISchema iSchema, String iTagName, Class<?> iJavaClass) {
		schema = iSchema;
		tagName = iTagName;
		javaClass = iJavaClass;
	}

	@Override
	public ISchema getSchema() {
		return schema;
	}

	@Override
	public String getTagName() {
		return tagName;
	}

	@Override
	public Class<?> getJavaClass() {
		return javaClass;
	}
}
