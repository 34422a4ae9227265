/*
 * Stand-in for the host's m2.context.msg.ext.body.indexdb.IndexBuildAllT: which collection to
 * index, and who asked.
 */
package m2.context.msg.ext.body.indexdb;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class IndexBuildAllT extends Message {
	private static final long serialVersionUID = 1L;

	public IndexBuildAllT() {
	}

	public IndexBuildAllT(String collectionID, String executor) {
		super(2);
		setString(0, collectionID);
		setString(1, executor);
	}

	public String getCollectionID() {
		return getString(0);
	}

	public Transmitable getInstance() {
		return new IndexBuildAllT();
	}
}
