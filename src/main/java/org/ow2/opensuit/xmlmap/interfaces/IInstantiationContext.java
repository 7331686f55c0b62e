package org.ow2.opensuit.xmlmap.interfaces;

/**
 * The caller's own context, handed through to every initialize call.
 */
public interface IInstantiationContext {
}
