package org.ow2.opensuit.xmlmap.impl;

import java.net.URL;

/**
 * A message about an object of the model.
 */
public interface IXmlModelMessage {
	/**
	 * The object the message is about, or null for a file.
	 */
	Object getObject();

	/**
	 * The mapping the message is about, or null.
	 */
	String getMappingName();

	String getMessage();

	/**
	 * 0 is the most severe; see ModelMessageImpl.dump.
	 */
	int getSeverity();

	URL getFile();

	int getLine();
}
