package org.ow2.opensuit.xmlmap.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the declared schemas.
 */
public class SchemasManager {

	private List<SchemaImpl> schemas = new ArrayList<SchemaImpl>();

	/**
	 * Declares a new schema; it holds no element until it is built.
	 * @param iName the prefix of the schema
	 * @param iLocator where its XSD file is
	 * @param iJavaPackage the package of its tagged classes
	 */
	public ISchema declareSchema(String iName, String iLocator, String iJavaPackage) {
		SchemaImpl schema = new SchemaImpl(this, iName, iLocator, iJavaPackage);
		schemas.add(schema);
		return schema;
	}

	/**
	 * The declared schemas, in declaration order.
	 */
	public ISchema[] getAllSchemas() {
		return schemas.toArray(new ISchema[schemas.size()]);
	}

	/**
	 * The schema of the given namespace, or null.
	 */
	public ISchema getSchema(String iNamespace) {
		for (SchemaImpl schema : schemas) {
			if (schema.getNamespace().equals(iNamespace)) {
				return schema;
			}
		}
		return null;
	}

	/**
	 * The element of exactly this class in any declared schema, or null.
	 */
	public ISchemaElement getElement(Class<?> iClass) {
		for (SchemaImpl schema : schemas) {
			for (ISchemaElement elt : schema.getElements()) {
				if (elt.getJavaClass() == iClass) {
					return elt;
				}
			}
		}
		return null;
	}

	/**
	 * The element of the given tag in the schema of the given namespace, or null.
	 */
	public ISchemaElement getElement(String iNamespace, String iTagName) {
		SchemaImpl schema = (SchemaImpl) getSchema(iNamespace);
		return schema == null ? null : schema.getElement(iTagName);
	}
}
