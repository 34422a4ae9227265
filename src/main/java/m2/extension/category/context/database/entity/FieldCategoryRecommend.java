/*
 * Holds one recommended-category row for a collection, field ID and keyword, with an
 * underscore-separated category list, two dates and a separate field value. The list can be
 * replaced through setRecommendCatList. It can be read raw, split into an array, or as a character
 * array with tabs in place of underscores. equals and hashCode cover all seven fields.
 */
package m2.extension.category.context.database.entity;

import java.io.Serializable;
import java.util.Date;

public class FieldCategoryRecommend implements Serializable {
	
	private static final long serialVersionUID = -6588423205219761769L;
	private String collectionID;
	private String fieldID;
	private String keyword;
	private String recommendCatList;
	private Date created;
	private Date updated;
	private String field;

	/**
	 * The recommendList argument is stored in recommendCatList, which getRecommendList returns.
	 */
	public FieldCategoryRecommend(String collectionID, String fieldID, String keyword, String recommendList, Date created, Date updated, String field) {
		this.collectionID = collectionID;
		this.fieldID = fieldID;
		this.keyword = keyword;
		this.recommendCatList = recommendList;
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
	 * @return the fieldID
	 */
	public String getFieldID() {
		return fieldID;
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
	 * @return the recommendCategoryList
	 */
	public String getRecommendList() {
		return recommendCatList;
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

	
	/**
	 * Splits on "_"; e.g. "c1_c2" gives {"c1", "c2"}. String.split drops trailing empty parts, so
	 * "c1_" gives {"c1"}. The result is null when no list is set.
	 */
	public String[] splitRecommendCatList() {
		if (recommendCatList == null) {
			return null;
		}
		
		return recommendCatList.split("_");
	}
	
	
	public char[] parseRecommendCatList() {
		if (recommendCatList == null) {
			// Unlike splitRecommendCatList, a null list yields an empty array rather than null.
			return new char[0];
		}
		
		// toCharArray returns a fresh array, so swapping underscores for tabs leaves the stored
		// string unchanged; e.g. "c1_c2" becomes c1, tab, c2.
		char[] recommends = recommendCatList.toCharArray();
		
		for (int i=0; i < recommends.length; i++) {
			if (recommends[i] == '_') {
				recommends[i] = '\t';
			}
		}

		return recommends;
	}
	
	public void setRecommendCatList(String recommendCatList) {
		this.recommendCatList = recommendCatList;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// The exact class check keeps subclass instances from matching.
		if (o.getClass() != getClass()) return false;
		
		FieldCategoryRecommend castedObj = (FieldCategoryRecommend) o;
		
		if ((collectionID == null ? castedObj.collectionID == null : collectionID.equals(castedObj.collectionID)) &&
				(fieldID == null ? castedObj.fieldID == null : fieldID.equals(castedObj.fieldID)) &&
				(keyword == null ? castedObj.keyword == null : keyword.equals(castedObj.keyword)) &&
				(recommendCatList == null ? castedObj.recommendCatList == null : recommendCatList.equals(castedObj.recommendCatList)) &&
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
		
		// This label is the same one CategoryRecommend prints, so log text alone does not show
		// which type produced it.
		buffer.append("[CollectionRecommendCat:");
		buffer.append(" collectionID: ");
		buffer.append(collectionID);
		buffer.append(" fieldID: ");
		buffer.append(fieldID);
		buffer.append(" keyword: ");
		buffer.append(keyword);
		buffer.append(" recommendList: ");
		buffer.append(recommendCatList);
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
		// A fixed seed comes first, then all seven fields in the order equals checks them, each
		// multiplied by 31; a null field adds 0.
		hashCode = 31 * hashCode - 763446889;
		hashCode = 31 * hashCode + (collectionID == null ? 0 : collectionID.hashCode());
		hashCode = 31 * hashCode + (fieldID == null ? 0 : fieldID.hashCode());
		hashCode = 31 * hashCode + (keyword == null ? 0 : keyword.hashCode());
		hashCode = 31 * hashCode + (recommendCatList == null ? 0 : recommendCatList.hashCode());
		hashCode = 31 * hashCode + (created == null ? 0 : created.hashCode());
		hashCode = 31 * hashCode + (updated == null ? 0 : updated.hashCode());
		hashCode = 31 * hashCode + (field == null ? 0 : field.hashCode());
		
		return hashCode;
	}	
	
}
