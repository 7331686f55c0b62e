/*
 * Returns a class name without its package, adding "[]" for one array level; for example,
 * java.lang.String[] gives "String[]".
 */
package org.ow2.opensuit.xmlmap.utils;

public class ClassHelper {

	public final static String getSimpleName(Class iClass) {
		boolean array = false;
		if (iClass.isArray()) {
			iClass = iClass.getComponentType();
			array = true;
		}
		String cn = iClass.getName();
		int idx = cn.lastIndexOf('.');
		if (idx > 0) {
			return (array ? cn.substring(idx + 1) + "[]" : cn.substring(idx + 1));
		}
		else return (array ? cn + "[]" : cn);
	}	
}
