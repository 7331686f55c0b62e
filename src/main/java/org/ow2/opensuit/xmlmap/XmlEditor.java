/*
 * Loads an XML file into a tree of Java objects through XmlInstantiator, lets callers edit that
 * tree by deleting, retyping, adding children or setting field values, and writes it back through
 * XmlSerializer. Every edit ends in revalidate. It rebuilds the ObjInfo tree from the root, fills
 * ancestor fields, records schema-constraint messages on the ObjInfo entries and then runs
 * initializeAll with the context. manager and root are set only by load, so load must come before
 * any other call. replace finds an object's parent through the ObjInfo tree of the last
 * revalidate, which is why each structural change is followed by a new revalidate.
 */
package org.ow2.opensuit.xmlmap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.ow2.opensuit.xmlmap.impl.InitializableObjInfoHolder;
import org.ow2.opensuit.xmlmap.impl.ObjInfo;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;
import org.ow2.opensuit.xmlmap.mapping.ElementMapping;
import org.ow2.opensuit.xmlmap.mapping.FieldMapping;
import org.ow2.opensuit.xmlmap.mapping.MappingMethod;
import org.ow2.opensuit.xmlmap.schema.ISchemaElement;
import org.ow2.opensuit.xmlmap.schema.SchemasManager;
import org.ow2.opensuit.xmlmap.utils.XsdHelper;
import org.xml.sax.SAXException;

/**
 * This class helps editing an XML file related to an XML Schema. It allows to load/save objects
 * enriched with suited tags.
 *
 */
public class XmlEditor extends InitializableObjInfoHolder {

    /**
     * Context used for instantiation and initialization.
     */
    private IInstantiationContext context;

    /**
     * The schemas manager of the loaded model.
     */
    private SchemasManager manager;

    /**
     * The root object.
     */
    private Object root;


    /**
     * Constructor.
     * @param iContext the context used for instantiation and initialization
     */
    public XmlEditor(IInstantiationContext iContext) {
        context = iContext;
    }

    /**
     * Loads the XML file at the given URL and validates the resulting objects model.
     * @param xmlUrl the XML file to load
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public void load(URL xmlUrl) throws ParserConfigurationException, SAXException, IOException {
        // The instantiated model supplies both the schemas manager and the root. Both are kept so
        // that later edits and save use the same mapping rules as the load.
        XmlInstantiator model = XmlInstantiator.instantiate(xmlUrl, context);
        manager = model.getSchemas();
        root = model.getRoot();

        // Builds the ObjInfo tree right after loading, so that parent lookups in replace work for
        // the first edit.
        revalidate();
    }

    /**
     * Parses each referenced file with its own XmlInstantiator and returns only that file's root.
     * The schemas found in that file are not merged into manager.
     */
    @Override
    protected Object instantiateFile(URL xmlFile, ObjInfo parentInfo) throws Exception {
        return XmlInstantiator.instantiate(xmlFile, context).getRoot();
    }

    /**
     * Writes the current root with the current manager as they stand. Nothing is revalidated here,
     * so the serializer records its own messages on its own ObjInfo entries.
     */
    public void save(OutputStream xmlOutput) throws UnsupportedEncodingException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {
        XmlSerializer.serialize(manager, root, xmlOutput);
    }

    public Object getRoot() {
        return root;
    }

    public SchemasManager getSchemas() {
        return manager;
    }

    /**
     * Takes the object out of the field of its parent that holds it.
     */
    public void delete(Object iObj) {
        // replace with a null value removes the object: a single field is set to null and an array
        // loses the entry. The object is found through its parent in the ObjInfo tree, so the
        // root, which has no parent info, is not handled by this path.
        replace(iObj, null);
        revalidate();
    }

