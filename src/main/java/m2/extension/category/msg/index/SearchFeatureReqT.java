/*
 * Request body for a category feature search, holding the collection ID, category field and search
 * term in slots 0, 1 and 2. getInstance returns an empty instance of the same type.
 */
package m2.extension.category.msg.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class SearchFeatureReqT extends Message {
	public SearchFeatureReqT(){
		
	}
	
	public SearchFeatureReqT(String collectionID, String categoryField, String searchTerm) {
		super(3);
		this.setString(0, collectionID);
		this.setString(1, categoryField);
		this.setString(2, searchTerm);
		
	}
	
	public String getCollectionID() {
		return this.getString(0);
	}
	
	public String getCategoryField() {
		return this.getString(1);
	}
	
	public String getSearchTerm() {
		return this.getString(2);
	}
	
	
	@Override
	public Transmitable getInstance() {
		return new SearchFeatureReqT();
	}
}
