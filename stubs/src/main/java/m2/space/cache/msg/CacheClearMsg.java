/*
 * Stand-in for the host's m2.space.cache.msg.CacheClearMsg: clears the search result cache of
 * collections. The stand-in server keeps no cache, so it only says so on the server's output.
 */
package m2.space.cache.msg;

import java.util.Arrays;

public class CacheClearMsg {

	public static void sendClear(String collection) {
		sendClear(new String[] { collection });
	}

	public static void sendClear(String[] collections) {
		System.out.println("Cache cleared : " + Arrays.toString(collections));
	}
}
