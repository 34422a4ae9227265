/*
 * Carries a category-list request as a five-slot message: collection ID, index ID and keyword as
 * strings in slots 0 to 2, then result size and option as ints in slots 3 and 4.
 */
package m2.extension.category.msg.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class CategoryListReqT extends Message {

	public CategoryListReqT() {
	}

	public CategoryListReqT(String collectionID, String indexID, String keyword, int resultSize, int option) {
		super(5);

		setString(0, collectionID);
		setString(1, indexID);
		setString(2, keyword);
		setInt(3, resultSize);
		setInt(4, option);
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
	public int getResultSize() {
		return getInt(3);
	}
	public int getOption() {
		return getInt(4);
	}

	/**
	 * Returns a new instance with no slots set, not a copy of this request.
	 */
	@Override
	public Transmitable getInstance() {
		return new CategoryListReqT();
	}
}
