/*
 * Holds one message raised on an ObjInfo: an optional mapping name, a severity, text and an
 * optional error. File and line are read from that ObjInfo on each call, so they follow any later
 * setLocation or setMappingLocation.
 */
package org.ow2.opensuit.xmlmap.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

public class ModelMessageImpl implements IXmlModelMessage {

	private ObjInfo objInfo;
	private String mapping;
	private int severity;
	private String msg;
	private Throwable error;
	
	public ModelMessageImpl(ObjInfo iObjInfo, String iMappingName, int iSeverity, String iMsg, Throwable error) {
		objInfo = iObjInfo;
		mapping = iMappingName;
		severity = iSeverity;
		msg = iMsg;
		this.error = error;
	}
	
	@Override
	public Object getObject() {
		return objInfo.getObject();
	}
	
	public ObjInfo getInfo() {
		return objInfo;
	}
	
	@Override
	public String getMappingName() {
		return mapping;
	}

	@Override
	public String getMessage() {
		if (error == null)
			return msg;
		// With an error set, the text is followed by its stack trace in one string.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(msg);
		error.printStackTrace(pw);
		return sw.toString();
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public URL getFile() {
		return objInfo.getXmlFile();
	}

	@Override
	public int getLine() {
		// A null or unrecorded mapping name falls back to the object's own line, which is -1 if
		// unknown.
		return objInfo.getMappingLocation(mapping);
	}
	
	public void dump(PrintWriter iPrinter) {
		// Severities 0 to 5 get a label, even for instantiation and odd for validation; any other
		// value prints the bare message.
		switch (severity) {
		case 0:
			iPrinter.print("+ Instanciation Error: ");
			break;
		case 1:
			iPrinter.print("+ Validation Error: ");
			break;
		case 2:
			iPrinter.print("+ Instanciation Warning: ");
			break;
		case 3:
			iPrinter.print("+ Validation Warning: ");
			break;
		case 4:
			iPrinter.print("+ Instanciation Info: ");
			break;
		case 5:
			iPrinter.print("+ Validation Info: ");
			break;
		default:
			break;
		}
		
		iPrinter.println(msg);
		
		if (error != null) {
			error.printStackTrace(iPrinter);
		}
	}

}
