/*
 * Converts a tree of Java objects into a DOM Document according to the field mappings of the
 * schemas in a SchemasManager, and can also write that Document to a stream through XmlHelper. The
 * static serialize methods create an instance and run the private serialize. That method walks the
 * tree recursively from the root, creating one qualified element per object, and then places the
 * namespace declarations and xsi:schemaLocation on the document element. Problems such as a
 * missing required value or an unreadable field are recorded as messages on the ObjInfo entries,
 * not thrown. Each ObjInfo is linked to its parent's ObjInfo as the walk descends.
 */
package org.ow2.opensuit.xmlmap;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.ow2.opensuit.xmlmap.impl.ObjInfo;
import org.ow2.opensuit.xmlmap.impl.ObjInfoHolder;
import org.ow2.opensuit.xmlmap.mapping.ElementMapping;
import org.ow2.opensuit.xmlmap.mapping.FieldMapping;
import org.ow2.opensuit.xmlmap.schema.ISchema;
import org.ow2.opensuit.xmlmap.schema.ISchemaElement;
import org.ow2.opensuit.xmlmap.schema.SchemasManager;
import org.ow2.opensuit.xmlmap.utils.XmlHelper;
import org.ow2.opensuit.xmlmap.utils.XsdHelper;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlSerializer extends ObjInfoHolder {

    /**
     * The resulting document.
     */
    private Document doc;

    /**
     * The current work manager.
     */
    private SchemasManager manager;

    /**
     * The current root object.
     */
    private Object root;


    public Document getDocument() {
        return doc;
    }

    /**
     * Creates a serializer, fills it with the data of the passed object and returns it.
     * @param iManager the schemas manager used to manage the sources
     * @param iRoot the root object to serialize
     * @return the serializer with the resulting document
     * @throws ParserConfigurationException if some exception occurs
     */
    public static final XmlSerializer serialize(SchemasManager iManager, Object iRoot) throws ParserConfigurationException {
        // Construction and the walk are done together, so a returned serializer always holds a
        // filled document.
        XmlSerializer serializer = new XmlSerializer(iManager, iRoot);
        serializer.serialize();
        return serializer;
    }

    /**
     * Creates a serializer, fills it with the data of the passed object and returns it.
     * @param iManager the schemas manager used to manage the sources
     * @param iRoot the root object to serialize
     * @param output the stream in which the resulting document will transit
     * @return the serializer with the resulting document
     * @throws ParserConfigurationException if some exception occurs
     */
    public static final XmlSerializer serialize(SchemasManager iManager, Object iRoot, OutputStream output) throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException {
        XmlSerializer serializer = serialize(iManager, iRoot);
        // The document is complete before it is written to the stream.
        XmlHelper.serializeXml(serializer.getDocument(), output);
        return serializer;
    }


    /**
     * Each serializer builds its own empty Document. The walk appends to it, so one instance is
     * meant for a single serialize pass.
     */
    public XmlSerializer(SchemasManager iManager, Object iRoot) throws ParserConfigurationException {
        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        doc = docBuilder.newDocument();
        manager = iManager;
        root = iRoot;
    }

    private void serialize() {
        ObjInfo rootInfo = new ObjInfo(null, root);
        addInfo(rootInfo);
        // The header step below needs the document element, which this walk creates from the root.
        serializeObj(doc, rootInfo);

        // Handle header attributes
        Element element = doc.getDocumentElement();
        element.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        ISchema[] imports = manager.getAllSchemas();
        StringBuffer schemaLocation = new StringBuffer();
        for (int i=0; i<imports.length; i++) {
            // Each declared schema becomes a prefix declaration whose prefix is the schema name.
            // That same name qualifies the element names created in serializeObj.
            element.setAttribute("xmlns:"+imports[i].getName(), imports[i].getNamespace());
            // The schemaLocation value lists namespace and locator pairs separated by spaces, with
            // a trailing space. Two schemas give "nsA locA nsB locB ".
            schemaLocation.append(imports[i].getNamespace());
            schemaLocation.append(" ");
            schemaLocation.append(imports[i].getLocator());
            schemaLocation.append(" ");
        }
        element.setAttribute("xsi:schemaLocation", schemaLocation.toString());
    }

    private void serializeObj(Node iParent, ObjInfo iObjInfo) {
        ISchemaElement schemaElt = manager.getElement(iObjInfo.getObject().getClass());
        // An object whose class no schema declares produces no element, and its subtree is not
        // written.
        if (schemaElt==null) {
            iObjInfo.addMessage(null, 0, "Object not found in any declared schema.");
            return;
        }
        // The element name is the schema name and the tag name joined by a colon, so it matches
        // the xmlns prefixes declared on the root.
        Element element = doc.createElement(schemaElt.getSchema().getName()+":"+schemaElt.getTagName());
        iParent.appendChild(element);

        // Build mappings
        ElementMapping mappings = schemaElt.getSchema().getMethod().getElementMappings(iObjInfo.getObject().getClass(), true);

        // Content
        FieldMapping[] contentMappings = mappings.getMappings(FieldMapping.CONTENT);
        if (contentMappings.length>0) {
            for (int i=0; i<contentMappings.length; i++) {
                FieldMapping fieldMapping = contentMappings[i];
                fieldMapping.getField().setAccessible(true);
                try {
                    // Content is written as a CDATA section. A null value writes nothing, and each
                    // content mapping appends its own section.
                    String content = (String)fieldMapping.getField().get(iObjInfo.getObject());
                    if (content!=null) {
                        CDATASection cdata = doc.createCDATASection(content);
                        element.appendChild(cdata);
                    }
                } catch (Exception e) {
                    iObjInfo.addMessage(fieldMapping.getName(), 0,
                            "Content field '"+fieldMapping.getField().getName()+"' could not be retreived: "+e.getMessage());
                }
            }
        }

        // Attributes
        FieldMapping[] attrMappings = mappings.getMappings(FieldMapping.ATTRIBUTE);
        for (int i=0; i<attrMappings.length; i++) {
            FieldMapping fieldMapping = attrMappings[i];
            fieldMapping.getField().setAccessible(true);
            Object val = null;
            try {
                val = fieldMapping.getField().get(iObjInfo.getObject());
            } catch (Exception e) {
                iObjInfo.addMessage(fieldMapping.getName(), 0,
                        "Attribute field '"+fieldMapping.getField().getName()+"' could not be retreived: "+e.getMessage());
                continue;
            }
            if (val==null) {
                if (fieldMapping.isUseRequired()) {
                    iObjInfo.addMessage(fieldMapping.getName(), 0,
                            "Attribute '"+fieldMapping.getName()+"' required.");
                }
            } else {
                // Simple-type formatting is tried first and enumeration naming second. A value
                // that fits neither is left out of the output without a message.
                String simpleValue = XsdHelper.formatSimpleType(val, fieldMapping.getBaseClass());
                if (simpleValue!=null) {
                    element.setAttribute(fieldMapping.getName(), simpleValue);
                } else if (schemaElt.getSchema().getMethod().isEnumeration(fieldMapping.getBaseClass())) {
                    String enumValName = schemaElt.getSchema().getMethod().getEnumItemName(val);
                    element.setAttribute(fieldMapping.getName(), enumValName);
                }
            }
        }

        // Child nodes
        FieldMapping[] childMappings = mappings.getMappings(FieldMapping.CHILD_NODE);
        for (int i=0; i<childMappings.length; i++) {
            FieldMapping fieldMapping = childMappings[i];
            fieldMapping.getField().setAccessible(true);
            Object val = null;
            try {
                val = fieldMapping.getField().get(iObjInfo.getObject());
            } catch (Exception e) {
                iObjInfo.addMessage(fieldMapping.getName(), 0,
                        "Child node field '"+fieldMapping.getField().getName()+"' could not be retreived: "+e.getMessage());
                continue;
            }
            if (val==null) {
                if (fieldMapping.isUseRequired()) {
                    iObjInfo.addMessage(fieldMapping.getName(), 0,
                            "Child node '"+fieldMapping.getName()+"' required.");
                }
            } else {
                // A child node is written as a wrapper element with the mapping name and no
                // prefix, and its value goes inside it. The wrapper is created even for an empty
                // array, so an empty wrapper element is written.
                Element childNode = doc.createElement(fieldMapping.getName());
                element.appendChild(childNode);
                String simpleValue = XsdHelper.formatSimpleType(val, fieldMapping.getBaseClass());
                if (simpleValue!=null) {
                    childNode.appendChild(doc.createTextNode(simpleValue));
                } else if (schemaElt.getSchema().getMethod().isEnumeration(fieldMapping.getBaseClass())) {
                    String enumValName = schemaElt.getSchema().getMethod().getEnumItemName(val);
                    childNode.appendChild(doc.createTextNode(enumValName));
                } else if (fieldMapping.getField().getType().isArray()) {
                    int len = Array.getLength(val);
                    if (len<fieldMapping.getMinOccurs()) {
                        iObjInfo.addMessage(fieldMapping.getName(), 0,
                                "Child node '"+fieldMapping.getName()+"' expects at least "+fieldMapping.getMinOccurs()+" children.");
                    } else if (len>fieldMapping.getMaxOccurs()) {
                        iObjInfo.addMessage(fieldMapping.getName(), 0,
                                "Child node '"+fieldMapping.getName()+"' expects at most "+fieldMapping.getMaxOccurs()+" children.");
                    }

                    for (int j=0; j<len; j++) {
                        Object v = Array.get(val, j);
                        if (v!=null) {
                            ObjInfo childInfo = new ObjInfo(iObjInfo, v);
                            addInfo(childInfo);
                            serializeObj(childNode, childInfo);
                        }
                    }
                } else {
                    ObjInfo childInfo = new ObjInfo(iObjInfo, val);
                    addInfo(childInfo);
                    serializeObj(childNode, childInfo);
                }
            }
        }

        // Collected nodes
        FieldMapping[] collectedMappings = mappings.getMappings(FieldMapping.COLLECTED_NODE);
        // Collected nodes have no wrapper element: each object's element is appended directly
        // under this object's element. There is no simple-type branch, so every value is
        // serialized as a schema object.
        for (int i=0; i<collectedMappings.length; i++) {
            FieldMapping fieldMapping = collectedMappings[i];
            fieldMapping.getField().setAccessible(true);
            Object val = null;
            try {
                val = fieldMapping.getField().get(iObjInfo.getObject());
            } catch (Exception e) {
                iObjInfo.addMessage(fieldMapping.getName(), 0,
                        "Collected node '"+fieldMapping.getField().getName()+"' could not be retreived: "+e.getMessage());
                continue;
            }
            if (val==null) {
                if (fieldMapping.isUseRequired()) {
                    iObjInfo.addMessage(fieldMapping.getName(), 0,
                            "Collected node '"+fieldMapping.getName()+"' required.");
                }
            } else {
                if (fieldMapping.getField().getType().isArray()) {
                    int len = Array.getLength(val);
                    if (len<fieldMapping.getMinOccurs()) {
                        iObjInfo.addMessage(fieldMapping.getName(), 0,
                                "Collected node '"+fieldMapping.getName()+"' expects at least "+fieldMapping.getMinOccurs()+" children.");
                    } else if (len>fieldMapping.getMaxOccurs()) {
                        iObjInfo.addMessage(fieldMapping.getName(), 0,
                                "Collected node '"+fieldMapping.getName()+"' expects at most "+fieldMapping.getMaxOccurs()+" children.");
                    }
                    for (int j=0; j<len; j++) {
                        Object v = Array.get(val, j);
                        if (v!=null) {
                            ObjInfo childInfo = new ObjInfo(iObjInfo, v);
                            addInfo(childInfo);
                            serializeObj(element, childInfo);
                        }
                    }
                } else {
                    ObjInfo childInfo = new ObjInfo(iObjInfo, val);
                    addInfo(childInfo);
                    serializeObj(element, childInfo);
                }
            }
        }
    }
}
