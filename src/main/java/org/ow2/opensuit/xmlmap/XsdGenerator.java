/*
 * Command-line tool that generates an XSD file from Java classes. Its arguments are the output XSD
 * path, the Java package, and then any number of pairs made of an imported XSD path and its
 * package. Each file is declared as a schema in one SchemasManager, with a prefix taken from the
 * file name. The main schema is then built from the class path and its XSD is written into a new
 * DOM document that is saved to the output file. Any exception is printed, and the program exits
 * with status 1.
 */
package org.ow2.opensuit.xmlmap;

import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ow2.opensuit.xmlmap.schema.ISchema;
import org.ow2.opensuit.xmlmap.schema.SchemasManager;
import org.ow2.opensuit.xmlmap.utils.XmlHelper;
import org.w3c.dom.Document;

/**
 * Launcher able to generate XSD schemas from tagged java classes packages.
 *
 */
public class XsdGenerator {

    /**
     * The main method: reads parameters from the command-line (prints the usage if
     * too few are given).
     * @param args the arguments.
     */
    public static void main(String[] args) {
        if (args.length<2) {
            System.out.println("usage: " + "GenXSD" + " [output_xsd_file] [java_package] ( [import_xsd_file] [import_package] )*");
            return;
        }

        String xsdFile = args[0];
        String javaPackage = args[1];
        try {
            System.out.println("Generate XSD schema from code");
            System.out.println("-----------------------------");
            System.out.println("  - output file           : "+xsdFile);
            System.out.println("  - root code package     : "+javaPackage);

            SchemasManager schemas = new SchemasManager();

            // The main schema is declared before the imports, and only it is built and generated.
            ISchema mainSchema = schemas.declareSchema(getPrefix(xsdFile), xsdFile, javaPackage);
            // Arguments after the first two are read two at a time. An unpaired trailing argument
            // makes args[i+1] throw, which the catch below reports with exit status 1.
            for (int i=2; i<args.length; i+=2) {
                String importXsd = args[i];
                String importPrefix = getPrefix(importXsd);
                String importPack = args[i+1];
                System.out.println("  --> import file : "+importXsd+", prefix : "+importPrefix+", Java package: "+importPack);
                schemas.declareSchema(importPrefix, importXsd, importPack);
            }
            System.out.println("");

            // Build datas model
            mainSchema.buildFromClassPath();

            // Generate XSDs
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document xmlDoc = docBuilder.newDocument();
            mainSchema.generateXSD(xmlDoc);
            XmlHelper.serializeXml(xmlDoc, new FileOutputStream(xsdFile));

            // End
            System.out.println("... Done.");
        } catch (Exception e) {
            // Any failure is printed, and the program exits with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Keeps the text after the last '/' and before the first '.'. For "schemas/core.v2.xsd" this
     * gives "core.v2.xsd" and then "core". Only '/' counts as a separator.
     */
    private static String getPrefix(String iXsdFile) {
        String prefix = iXsdFile;
        int idx = prefix.lastIndexOf('/');
        if (idx>=0) {
            prefix = prefix.substring(idx+1);
        }
        idx = prefix.indexOf('.');
        if (idx>=0) {
            prefix = prefix.substring(0, idx);
        }
        return prefix;
    }
}
