/*
 * Stand-in for the host's aiur.forge.util.M2SEnv: the server home, the system property m2.home or
 * else the current folder.
 */
package aiur.forge.util;

public class M2SEnv {

	public static String getHome() {
		return System.getProperty("m2.home", System.getProperty("user.dir"));
	}
}
