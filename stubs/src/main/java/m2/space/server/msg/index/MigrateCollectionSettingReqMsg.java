/*
 * Stand-in for the host's m2.space.server.msg.index.MigrateCollectionSettingReqMsg: tells the
 * servers to take up a collection's changed setting. The stand-in's servers read settings where
 * they keep them, so it only says so.
 */
package m2.space.server.msg.index;

public class MigrateCollectionSettingReqMsg {

	public static void sendClear(String collection) {
		System.out.println("Collection setting migrated : " + collection);
	}
}
