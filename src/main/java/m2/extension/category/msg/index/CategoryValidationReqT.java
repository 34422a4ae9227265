/*
 * Carries a category validation request: the collection ID, category field and category value,
 * stored as strings in slots 0, 1 and 2 of a three-slot message.
 */
package m2.extension.category.msg.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

public class CategoryValidationReqT extends Message{
	
	public CategoryValidationReqT(){
		
	}
	public CategoryValidationReqT(String collectionID, String categoryField, String categoryValue){
		super(3);
		
		setString(0, collectionID);
		setString(1, categoryField);
		setString(2, categoryValue);
	}
	
	public String getCollectionID(){
		return getString(0);
	}
	
	public String getCategoryField(){
		return getString(1);
	}
	
	public String getCategoryValue(){
		return getString(2);
	}
	
	
	/**
	 * Returns an empty instance with no slots set.
	 */
	@Override
	public Transmitable getInstance() {
		return new CategoryValidationReqT();
	}	

}
