package org.ow2.opensuit.xmlmap.mapping;

import java.lang.reflect.Field;

/**
 * The mapping of one tagged field.
 */
public class FieldMapping {

	public static final int ATTRIBUTE = 1;
	public static final int CHILD_NODE = 2;
	public static final int COLLECTED_NODE = 4;
	public static final int CONTENT = 8;
	public static final int ANCESTOR = 64;

	private Field field;
	private int kind;
	private String name;
	private boolean required;
	private int minOccurs;
	private int maxOccurs;

	public FieldMapping(Field iField, int iKind, String iName, boolean iRequired, int iMinOccurs, int iMaxOccurs) {
		field = iField;
		kind = iKind;
		// An empty name stands for the field's own name.
		name = (iName == null || iName.length() == 0) ? iField.getName() : iName;
		required = iRequired;
		minOccurs = iMinOccurs;
		maxOccurs = iMaxOccurs;
	}

	public Field getField() {
		return field;
	}

	/**
	 * One of ATTRIBUTE, CHILD_NODE, COLLECTED_NODE, CONTENT, ANCESTOR.
	 */
	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	/**
	 * The component type of an array field, else the field's type.
	 */
	public Class<?> getBaseClass() {
		Class<?> type = field.getType();
		return type.isArray() ? type.getComponentType() : type;
	}

	public boolean isUseRequired() {
		return required;
	}

	public int getMinOccurs() {
		return minOccurs;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}
}
