/*
 * Value object for a stop-category keyword tied to a collection and a field, with creation and
 * update dates. It is filled once by the constructor and only read through getters, since no
 * setters exist. equals and hashCode use all five fields with null-safe checks. Two instances
 * match only when each field is equal or both are null.
 */
package m2.extension.category.context.database.entity;

import java.io.Serializable;
import java.util.Date;

public class CollectionFieldStopcategory implements Serializable {

	private static final long serialVersionUID = -6812054120522077051L;
	private String collectionID;
	private String keyword;
	private Date created;
	private Date updated;
	private String field;
	
	
	/**
	 * The field value comes last, after the two dates, so callers must pass arguments in this
	 * order.
	 */
	public CollectionFieldStopcategory(String collectionID, String keyword, Date created, Date updated, String field) {
		this.collectionID = collectionID;
		this.keyword = keyword;
		this.created = created;
		this.updated = updated;
		this.field = field;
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
	
	/**
	 * @return the field
	 */
	public String getField() {
		return field;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// The exact class check means a subclass instance never equals a plain one, even with the
		// same values.
		if (o.getClass() != getClass()) return false;
		
		CollectionFieldStopcategory castedObj = (CollectionFieldStopcategory) o;
		
		if ((collectionID == null ? castedObj.collectionID == null : collectionID.equals(castedObj.collectionID)) &&
				(keyword == null ? castedObj.keyword == null : keyword.equals(castedObj.keyword)) &&
				(created == null ? castedObj.created == null : created.equals(castedObj.created)) &&
				(updated == null ? castedObj.updated == null : updated.equals(castedObj.updated)) &&
				(field == null ? castedObj.field == null : field.equals(castedObj.field))) {
			return true;
		}
		
		return false;
	}	
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		// This label is the same one CollectionStopcategory prints, so log text alone does not
		// tell the two types apart.
		buffer.append("[CollectionStopword:");
		buffer.append(" collectionID: ");
		buffer.append(collectionID);
		buffer.append(" keyword: ");
		buffer.append(keyword);
		buffer.append(" created: ");
		buffer.append(created);
		buffer.append(" updated: ");
		buffer.append(updated);
		buffer.append(" field: ");
		buffer.append(field);
		
		buffer.append("]");
		
		return buffer.toString();
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		// A fixed seed is mixed in first, then each field in the order equals compares them; a
		// null field adds 0.
		hashCode = 31 * hashCode + 587011163;
		hashCode = 31 * hashCode + (collectionID == null ? 0 : collectionID.hashCode());
		hashCode = 31 * hashCode + (keyword == null ? 0 : keyword.hashCode());
		hashCode = 31 * hashCode + (created == null ? 0 : created.hashCode());
		hashCode = 31 * hashCode + (updated == null ? 0 : updated.hashCode());
		hashCode = 31 * hashCode + (field == null ? 0 : field.hashCode());
		
		return hashCode;
	}	
}
