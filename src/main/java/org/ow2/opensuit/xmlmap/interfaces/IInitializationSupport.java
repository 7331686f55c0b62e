package org.ow2.opensuit.xmlmap.interfaces;

import java.net.URL;

/**
 * Support given to an object being initialized.
 */
public interface IInitializationSupport {
	/**
	 * Adds a message to the given object of the model.
	 */
	void addValidationMessage(Object fromNode, String mappingName, int severity, String message);

	/**
	 * Adds a message, with its error, to the given object of the model.
	 */
	void addValidationMessage(Object fromNode, String mappingName, int severity, String message, Throwable error);

	/**
	 * Initializes a dependency first.
	 * @return false for null or a failed dependency
	 */
	boolean initialize(Object object);

	/**
	 * Instantiates a nested file, whose objects are initialized too.
	 * @return the root object of the file
	 */
	Object instantiate(URL xmlFileUrl) throws Exception;
}
