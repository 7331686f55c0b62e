package org.ow2.opensuit.xmlmap.impl;

/**
 * Exception to send when the actual implementation cannot deal with a mapping.
 * This is a runtime exception, only thrown when the model is used and the
 * mapping invoked the unsupported handling.
 * 
 */
public class UnsupportedMapping extends RuntimeException {

	/**
	 * Version ID.
	 */
	private static final long serialVersionUID = 373518456377061714L;

    /**
     * Constructor with a simple message. 
     * @param message the full message (nothing is added to it except possibly the exception stack trace in exceptions contructors).
     */
	public UnsupportedMapping(String message) {
		super(message);
	}
    /**
     * Constructor.
     */
    public UnsupportedMapping() {
        // No message and no cause; getMessage() returns null.
        super();
    }
    /**
     * Constructor with a simple message and a sub exception. 
     * @param message the full message (nothing is added to it except possibly the exception stack trace in exceptions contructors).
     */
    public UnsupportedMapping(String message, Throwable t) {
        super(message, t);
    }
    /**
     * Exception with a cause. 
     * @param t initial exception (wrapped)
     */
    public UnsupportedMapping(Throwable t) {
        // The message becomes the cause's toString(), or null when the cause is null, as
        // RuntimeException(Throwable) does.
        super(t);
    }
    
}