    /**
     * Puts an object of the new type where the object was, with the values of the mapped fields
     * that the new type maps under the same name and whose field accepts them.
     */
    public void changeType(Object iObj, Class<?> iNewType) {
        Object newObj;
        try {
            // iNewType needs an accessible no-argument constructor. Any reflective failure is
            // rethrown as IllegalArgumentException, and in that case the tree is left untouched.
            newObj = iNewType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class '"+iNewType.getName()+"' cannot be instantiated.", e);
        }
        // One mapping method, taken from the schema of the old object's class, reads the mappings
        // of both the old type and the new type.
        MappingMethod method = manager.getElement(iObj.getClass()).getSchema().getMethod();
        ElementMapping newMappings = method.getElementMappings(iNewType, true);
        // Selects every mapped kind at once, so attributes, child nodes, collected nodes, content
        // and ancestor fields are all candidates for copying.
        int kinds = FieldMapping.ATTRIBUTE | FieldMapping.CHILD_NODE | FieldMapping.COLLECTED_NODE | FieldMapping.CONTENT | FieldMapping.ANCESTOR;
        FieldMapping[] oldMappings = method.getElementMappings(iObj.getClass(), true).getMappings(kinds);
        for (int i=0; i<oldMappings.length; i++) {
            // Fields are matched by mapped name, not by Java field name. An old mapping named
            // "label" fills whichever new field is mapped as "label", even if the two Java fields
            // have different names.
            FieldMapping newMapping = newMappings.getMapping(kinds, oldMappings[i].getName());
            if (newMapping != null) {
                try {
                    oldMappings[i].getField().setAccessible(true);
                    newMapping.getField().setAccessible(true);
                    // The value is copied by reference, so existing children now hang under
                    // newObj. Copied ancestor fields are set again by revalidate whenever newObj
                    // has a parent.
                    newMapping.getField().set(newObj, oldMappings[i].getField().get(iObj));
                } catch (IllegalArgumentException e) {
                    // The new field does not accept the value: it keeps its default.
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The root has no parent in the ObjInfo tree, so replace cannot find it and the field is
        // reassigned directly.
        if (iObj == root) {
            root = newObj;
        } else {
            replace(iObj, newObj);
        }
        revalidate();
    }

    /**
     * Sets each field to its value.
     */
    public void changeValues(Object iObj, FieldMapping[] iFields, Object[] iValues) {
        try {
            // Fields and values are paired by index, so iValues must be at least as long as
            // iFields. A value the field rejects throws IllegalArgumentException out of this
            // method. Fields set before it keep their new values, and revalidate is skipped.
            for (int i=0; i<iFields.length; i++) {
                iFields[i].getField().setAccessible(true);
                iFields[i].getField().set(iObj, iValues[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        revalidate();
    }

    /**
     * Puts the child in the parent's field: appended to an array field, set in a single field.
     */
    public void add(Object iParent, FieldMapping iMapping, Object iChild) {
        Field field = iMapping.getField();
        field.setAccessible(true);
        try {
            // An array field is grown by copying into a new array one slot longer. With 2 existing
            // entries the new array has length 3 and iChild lands at index 2. A null array yields
            // a new array of length 1.
            if (field.getType().isArray()) {
                Object val = field.get(iParent);
                int len = (val == null ? 0 : Array.getLength(val));
                // The component type comes from the mapping's base class, so iChild must be an
                // instance of it or Array.set throws IllegalArgumentException.
                Object newVal = Array.newInstance(iMapping.getBaseClass(), len+1);
                if (val != null) {
                    System.arraycopy(val, 0, newVal, 0, len);
                }
                Array.set(newVal, len, iChild);
                field.set(iParent, newVal);
            } else {
                // A single-valued field is overwritten, and any child it held before drops out of
                // the tree.
                field.set(iParent, iChild);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        revalidate();
    }

    /**
     * Puts a new value, or nothing when it is null, in the place of an object in the field of its
     * parent that holds it: an array loses the entry when there is no new value.
     */
    private void replace(Object iObj, Object iNewObj) {
        // The parent comes from the ObjInfo tree built by the last revalidate, so the object must
        // have been part of the tree at that time.
        Object parent = getInfoFromObj(iObj).getParent().getObject();
        FieldMapping[] mappings = manager.getElement(parent.getClass()).getSchema().getMethod()
                .getElementMappings(parent.getClass(), true).getMappings(FieldMapping.CHILD_NODE | FieldMapping.COLLECTED_NODE);
        try {
            // Only child-node and collected-node fields are scanned, in mapping order, and objects
            // are compared by identity. The first match is changed and the method returns. If no
            // field holds the object, nothing changes.
            for (int i=0; i<mappings.length; i++) {
                Field field = mappings[i].getField();
                field.setAccessible(true);
                Object val = field.get(parent);
                if (val == iObj) {
                    field.set(parent, iNewObj);
                    return;
                }
                // A non-array field that did not match cannot contain the object, and neither can
                // a null array.
                if (val == null || !field.getType().isArray()) {
                    continue;
                }
                int len = Array.getLength(val);
                for (int j=0; j<len; j++) {
                    if (Array.get(val, j) == iObj) {
                        // Replacement keeps the array length. Removal builds an array one shorter:
                        // with length 4 and j=1, index 0 is copied, then indices 2 and 3 move to 1
                        // and 2.
                        if (iNewObj != null) {
                            Array.set(val, j, iNewObj);
                        } else {
                            Object newVal = Array.newInstance(mappings[i].getBaseClass(), len-1);
                            System.arraycopy(val, 0, newVal, 0, j);
                            System.arraycopy(val, j+1, newVal, j, len-j-1);
                            field.set(parent, newVal);
                        }
                        return;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the integrity of the loaded objects model in regards of schema constraints.
     */
    private void revalidate() {
        // Info from the previous pass is dropped first, so deleted or replaced objects get no
        // stale entries.
        removeAllInfo();

        // The root gets a null parent, which is what glueAndCheckObj uses to skip ancestor filling
        // for it.
        ObjInfo rootInfo = new ObjInfo(null, root);
        addInfo(rootInfo);
        glueAndCheckObj(rootInfo);

        // Initialization runs only after the whole tree has been walked, so every reachable object
        // already has its ancestor fields set when it is initialized.
        initializeAll(context);
    }

    /**
     * Recursively sets ancestor references and checks the given object and its children.
     * @param info the object to check
     */
    private void glueAndCheckObj(ObjInfo info) {
        Object obj = info.getObject();
        ObjInfo parent = info.getParent();

        // Check my type
        ISchemaElement schemaElt = manager.getElement(obj.getClass());
        // A class that no schema declares gets a message, and its fields and children are not
        // visited.
        if (schemaElt == null) {
            info.addMessage(null, 0, "Object not found in any declared schema.");
            return;
        }
        ElementMapping mappings = schemaElt.getSchema().getMethod().getElementMappings(obj.getClass(), true);

        // Initialize parent reference if necessary
        if (parent != null) {
            // Runs only for non-root objects, because the search starts at the parent.
            FieldMapping[] ancestorMappings = mappings.getMappings(FieldMapping.ANCESTOR);
            for (int i=0; i<ancestorMappings.length; i++) {
                FieldMapping fieldMapping = ancestorMappings[i];
                ObjInfo ancestor = info.getParent();
                // Walks up to the nearest ancestor that is an instance of the field's declared
                // type. With the chain item, section, page and a field typed for page, the section
                // is skipped and the page is chosen.
                while (ancestor!=null && !fieldMapping.getField().getType().isInstance(ancestor.getObject())) {
                    ancestor = ancestor.getParent();
                }
                if (ancestor!=null) {
                    try {
                        fieldMapping.getField().setAccessible(true);
                        fieldMapping.getField().set(obj, ancestor.getObject());
                    } catch (IllegalArgumentException e) {
                        info.addMessage(fieldMapping.getName(), 2,
                                "Ancestor field '"+fieldMapping.getField().getName()+"' type ("
                                +fieldMapping.getBaseClass().getName()+") is not compatible with the parent type: "
                                +ancestor.getObject().getClass().getName()+". Will be null.");
                    } catch (IllegalAccessException e) {
                        info.addMessage(fieldMapping.getName(), 0,
                                "Ancestor field '"+fieldMapping.getField().getName()+"' cannot be set in class '"
                                +obj.getClass().getName()+"'.");
                    }
                } else {
                    // No ancestor of a matching type exists up to the root.
                    info.addMessage(fieldMapping.getName(), 4,
                            "No matching ancestor for field '"+fieldMapping.getField().getName()+"' type ("
                            +fieldMapping.getBaseClass().getName()+"). Will be null.");
                }
            }
        }

        // Check content
        FieldMapping[] contentMappings = mappings.getMappings(FieldMapping.CONTENT);
        if (contentMappings.length>0) {
            for (int i=0; i<contentMappings.length; i++) {
                FieldMapping fieldMapping = contentMappings[i];
                fieldMapping.getField().setAccessible(true);
                try {
                    // Reading the field and casting it to String is the whole check. A read
                    // failure or a non-String value ends in the catch and adds a message.
                    String val = (String)fieldMapping.getField().get(obj);
                } catch (Exception e) {
                    info.addMessage(fieldMapping.getName(), 0,
                            "Content field '"+fieldMapping.getField().getName()+"' could not be retreived.", e);
                }
            }
        }

        // Check attributes
        FieldMapping[] attrMappings = mappings.getMappings(FieldMapping.ATTRIBUTE);
        for (int i=0; i<attrMappings.length; i++) {
            FieldMapping fieldMapping = attrMappings[i];
            fieldMapping.getField().setAccessible(true);
            Object val = null;
            try {
                val = fieldMapping.getField().get(obj);
            } catch (Exception e) {
                info.addMessage(fieldMapping.getName(), 0,
                        "Attribute field '"+fieldMapping.getField().getName()+"' could not be retreived.", e);
                continue;
            }
            // A missing attribute is reported only when the mapping marks it as required.
            // Otherwise a null value is accepted.
            if (val==null) {
                if (fieldMapping.isUseRequired()) {
                    info.addMessage(fieldMapping.getName(), 0,
                            "Attribute '"+fieldMapping.getName()+"' required.");
                }
            } else {
                // A non-null attribute must have a base class that maps to an XSD simple type or
                // is an enumeration. Otherwise it gets a message.
                if (XsdHelper.getSimpleType(fieldMapping.getBaseClass())==null
                    && !schemaElt.getSchema().getMethod().isEnumeration(fieldMapping.getBaseClass())) {
                    info.addMessage(fieldMapping.getName(), 0,
                            "Attribute '"+fieldMapping.getName()+"' has an unsupported type: "+fieldMapping.getBaseClass()+".");
                }
            }
        }

        // Check child nodes
        FieldMapping[] childMappings = mappings.getMappings(FieldMapping.CHILD_NODE);
        for (int i=0; i<childMappings.length; i++) {
            FieldMapping fieldMapping = childMappings[i];
            fieldMapping.getField().setAccessible(true);
            Object val = null;
            try {
                val = fieldMapping.getField().get(obj);
            } catch (Exception e) {
                info.addMessage(fieldMapping.getName(), 0,
                        "Child node field '"+fieldMapping.getField().getName()+"' could not be retreived.", e);
                continue;
            }
            if (val==null) {
                if (fieldMapping.isUseRequired()) {
                    info.addMessage(fieldMapping.getName(), 0,
                            "Child node '"+fieldMapping.getName()+"' required.");
                }
            } else if (XsdHelper.getSimpleType(fieldMapping.getBaseClass())!=null
                    || schemaElt.getSchema().getMethod().isEnumeration(fieldMapping.getBaseClass())) {
                // A simple-type or enumeration value is written as text: there is no object to check.
            } else {
                // Occurrence bounds are checked only for array fields, and at most one of the two
                // messages is added. With minOccurs 1 and an empty array the message says "expects
                // at least 1". The length counts null entries.
                if (fieldMapping.getField().getType().isArray()) {
                    int len = Array.getLength(val);
                    if (len<fieldMapping.getMinOccurs()) {
                        info.addMessage(fieldMapping.getName(), 0,
                                "Child node '"+fieldMapping.getName()+"' expects at least "+fieldMapping.getMinOccurs()+" children.");
                    } else if (len>fieldMapping.getMaxOccurs()) {
                        info.addMessage(fieldMapping.getName(), 0,
                                "Child node '"+fieldMapping.getName()+"' expects at most "+fieldMapping.getMaxOccurs()+" children.");
                    }

                    // Null entries are skipped. Every other entry gets an ObjInfo whose parent is
                    // this object's info and is checked depth-first before the next entry.
                    for (int j=0; j<len; j++) {
                        Object v = Array.get(val, j);
                        if (v!=null) {
                            ObjInfo childInfo = new ObjInfo(info, v);
                            addInfo(childInfo);
                            glueAndCheckObj(childInfo);
                        }
                    }
                } else {
                    ObjInfo childInfo = new ObjInfo(info, val);
                    addInfo(childInfo);
                    glueAndCheckObj(childInfo);
                }
            }
        }

        // Check collected nodes
        FieldMapping[] collectedMappings = mappings.getMappings(FieldMapping.COLLECTED_NODE);
        // Collected nodes follow the same rules as child nodes, except that there is no
        // simple-type or enumeration branch: every non-null value is walked as a schema object.
        for (int i=0; i<collectedMappings.length; i++) {
            FieldMapping fieldMapping = collectedMappings[i];
            fieldMapping.getField().setAccessible(true);
            Object val = null;
            try {
                val = fieldMapping.getField().get(obj);
            } catch (Exception e) {
                info.addMessage(fieldMapping.getName(), 0,
                        "Collected node '"+fieldMapping.getField().getName()+"' could not be retreived.", e);
                continue;
            }
            if (val==null) {
                if (fieldMapping.isUseRequired()) {
                    info.addMessage(fieldMapping.getName(), 0,
                            "Collected node '"+fieldMapping.getName()+"' required.");
                }
            } else {
                if (fieldMapping.getField().getType().isArray()) {
                    int len = Array.getLength(val);
                    if (len<fieldMapping.getMinOccurs()) {
                        info.addMessage(fieldMapping.getName(), 0,
                                "Collected node '"+fieldMapping.getName()+"' expects at least "+fieldMapping.getMinOccurs()+" children.");
                    } else if (len>fieldMapping.getMaxOccurs()) {
                        info.addMessage(fieldMapping.getName(), 0,
                                "Collected node '"+fieldMapping.getName()+"' expects at most "+fieldMapping.getMaxOccurs()+" children.");
                    }
                    for (int j=0; j<len; j++) {
                        Object v = Array.get(val, j);
                        if (v!=null) {
                            ObjInfo childInfo = new ObjInfo(info, v);
                            addInfo(childInfo);
                            glueAndCheckObj(childInfo);
                        }
                    }
                } else {
                    ObjInfo childInfo = new ObjInfo(info, val);
                    addInfo(childInfo);
                    glueAndCheckObj(childInfo);
                }
            }
        }
    }
}
