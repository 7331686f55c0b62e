package org.ow2.opensuit.xmlmap.impl;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder for model data.
 * ObjInfo hold the associated messages, so we get only one
 * kind of access : directly from the object to get info about it (like line number).
 * But it is possible to get the list of all object infos and files.
 */
public abstract class ObjInfoHolder {

	/**
	 * List of objects.
	 */
	private List<ObjInfo> elements = new ArrayList<ObjInfo>();

	/**
	 * Every xml urls which has been added to the deserializing session, 
	 * including embedded ones.
	 */
	private List<URL> files = new ArrayList<URL>();
	
	/**
	 * Get the list of the couples object info
	 */
	public List<ObjInfo> getAllObjInfo() {
		// The live list, not a copy. The initializer finds newly added infos by reading past its
		// previous size.
		return elements;
	}

	/**
	 * Retrieve the info from an object
	 */
	public ObjInfo getInfoFromObj(Object iObj) {
		// Identity search (==), linear in the number of infos, first match wins. A null argument
		// matches an info whose object is null.
		for (int i = 0; i < elements.size(); i++) {
			if (iObj == elements.get(i).getObject()) {
				return elements.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Register a new object info, and its file if not already known.
	 * @param info
	 */
	protected void addInfo(ObjInfo info) {
		// Infos are only appended, never checked for duplicates. Files are kept once each,
		// compared with URL.equals.
		elements.add(info);
		if (info.getXmlFile() != null && !files.contains(info.getXmlFile())) {
			files.add(info.getXmlFile());
		}
	}
	
	/**
	 * Called before full reload !
	 */
	protected void removeAllInfo() {
		elements.clear();
		files.clear();
	}

	public URL[] getAllFiles() {
		// The empty array only gives the element type; toArray allocates one of the right size.
		return files.toArray(URL_ARRAY_TYPE);
	}
	
	private static final URL[] URL_ARRAY_TYPE = new URL[0];

	/**
	 * The number of messages having a severity <= treshold are returned.
	 * @param treshold
	 * @return
	 */
	private int countMessages(int treshold) {
		int nbErrs = 0;
		for (int i = 0; i < elements.size(); i++) {
			ObjInfo oi = elements.get(i);
			nbErrs += oi.countMessages(treshold);
		}
		return nbErrs;
	}
	/**
	 * Dump messages to a writer.
	 * @param iPrinter
	 */
	public void dumpMessages(int treshold, PrintWriter iPrinter) {
		for (int i = 0; i < elements.size(); i++) {
			ObjInfo oi = elements.get(i);
			oi.dumpMessages(treshold, iPrinter);
		}
		iPrinter.flush();
	}
	/**
	 * Returns true if there are messages.
	 * @param treshold
	 * @return
	 */
	public boolean hasMessages(int treshold) {
		return countMessages(treshold) > 0;
	}
	/**
	 * Utility method to get all messages... 
	 * @return
	 */
	public IXmlModelMessage[] getAllMessages() {
		List<IXmlModelMessage> retList = new ArrayList<IXmlModelMessage>();
		for (int i = 0; i < elements.size(); i++) {
			ObjInfo oi = elements.get(i);
			// Threshold 5 takes every severity 0-5 that dump knows.
			List<IXmlModelMessage> msgs = oi.getMessages(5);
			if (msgs != null) {
				retList.addAll(msgs);
			}
		}
		IXmlModelMessage[] ret = new IXmlModelMessage[retList.size()];
		retList.toArray(ret);
		return ret;
	}
	/**
	 * Utility method to get messages associated with an element.
	 * @param iXmlElement
	 * @return
	 */
	public IXmlModelMessage[] getAllElementMessages(Object iXmlElement) {
		ObjInfo oi = getInfoFromObj(iXmlElement);
		if (oi == null) {
			// Null when the object is unknown or never had a message. An empty array is possible
			// once messages were cleared.
			return null;
		}
		List<IXmlModelMessage> msgs = oi.getMessages(5);
		if (msgs == null) {
			return null;
		}
		IXmlModelMessage[] ret = new IXmlModelMessage[msgs.size()];
		msgs.toArray(ret);
		return ret;
	}
	/**
	 * Utility method to get messages not associated with a mapping.
	 * @param iXmlElement
	 * @return
	 */
	public IXmlModelMessage[] getGlobalElementMessages(Object iXmlElement) {
		ObjInfo oi = getInfoFromObj(iXmlElement);
		if (oi == null) {
			return null;
		}
		List<IXmlModelMessage> msgs = oi.getMessages(5);
		if (msgs == null) {
			return null;
		}
		List<IXmlModelMessage> retList = new ArrayList<IXmlModelMessage>();
		for (int i = 0; i < msgs.size(); i ++) {
			IXmlModelMessage msg = msgs.get(i);
			if (msg.getMappingName() == null) {
				retList.add(msg);
			}
		}
		// Null, not an empty array, when no message lacks a mapping.
		if (retList.isEmpty()) {
			return null;
		}
		IXmlModelMessage[] ret = new IXmlModelMessage[retList.size()];
		retList.toArray(ret);
		return ret;
	}
	/**
	 * Utility method to get messages associated with an element mapping.
	 * @param iXmlElement
	 * @return
	 */
	public IXmlModelMessage[] getMappingElementMessages(Object iXmlElement, String iMappingName) {
		ObjInfo oi = getInfoFromObj(iXmlElement);
		if (oi == null) {
			return null;
		}
		List<IXmlModelMessage> msgs = oi.getMessages(5);
		if (msgs == null) {
			return null;
		}
		List<IXmlModelMessage> retList = new ArrayList<IXmlModelMessage>();
		for (int i = 0; i < msgs.size(); i ++) {
			IXmlModelMessage msg = msgs.get(i);
			// iMappingName must not be null, since equals is called on it; messages without a
			// mapping never match.
			if (iMappingName.equals(msg.getMappingName())) {
				retList.add(msg);
			}
		}
		if (retList.isEmpty()) {
			return null;
		}
		IXmlModelMessage[] ret = new IXmlModelMessage[retList.size()];
		retList.toArray(ret);
		return ret;
	}


}
