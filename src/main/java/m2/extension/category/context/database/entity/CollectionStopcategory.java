/*
 * Value object for a stop-category keyword of a whole collection, with creation and update dates.
 * It is set only by the constructor and read through getters. equals and hashCode both use all
 * four fields with null-safe checks, so equal instances always hash alike.
 */
package m2.extension.category.context.database.entity;

import java.io.Serializable;
import java.util.Date;

public class CollectionStopcategory implements Serializable {
	
	private static final long serialVersionUID = -6588423205219761769L;
	private String collectionID;
	private String keyword;
	private Date created;
	private Date updated;
	
	public CollectionStopcategory(String collectionID, String keyword, Date created, Date updated) {
		this.collectionID = collectionID;
		this.keyword = keyword;
		this.created = created;
		this.updated = updated;
	}
	
	/**
	 * @return the collectionID
	 */
	public String getCollectionID() {
		return collectionID;
	}


	/**
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}


	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}


	/**
	 * @return the updated
	 */
	public Date getUpdated() {
		return updated;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing exact classes keeps subclasses from ever matching a plain instance.
		if (o.getClass() != getClass()) return false;
		
		CollectionStopcategory castedObj = (CollectionStopcategory) o;
		
		if ((collectionID == null ? castedObj.collectionID == null : collectionID.equals(castedObj.collectionID)) &&
				(keyword == null ? castedObj.keyword == null : keyword.equals(castedObj.keyword)) &&
				(created == null ? castedObj.created == null : created.equals(castedObj.created)) &&
				(updated == null ? castedObj.updated == null : updated.equals(castedObj.updated))) {
			return true;
		}
		
		return false;
	}	
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[CollectionStopword:");
		buffer.append(" collectionID: ");
		buffer.append(collectionID);
		buffer.append(" keyword: ");
		buffer.append(keyword);
		buffer.append(" created: ");
		buffer.append(created);
		buffer.append(" updated: ");
		buffer.append(updated);
		
		buffer.append("]");
		
		return buffer.toString();
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		// Starts from the same seed constant as CategoryRecommend, then folds in each field
		// multiplied by 31; a null field adds 0.
		hashCode = 31 * hashCode - 763446889;
		hashCode = 31 * hashCode + (collectionID == null ? 0 : collectionID.hashCode());
		hashCode = 31 * hashCode + (keyword == null ? 0 : keyword.hashCode());
		hashCode = 31 * hashCode + (created == null ? 0 : created.hashCode());
		hashCode = 31 * hashCode + (updated == null ? 0 : updated.hashCode());
		
		return hashCode;
	}
}
