/*
 * Carries a feature-list request as four slots: collection ID and category ID as strings in 0 and
 * 1, then the start offset and page length as ints in 2 and 3.
 */
package m2.extension.category.msg.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class FeatureListReqT extends Message {

	public FeatureListReqT() {
	}

	/**
	 * @param collectionID
	 */
	public FeatureListReqT(String collectionID, String categoryID, int start, int length) {
		super(4);

		setString(0, collectionID);
		setString(1, categoryID);
		setInt(2, start);
		setInt(3, length);
	}

	public String getCollectionID() {
		return getString(0);
	}

	public String getCategoryID() {
		return getString(1);
	}

	public int getStart() {
		return getInt(2);
	}

	public int getLength() {
		return getInt(3);
	}


	
	@Override
	public Transmitable getInstance() {
		return new FeatureListReqT();
	}

}
