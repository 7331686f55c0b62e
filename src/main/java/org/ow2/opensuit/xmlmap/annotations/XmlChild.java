package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a child node: a wrapper element named after the mapping, holding the value(s).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlChild {
	/**
	 * The wrapper element name; empty means the field name.
	 */
	String name() default "";

	boolean required() default false;

	int minOccurs() default 0;

	int maxOccurs() default Integer.MAX_VALUE;
}
