package org.ow2.opensuit.xmlmap.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The field mappings of a class, in field order, superclass fields first.
 */
public class ElementMapping {

	private List<FieldMapping> mappings;

	public ElementMapping(List<FieldMapping> iMappings) {
		mappings = iMappings;
	}

	/**
	 * Returns the mappings whose kind is in the given mask, in field order.
	 * @param iMask a combination of the FieldMapping kinds
	 */
	public FieldMapping[] getMappings(int iMask) {
		List<FieldMapping> ret = new ArrayList<FieldMapping>();
		for (FieldMapping mapping : mappings) {
			if ((mapping.getKind() & iMask) != 0) {
				ret.add(mapping);
			}
		}
		return ret.toArray(new FieldMapping[ret.size()]);
	}

	/**
	 * Returns the first mapping of a kind in the mask with the given name, or null.
	 */
	public FieldMapping getMapping(int iMask, String iName) {
		for (FieldMapping mapping : getMappings(iMask)) {
			if (mapping.getName().equals(iName)) {
				return mapping;
			}
		}
		return null;
	}
}
