/*
 * Stand-in for the host's checked exception m2.context.common.ContextException: where it was thrown, a title and a message.
 */
package m2.context.common;

public class ContextException extends Exception {
	private static final long serialVersionUID = 1L;

	public ContextException(String where, String title, String msg) {
		super(where + " " + title + " : " + msg);
	}

	public ContextException(String where, String title, String msg, Throwable cause) {
		super(where + " " + title + " : " + msg, cause);
	}
}
