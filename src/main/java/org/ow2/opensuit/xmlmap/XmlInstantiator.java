package org.ow2.opensuit.xmlmap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.ow2.opensuit.xmlmap.impl.InitializableObjInfoHolder;
import org.ow2.opensuit.xmlmap.impl.ObjInfo;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;
import org.ow2.opensuit.xmlmap.mapping.ElementMapping;
import org.ow2.opensuit.xmlmap.mapping.FieldMapping;
import org.ow2.opensuit.xmlmap.mapping.MappingMethod;
import org.ow2.opensuit.xmlmap.schema.ISchemaElement;
import org.ow2.opensuit.xmlmap.schema.SchemaImpl;
import org.ow2.opensuit.xmlmap.schema.SchemasManager;
import org.ow2.opensuit.xmlmap.utils.XsdHelper;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads an object model from XML files written as XmlSerializer writes them. One ObjInfo record is
 * registered per object, with its file and line, so messages found while reading stay attached to
 * the objects they concern.
 */
public class XmlInstantiator extends InitializableObjInfoHolder {

    /**
     * The schemas declared by the files read.
     */
    private SchemasManager manager = new SchemasManager();

    /**
     * The root object of the main file.
     */
    private Object root;

    /**
     * Reads the file, then initializes the objects implementing IInitializable.
     * @param iXmlFileUrl the XML file to load
     * @param iContext the caller's context, handed to every initialize call
     * @return the instantiator holding the model and its messages
     */
    public static XmlInstantiator instantiate(URL iXmlFileUrl, IInstantiationContext iContext) throws ParserConfigurationException, SAXException, IOException {
        XmlInstantiator instantiator = new XmlInstantiator();
        instantiator.root = instantiator.readFile(iXmlFileUrl, null);
        instantiator.initializeAll(iContext);
        return instantiator;
    }

    public Object getRoot() {
        return root;
    }

    public SchemasManager getSchemas() {
        return manager;
    }

    /**
     * Reads a nested file into this holder; its root's record has iParentInfo as parent. Nothing
     * is initialized here: the running initializer queues the new records itself.
     */
    @Override
    protected Object instantiateFile(URL iXmlFileUrl, ObjInfo iParentInfo) throws Exception {
        return readFile(iXmlFileUrl, iParentInfo);
    }

    private Object readFile(URL iXmlFileUrl, ObjInfo iParentInfo) throws ParserConfigurationException, SAXException, IOException {
        // Messages that no object can hold go to the record of the file.
        ObjInfo fileInfo = new ObjInfo(null, null);
        fileInfo.setLocation(iXmlFileUrl, -1);
        addInfo(fileInfo);
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        SAXHandler handler = new SAXHandler(iXmlFileUrl, fileInfo, iParentInfo);
        InputStream in = iXmlFileUrl.openStream();
        try {
            parserFactory.newSAXParser().parse(in, handler, iXmlFileUrl.toExternalForm());
        } finally {
            in.close();
        }
        return handler.fileRoot;
    }

    /**
     * An element being read: an object, or the wrapper of a child field of the object that owns it.
     */
    private static class Frame {
        Object obj;
        ObjInfo info;
        MappingMethod method;
        ElementMapping mappings;
        /**
         * For a wrapper: its child field.
         */
        FieldMapping wrapped;
        /**
         * For an object: the field of the enclosing object it goes to.
         */
        FieldMapping target;
        Map<FieldMapping, List<Object>> values = new LinkedHashMap<FieldMapping, List<Object>>();
        StringBuilder text = new StringBuilder();

        Frame(Object iObj, ObjInfo iInfo, MappingMethod iMethod, ElementMapping iMappings) {
            obj = iObj;
            info = iInfo;
            method = iMethod;
            mappings = iMappings;
        }

        void add(FieldMapping iMapping, Object iValue) {
            if (!values.containsKey(iMapping)) {
                values.put(iMapping, new ArrayList<Object>());
            }
            values.get(iMapping).add(iValue);
        }
    }

    private class SAXHandler extends DefaultHandler {

