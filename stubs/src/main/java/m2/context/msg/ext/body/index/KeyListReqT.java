/*
 * Stand-in for the host's m2.context.msg.ext.body.index.KeyListReqT: asks for the keys of an index
 * from a keyword on (collection, index, keyword, start, length).
 */
package m2.context.msg.ext.body.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class KeyListReqT extends Message {
	private static final long serialVersionUID = 1L;

	public KeyListReqT() {
	}

	public KeyListReqT(String collectionID, String indexID, String keyword, int start, int length) {
		super(5);
		setString(0, collectionID);
		setString(1, indexID);
		setString(2, keyword);
		setInt(3, start);
		setInt(4, length);
	}

	public String getCollectionID() {
		return getString(0);
	}

	public String getIndexID() {
		return getString(1);
	}

	public String getKeyword() {
		return getString(2);
	}

	public int getStart() {
		return getInt(3);
	}

	public int getLength() {
		return getInt(4);
	}

	public Transmitable getInstance() {
		return new KeyListReqT();
	}
}
