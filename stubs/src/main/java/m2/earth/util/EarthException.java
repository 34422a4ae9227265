/*
 * Stand-in for the host's checked exception m2.earth.util.EarthException: where it was thrown, a title and a message.
 */
package m2.earth.util;

public class EarthException extends Exception {
	private static final long serialVersionUID = 1L;

	public EarthException(String where, String title, String msg) {
		super(where + " " + title + " : " + msg);
	}

	public EarthException(String where, String title, String msg, Throwable cause) {
		super(where + " " + title + " : " + msg, cause);
	}

	public EarthException(Throwable cause) {
		super(cause);
	}
}