        private URL file;
        private ObjInfo fileInfo;
        private ObjInfo parentInfo;
        private Locator locator;
        private Object fileRoot;
        /**
         * Open elements; null stands for a skipped one.
         */
        private List<Frame> stack = new ArrayList<Frame>();
        /**
         * Prefixes bound by the file, by namespace.
         */
        private Map<String, String> prefixes = new HashMap<String, String>();

        SAXHandler(URL iFile, ObjInfo iFileInfo, ObjInfo iParentInfo) {
            file = iFile;
            fileInfo = iFileInfo;
            parentInfo = iParentInfo;
        }

        public void setDocumentLocator(Locator iLocator) {
            locator = iLocator;
        }

        public void startPrefixMapping(String prefix, String uri) {
            prefixes.put(uri, prefix);
        }

        private Frame top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }

        public void startElement(String uri, String localName, String name, Attributes attribs) throws SAXException {
            Frame top = top();
            if (!stack.isEmpty() && top == null) {
                // Inside a skipped subtree.
                stack.add(null);
                return;
            }
            int line = locator.getLineNumber();
            if (top == null) {
                declareSchemas(attribs);
            }
            if (uri.length() == 0) {
                // The wrapper of a child field.
                FieldMapping child = (top == null || top.wrapped != null) ? null : top.mappings.getMapping(FieldMapping.CHILD_NODE, localName);
                if (child == null) {
                    skip(top, null, "Unknown element '" + name + "' at line " + line + ".", null);
                    return;
                }
                top.info.setMappingLocation(child.getName(), line);
                Frame wrapper = new Frame(top.obj, top.info, top.method, top.mappings);
                wrapper.wrapped = child;
                stack.add(wrapper);
                return;
            }
            ISchemaElement elt = manager.getElement(uri, localName);
            if (elt == null) {
                skip(top, null, "Unknown element '" + name + "' at line " + line + ".", null);
                return;
            }
            Class<?> cls = elt.getJavaClass();
            FieldMapping target = null;
            if (top != null) {
                if (top.wrapped != null) {
                    target = top.wrapped.getBaseClass().isAssignableFrom(cls) ? top.wrapped : null;
                } else {
                    for (FieldMapping collected : top.mappings.getMappings(FieldMapping.COLLECTED_NODE)) {
                        if (collected.getBaseClass().isAssignableFrom(cls)) {
                            target = collected;
                            break;
                        }
                    }
                }
                if (target == null) {
                    skip(top, top.wrapped == null ? null : top.wrapped.getName(),
                            "Element '" + name + "' at line " + line + " is not expected here.", null);
                    return;
                }
            }
            Object obj;
            try {
                obj = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                skip(top, target == null ? null : target.getName(),
                        "Class '" + cls.getName() + "' at line " + line + " cannot be instantiated.", e);
                return;
            }
            ObjInfo info = new ObjInfo(top == null ? parentInfo : top.info, obj);
            info.setLocation(file, line);
            addInfo(info);
            MappingMethod method = elt.getSchema().getMethod();
            Frame frame = new Frame(obj, info, method, method.getElementMappings(cls, true));
            frame.target = target;

            for (FieldMapping attr : frame.mappings.getMappings(FieldMapping.ATTRIBUTE)) {
                String text = attribs.getValue("", attr.getName());
                if (text != null) {
                    info.setMappingLocation(attr.getName(), line);
                    setText(frame, attr, text);
                }
            }
            for (FieldMapping ancestorMapping : frame.mappings.getMappings(FieldMapping.ANCESTOR)) {
                // The nearest enclosing object that the field's type accepts, across included files.
                ObjInfo ancestor = info.getParent();
                while (ancestor != null && !ancestorMapping.getField().getType().isInstance(ancestor.getObject())) {
                    ancestor = ancestor.getParent();
                }
                if (ancestor != null) {
                    setField(info, obj, ancestorMapping, ancestor.getObject());
                }
            }
            stack.add(frame);
        }

