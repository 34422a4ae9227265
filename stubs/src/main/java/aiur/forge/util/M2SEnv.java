/*
 * Stand-in for the host's aiur.forge.util.M2SEnv: the server home, the system property m2.home or
 * else the current folder, and the server's environment flags.
 */
package aiur.forge.util;

public class M2SEnv {
	/** The server keeps its statuses in its database. */
	public static boolean USE_DB = true;
	public static final boolean IS_WINDOWS = System.getProperty("os.name").startsWith("Windows");

	public static String getHome() {
		return System.getProperty("m2.home", System.getProperty("user.dir"));
	}
}
