/*
 * Unchecked exception for failed operations, so callers need not declare it, with message, cause,
 * and message-plus-cause constructors.
 */
package org.apache.zk.leaderelection;

/**
 * Operation failed exception : Runtime exception
 * 
 * 
 */
public class OperationFailedException extends RuntimeException {
	private static final long serialVersionUID = -7459923201360425817L;

	public OperationFailedException(String msg) {
		super(msg);
	}

	public OperationFailedException(Throwable e) {
		super(e);
	}

	public OperationFailedException(String msg, Throwable e) {
		super(msg, e);
	}
}
