package org.ow2.opensuit.xmlmap.mapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlCollected;
import org.ow2.opensuit.xmlmap.annotations.XmlContent;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.utils.ClassHelper;

/**
 * Reads the mappings from the tags of the classes.
 */
public class MappingMethod {

	/**
	 * Returns the tag name of a class, or null when the class carries no XmlElement tag.
	 */
	public String getTagName(Class<?> iClass) {
		XmlElement elt = iClass.getAnnotation(XmlElement.class);
		if (elt == null) {
			return null;
		}
		return elt.name().length() == 0 ? ClassHelper.getSimpleName(iClass) : elt.name();
	}

	/**
	 * Returns the mappings of the tagged fields of a class.
	 * @param iClass the class
	 * @param iInherited true to add the fields of the superclasses, which come first
	 */
	public ElementMapping getElementMappings(Class<?> iClass, boolean iInherited) {
		List<FieldMapping> mappings = new ArrayList<FieldMapping>();
		addMappings(iClass, iInherited, mappings);
		return new ElementMapping(mappings);
	}

	private void addMappings(Class<?> iClass, boolean iInherited, List<FieldMapping> iMappings) {
		if (iInherited && iClass.getSuperclass() != null) {
			addMappings(iClass.getSuperclass(), true, iMappings);
		}
		for (Field field : iClass.getDeclaredFields()) {
			XmlAttribute attr = field.getAnnotation(XmlAttribute.class);
			XmlChild child = field.getAnnotation(XmlChild.class);
			XmlCollected collected = field.getAnnotation(XmlCollected.class);
			if (attr != null) {
				iMappings.add(new FieldMapping(field, FieldMapping.ATTRIBUTE, attr.name(), attr.required(), 0, 1));
			} else if (child != null) {
				iMappings.add(new FieldMapping(field, FieldMapping.CHILD_NODE, child.name(), child.required(),
						child.minOccurs(), child.maxOccurs()));
			} else if (collected != null) {
				iMappings.add(new FieldMapping(field, FieldMapping.COLLECTED_NODE, null, collected.required(),
						collected.minOccurs(), collected.maxOccurs()));
			} else if (field.isAnnotationPresent(XmlContent.class)) {
				iMappings.add(new FieldMapping(field, FieldMapping.CONTENT, null, false, 0, 1));
			} else if (field.isAnnotationPresent(XmlAncestor.class)) {
				iMappings.add(new FieldMapping(field, FieldMapping.ANCESTOR, null, false, 0, 1));
			}
		}
	}

	/**
	 * Java enums are enumerations.
	 */
	public boolean isEnumeration(Class<?> iClass) {
		return iClass.isEnum();
	}

	/**
	 * The name of an enumeration item.
	 */
	public String getEnumItemName(Object iItem) {
		return ((Enum<?>) iItem).name();
	}

	/**
	 * The enumeration item of the given name.
	 * @throws IllegalArgumentException when the enumeration has no such item
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getEnumItem(Class<?> iEnumClass, String iName) {
		return Enum.valueOf((Class<Enum>) iEnumClass, iName);
	}
}