        /**
         * Declares the schemas of the root's xsi:schemaLocation pairs that the manager lacks.
         */
        private void declareSchemas(Attributes iAttribs) throws SAXException {
            String locations = iAttribs.getValue("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
            if (locations == null) {
                return;
            }
            String[] pairs = locations.trim().split("\\s+");
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                String namespace = pairs[i];
                if (manager.getSchema(namespace) == null && namespace.startsWith(SchemaImpl.NAMESPACE_PREFIX)) {
                    try {
                        manager.declareSchema(prefixes.get(namespace), pairs[i + 1],
                                namespace.substring(SchemaImpl.NAMESPACE_PREFIX.length())).buildFromClassPath();
                    } catch (IOException e) {
                        throw new SAXException(e);
                    }
                }
            }
        }

        /**
         * Reports an element that maps to nothing on the nearest record, and skips its subtree.
         */
        private void skip(Frame iTop, String iMappingName, String iMessage, Throwable iError) {
            (iTop == null ? fileInfo : iTop.info).addMessage(iMappingName, 0, iMessage, iError);
            stack.add(null);
        }

        public void characters(char[] chars, int start, int length) {
            Frame top = top();
            if (top != null) {
                top.text.append(chars, start, length);
            }
        }

        public void endElement(String uri, String localName, String name) {
            Frame frame = stack.remove(stack.size() - 1);
            if (frame == null) {
                return;
            }
            if (frame.wrapped != null) {
                Class<?> base = frame.wrapped.getBaseClass();
                if (XsdHelper.getSimpleType(base) != null || frame.method.isEnumeration(base)) {
                    setText(frame, frame.wrapped, frame.text.toString());
                } else {
                    setValues(frame, frame.wrapped);
                }
                return;
            }
            for (FieldMapping collected : frame.values.keySet()) {
                setValues(frame, collected);
            }
            FieldMapping[] contentMappings = frame.mappings.getMappings(FieldMapping.CONTENT);
            String content = frame.text.toString().trim();
            if (contentMappings.length > 0 && content.length() > 0) {
                setField(frame.info, frame.obj, contentMappings[0], content);
            }
            Frame parent = top();
            if (parent == null) {
                fileRoot = frame.obj;
            } else {
                parent.add(frame.target, frame.obj);
            }
        }
    }

    /**
     * Parses the text of a simple or enumeration mapping and sets it.
     */
    private void setText(Frame iFrame, FieldMapping iMapping, String iText) {
        Class<?> base = iMapping.getBaseClass();
        Object value;
        try {
            value = iFrame.method.isEnumeration(base) ? iFrame.method.getEnumItem(base, iText) : XsdHelper.parseSimpleType(iText, base);
        } catch (IllegalArgumentException e) {
            iFrame.info.addMessage(iMapping.getName(), 0, "Value '" + iText + "' of '" + iMapping.getName() + "' cannot be parsed.");
            return;
        }
        setField(iFrame.info, iFrame.obj, iMapping, value);
    }

    /**
     * Sets the values read for a node mapping: all of them in order for an array field, else the
     * last one.
     */
    private void setValues(Frame iFrame, FieldMapping iMapping) {
        List<Object> values = iFrame.values.get(iMapping);
        if (values == null) {
            values = new ArrayList<Object>();
        }
        Object value;
        if (iMapping.getField().getType().isArray()) {
            value = Array.newInstance(iMapping.getBaseClass(), values.size());
            for (int i = 0; i < values.size(); i++) {
                Array.set(value, i, values.get(i));
            }
        } else {
            value = values.isEmpty() ? null : values.get(values.size() - 1);
        }
        setField(iFrame.info, iFrame.obj, iMapping, value);
    }

    private void setField(ObjInfo iInfo, Object iObj, FieldMapping iMapping, Object iValue) {
        try {
            iMapping.getField().setAccessible(true);
            iMapping.getField().set(iObj, iValue);
        } catch (Exception e) {
            iInfo.addMessage(iMapping.getName(), 0, "Field '" + iMapping.getField().getName() + "' cannot be set.", e);
        }
    }
}
