/*
 * Stand-in for the host's checked exception aiur.nexus.common.NxException: where it was thrown, a title and a message.
 */
package aiur.nexus.common;

public class NxException extends Exception {
	private static final long serialVersionUID = 1L;

	public NxException(String where, String title, String msg) {
		super(where + " " + title + " : " + msg);
	}

	public NxException(String where, String title, String msg, Throwable cause) {
		super(where + " " + title + " : " + msg, cause);
	}
}
