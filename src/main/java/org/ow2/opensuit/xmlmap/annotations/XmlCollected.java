package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to collected nodes: elements written straight inside the element, with no wrapper.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlCollected {
	boolean required() default false;

	int minOccurs() default 0;

	int maxOccurs() default Integer.MAX_VALUE;
}
