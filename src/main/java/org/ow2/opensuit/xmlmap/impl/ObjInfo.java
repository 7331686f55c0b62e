package org.ow2.opensuit.xmlmap.impl;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * This class provides additional information to a deserialised object  
 */
public class ObjInfo {
    
    private ObjInfo parent;
    private Object obj;
	/**
	 * Created on the first addMessage; null means no message was ever added.
	 */
	private List<IXmlModelMessage> messages;
	private URL xmlFile;
    /**
     * -1 means unknown; getNicePath prints "?" for any negative line.
     */
    private int lineNumber = -1;
    /**
     * Created on the first setMappingLocation; null means no mapping line is known.
     */
    private HashMap<String, Integer> mappingName2Line;
    
    public ObjInfo(ObjInfo iParent, Object iObj) {
        this.parent = iParent;
        this.obj = iObj;
    }
    
    /**
     * Defines a new mapping location. 
     * @param name
     * @param line
     */
	public void setMappingLocation(String name, int line) {
		if (mappingName2Line == null) {
			mappingName2Line = new HashMap<String, Integer>(1);
		}
		mappingName2Line.put(name, line);
	}
    
    /**
     * Returns the line number associated to this mapping. Either it is defined
     * and the line number is that one, either the object location is returned, probably less
     * useful but cannot be missing.
     * @param name
     * @return
     */
    public int getMappingLocation(String name) {
		// A null name, or no recorded mappings, gives the object's own line.
		if (name == null || mappingName2Line == null) {
			return lineNumber;
		}
		Integer mappingLine = mappingName2Line.get(name);
		return mappingLine == null ? lineNumber : mappingLine.intValue();
	}

    /**
     * Defines the file and line number of where this object is defined.
     * @param lineNumber the line number of the object in the file, or a negative value if unknown. 
     */
    public void setLocation(URL xmlFile, int lineNumber) {
        this.xmlFile = xmlFile;
        this.lineNumber = lineNumber;
    }
    /**
     * The xml file if it is defined.
     * @return
     */
    public URL getXmlFile() {
    	return xmlFile;
    }
    /**
     * The line number of this object from the XML in its source file, or a
     * negative value if unknown (-1 by default).
     * @return
     */
    public int getLineNumber() {
    	return lineNumber;
    }
    /**
     * The deserialised object.
     * @return
     */
    public Object getObject() {
        return obj;
    }
    /**
     * Return the current parent or null if we call this method on the
     * root element
     * @return
     */
    public ObjInfo getParent() {
        return parent;
    }
    /**
     * Clear all messages associated with this model object info.
     */
	public void clearMessages() {
		if (messages == null) {
			// Ignore.
			return;
		}
		messages.clear();
	}
    /**
     * Add a model message.
     * @param iMappingName
     * @param iSeverity
     * @param iMessage
     */
    public void addMessage(String iMappingName, int iSeverity, String iMessage) {
        addMessage(iMappingName, iSeverity, iMessage, null);
    }
    
    public void addMessage(String iMappingName, int iSeverity, String iMessage, Throwable error) {
		if (messages == null) {
			messages = new ArrayList<IXmlModelMessage>(1);
		}
		messages.add(new ModelMessageImpl(this, iMappingName, iSeverity, iMessage, error));
	}
    /**
     * Compute the number of messages.
     * @param treshold 
     * @return
     */
    public int countMessages(int treshold) {
    	if (messages == null) {
    		return 0;
    	}
    	int count = 0;
    	for (int i = 0; i < messages.size(); i ++) {
    		// Lower values are more severe and the threshold is inclusive: threshold 1 counts
    		// severities 0 and 1.
    		if (messages.get(i).getSeverity() <= treshold) {
    			count++;
    		}
    	}
    	return count;
    }
    /**
     * The list of messages.
     * @param treshold 
     * @return
     */
    public List<IXmlModelMessage> getMessages(int treshold) {
    	// Null when no message was ever added, but an empty list after clearMessages. Callers must
    	// handle both.
    	if (messages == null) {
    		return null;
    	}
    	List<IXmlModelMessage> ret = new ArrayList<IXmlModelMessage>();
    	for (int i = 0; i < messages.size(); i ++) {
    		if (messages.get(i).getSeverity() <= treshold) {
    			ret.add(messages.get(i));
    		}
    	}
		return ret;
	}
    /**
     * @param treshold
     * @return
     */
    public boolean hasMessages(int treshold) {
    	if (messages == null) {
    		return false;
    	}
    	for (int i = 0; i < messages.size(); i ++) {
    		if (messages.get(i).getSeverity() <= treshold) {
    			return true;
    		}
    	}
    	return false;
    }

    public void dumpMessages(int treshold, PrintWriter iPrinter) {
		List<IXmlModelMessage> errors = getMessages(treshold);
		if (errors == null || errors.size() == 0) {
			return;
		}
		iPrinter.println("[" + getNicePath() + "]:");
		for (int i = 0; i < errors.size(); i ++) {
			// The cast holds because addMessage is the only way messages are filled, and it always
			// adds ModelMessageImpl.
			ModelMessageImpl ex = (ModelMessageImpl)errors.get(i);
			ex.dump(iPrinter);
		}
		iPrinter.println(" ");
	}

	private String getNicePath() {
		if (obj == null) {
			if (xmlFile != null) {
				return xmlFile + "(l " + (lineNumber >= 0 ? String.valueOf(lineNumber) : "?") + ") > Document";
			} else {
				return "Document";
			}
		}
		if (xmlFile != null) {
			return xmlFile + "(l " + (lineNumber >= 0 ? String.valueOf(lineNumber) : "?") + ") > " + obj.getClass().getName();
		} else {
			return obj.getClass().getName();
		}
	}

    
}
