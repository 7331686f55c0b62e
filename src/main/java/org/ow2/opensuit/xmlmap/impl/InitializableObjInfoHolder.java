package org.ow2.opensuit.xmlmap.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;

/**
 * Object info holder that is able to initialize the held objects implementing IInitializable.
 * Subclasses provide the instantiation of (nested) files.
 */
public abstract class InitializableObjInfoHolder extends ObjInfoHolder {
	
	/**
	 * Initialize all objects that must be initialized, by calling their initialize method.
	 * @param iContext
	 */
	protected void initializeAll(IInstantiationContext iContext) {
		// A fresh initializer per call. It queues every info already holding an IInitializable
		// object; objects added later are only queued through instantiate().
		InitializerImpl initializer = new InitializerImpl(this, iContext);
		initializer.initializeAll();
	}
	
	/**
	 * Instantiates the given file, on behalf of the given object info.
	 * @param fileUrl
	 * @param info
	 * @return
	 * @throws Exception
	 */
	protected abstract Object instantiateFile(URL fileUrl, ObjInfo info) throws Exception;
	
	/**
	 * Utility class to hold temporary data for initialization process.
	 */
	private class InitializerImpl {
		private IInstantiationContext context;
		private List<ObjInfo> toInitialize = new ArrayList<ObjInfo>();
		private List<ObjInfo> initializing = new ArrayList<ObjInfo>();
		
		public InitializerImpl(ObjInfoHolder objInfoHolder, IInstantiationContext iContext) {
			context = iContext;
			// Call internal method.
			addObjsToInitialize(0);
		}
		
		/**
		 * Method to call each time new objects are added and new objects are to be initialized.
		 * @param startIndex
		 */
		private void addObjsToInitialize(int startIndex) {
			List<ObjInfo> objInfos = getAllObjInfo();
			for (int i = startIndex; i < objInfos.size(); i++) {
				ObjInfo info = objInfos.get(i);
				if (info.getObject() != null && info.getObject() instanceof IInitializable) {
					toInitialize.add(info);
				}
			}
		}
		
		/**
		 * Launch a sequential initialization.
		 */
		public void initializeAll() {
			// Each doInitialize removes its info from the queue first, even if initialize throws,
			// so the loop always ends. Each object is initialized at most once, including those
			// reached recursively as dependencies.
			while (!toInitialize.isEmpty()) {
				ObjInfo info = toInitialize.get(0);
				doInitialize(info);
			}
		}
		
		/**
		 * Utility synchronous method.
		 * Note that if the object doesn't have an object info, 
		 * we always assume it's initialization has succeeded !
		 * This method also finds cyclic dependency :-)
		 * @param object
		 * @return
		 */
		private boolean doCouldInitialize(Object object) {
			if (object == null) {
				return false;
			}
			ObjInfo info = getInfoFromObj(object);
			if (info == null) {
				// Probably a basic type... As it has no associated object info, we consider as valid.
				return true;
			}
			// A queued dependency is initialized now, recursively, before its dependent goes on.
			// Either way the result is false when the object holds a message of severity 0 or 1,
			// such as one from a failed initialize.
			if (object instanceof IInitializable) {
				// initializing is the stack of nested initializations, so meeting an info already
				// on it means a cycle. The text reads like "A --> B --> A".
				if (initializing.contains(info)) {
					// In the middle of an initialization... Cycle !
					StringBuffer sb = new StringBuffer("Cyclic dependency found: ");
					for (int i = 0; i < initializing.size(); i++) {
						ObjInfo inf = initializing.get(i);
						sb.append(inf.getObject().getClass().getName());
						sb.append(" --> ");
					}
					sb.append(info.getObject().getClass().getName());
					throw new RuntimeException(sb.toString());
				} else if (toInitialize.contains(info)) {
					// So let's initialize this one.
					doInitialize(info);
				}
			}
			// Now, let's test validity of the model.
			return !info.hasMessages(1);
		}
		
		/**
		 * Do the initialization... and trap initialization errors !
		 * @param info
		 */
		private void doInitialize(ObjInfo info) {
			// Remove from to initialize.
			toInitialize.remove(info);
			// Add to current initializing stack.
			initializing.add(info);
			// Any Throwable is recorded as a severity 1 message instead of propagating, so the
			// other objects still get initialized. A cycle exception from a nested call lands here
			// too, on the object that asked for the dependency.
			try {
				// Actual initialization.
				((IInitializable)info.getObject()).initialize(new InitializationSupportImpl(info), context);
			} catch (Throwable t) {
				info.addMessage(null, 1, "Initialization error.", t);
			}
			// Remove from current initializing stack.
			initializing.remove(info);
		}

		/**
		 * Initialization support given to an object being initialized.
		 * Gives a simple access to instantiation.
		 */
		private class InitializationSupportImpl implements IInitializationSupport {
		
			private ObjInfo info;
			
			public InitializationSupportImpl(ObjInfo iInfo) {
				info = iInfo;
			}
			
			public void addValidationMessage(Object fromNode, String mappingName, int severity, String message) {
				addValidationMessage(fromNode, mappingName, severity, message, null);
			}

			public void addValidationMessage(Object fromNode, String mappingName, int severity, String message,
					Throwable error) {
				// Messages about other objects go to their own info, found by identity. They are
				// dropped if that object has no info.
				if (fromNode == info.getObject()) {
					info.addMessage(mappingName, severity, message, error);
				} else {
					ObjInfo info2 = getInfoFromObj(fromNode);
					if (info2 != null) {
						info2.addMessage(mappingName, severity, message, error);
					}
				}
			}

			/**
			 * Returns false for null or a failed dependency, and true for an object without an
			 * info.
			 */
			public boolean initialize(Object object) {
				return doCouldInitialize(object);
			}

			public Object instantiate(URL xmlFileUrl) throws Exception {
				// Nothing special except, as the Instantiation create new objects, Initialization has to be done too
				// for this new objects ! So, we use the holder for instantiation, but call back
				// our implementation for the initialization process.
				int nbObjsBefore = getAllObjInfo().size();
				// The finally also queues objects created before a failed instantiation. Starting
				// at nbObjsBefore works only because addInfo appends to the end of the list.
				try {
					return instantiateFile(xmlFileUrl, info);
				} finally {
					addObjsToInitialize(nbObjsBefore);
				}
			}
			
		}

	}
	
}
