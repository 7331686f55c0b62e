package org.ow2.opensuit.xmlmap.utils;

/**
 * Maps the simple Java types to XSD simple types.
 */
public class XsdHelper {

	/**
	 * Returns the XSD simple type of a class ("xsd:string", "xsd:int", ...), or null when the class
	 * is not a simple type.
	 */
	public static String getSimpleType(Class<?> iClass) {
		if (iClass == String.class) {
			return "xsd:string";
		} else if (iClass == Boolean.class || iClass == Boolean.TYPE) {
			return "xsd:boolean";
		} else if (iClass == Integer.class || iClass == Integer.TYPE) {
			return "xsd:int";
		} else if (iClass == Long.class || iClass == Long.TYPE) {
			return "xsd:long";
		} else if (iClass == Short.class || iClass == Short.TYPE) {
			return "xsd:short";
		} else if (iClass == Byte.class || iClass == Byte.TYPE) {
			return "xsd:byte";
		} else if (iClass == Float.class || iClass == Float.TYPE) {
			return "xsd:float";
		} else if (iClass == Double.class || iClass == Double.TYPE) {
			return "xsd:double";
		}
		return null;
	}

	/**
	 * Returns the text of a value whose base class is a simple type, else null.
	 */
	public static String formatSimpleType(Object iValue, Class<?> iBaseClass) {
		if (getSimpleType(iBaseClass) == null) {
			return null;
		}
		return String.valueOf(iValue);
	}

	/**
	 * Parses the text of a value whose base class is a simple type, else returns null.
	 * @throws NumberFormatException when a number cannot be parsed
	 */
	public static Object parseSimpleType(String iText, Class<?> iBaseClass) {
		String type = getSimpleType(iBaseClass);
		if ("xsd:string".equals(type)) {
			return iText;
		} else if ("xsd:boolean".equals(type)) {
			return Boolean.valueOf(iText);
		} else if ("xsd:int".equals(type)) {
			return Integer.valueOf(iText);
		} else if ("xsd:long".equals(type)) {
			return Long.valueOf(iText);
		} else if ("xsd:short".equals(type)) {
			return Short.valueOf(iText);
		} else if ("xsd:byte".equals(type)) {
			return Byte.valueOf(iText);
		} else if ("xsd:float".equals(type)) {
			return Float.valueOf(iText);
		} else if ("xsd:double".equals(type)) {
			return Double.valueOf(iText);
		}
		return null;
	}
}
