package org.ow2.opensuit.xmlmap.interfaces;

/**
 * An object of the model that must be initialized once the model is loaded.
 */
public interface IInitializable {
	/**
	 * Initializes this object.
	 * @param iSupport gives access to dependencies, messages and nested files
	 * @param iContext the caller's context
	 */
	void initialize(IInitializationSupport iSupport, IInstantiationContext iContext);
}
