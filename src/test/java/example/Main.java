package example;

import java.io.File;
import java.io.PrintWriter;

import org.ow2.opensuit.xmlmap.XmlInstantiator;
import org.ow2.opensuit.xmlmap.XmlSerializer;

/**
 * Loads the XML file named by the argument, prints its messages and writes the model back as XML
 * to standard output.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		XmlInstantiator model = XmlInstantiator.instantiate(new File(args[0]).toURI().toURL(), null);
		model.dumpMessages(5, new PrintWriter(System.out));
		XmlSerializer.serialize(model.getSchemas(), model.getRoot(), System.out);
		System.out.println();
	}
}
