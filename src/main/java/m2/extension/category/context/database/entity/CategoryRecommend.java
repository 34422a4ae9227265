/*
 * Holds one stored recommendation row for a collection and field: a comma-separated keyword list,
 * a count of matched keywords, a recommendation text and two dates. Instance helpers derive a
 * match percentage, a sorted keyword set and a map from each keyword to the others. The static
 * makeDicEntry folds many rows into one dictionary keyed by keyword. equals compares all seven
 * fields.
 */
package m2.extension.category.context.database.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CategoryRecommend implements Serializable {
	
	private static final long serialVersionUID = -6588423205219761769L;
	private String collectionID;
	private String fieldID;
	private String keywordList;
	private int matchProb;
	private String recommendList;
	private Date created;
	private Date updated;

	public CategoryRecommend(String collectionID, String fieldID, String keywordList, int matchProb, String recommendList, Date created, Date updated) {
		
		this.collectionID = collectionID;
		this.fieldID = fieldID;
		this.keywordList = keywordList;
		this.matchProb = matchProb;
		this.recommendList = recommendList;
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
	 * @return the fieldID
	 */
	public String getFieldID() {
		return fieldID;
	}


	/**
	 * @return the keywordList
	 */
	public String getKeywordList() {
		return keywordList;
	}


	/**
	 * @return the matchProb
	 */
	public int getMatchProb() {
		return matchProb;
	}


	/**
	 * @return the recommendList
	 */
	public String getRecommendList() {
		return recommendList;
	}


	/**
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}


	/**
	 * @return the updated
	 */
	public Date getUpdated() {
		return updated;
	}
	
	public String getMatchProbPercent() {
		
		// The comma count sets the divisor; an empty list still splits into one element.
		int keywordSize = keywordList.split(",").length;
		
		double section = 100d / keywordSize;
		double prob = 0;
		
		// A single keyword always gives "100%", whatever matchProb holds.
		if (keywordSize == 1) {
			return "100%";
		}
		
		// Adds one equal share per matched keyword; e.g. "a,b,c" with matchProb 2 adds 33.33...
		// twice, about 66.67.
		for (int i=0; i< matchProb; i++) {
			prob += section;
		}
		
		// Scaling by 100, rounding and dividing keeps two decimals, so the example gives "66.67%";
		// a matchProb above the keyword count yields more than 100%.
		return Math.round(prob * 100) / 100d + "%";
	}
	
	
	/**
	 * Reads the argument, not the field; the TreeSet sorts the keywords and drops exact
	 * duplicates.
	 */
	public Set<String> getKeywordSet(String keywordList) {
		
		Set<String> kset = new TreeSet<String>();
		String[] keywords = keywordList.split(",");
		for (String k : keywords) {
			kset.add(k);
			
		}
		
		return kset;
	}

	/**
	 * Maps each keyword to the others joined by commas in their original order; e.g. "a,b,c" gives
	 * a to "b,c", b to "a,c" and c to "a,b". A sole keyword maps to "".
	 */
	public Map<String, String> getKeywordRotate(String keywordList) {
		String[] keywords = keywordList.split(",");
		Map<String, String> rmap = new HashMap<String, String>();
		
		for (int i=0; i < keywords.length; i++) {
			String head = keywords[i];
			String tail = "";
			String delimiter = "";
			for (int j=0; j < keywords.length; j++) {
				// The case-insensitive test keeps the head and any repeat of it out of the tail; a
				// repeated head overwrites its earlier map entry.
				if (!keywords[i].equalsIgnoreCase(keywords[j])) {
					tail += delimiter + keywords[j];
					delimiter = ",";
				}
			}
			rmap.put(head, tail);
		}
		
		return rmap;
	}

	/**
	 * 형식
	 * map.put(key, value)
	 * key : token 단어
	 * value : prob&=rlist
	 */
	public static Map<String, String> makeDicEntry(List<CategoryRecommend> list) {
		Map<String, String> entryMap = new HashMap<String, String>();
		for (CategoryRecommend cr : list) {
			String[] keywords = cr.getKeywordList().split(",");
			String value = cr.getMatchProb() + "&=" + cr.getRecommendList();
			
			for (String key : keywords) {
				if ( entryMap.containsKey(key) ) {
					// Rows sharing a keyword are chained with "&="; e.g. rows (2, "r1") and (3,
					// "r2") that both list "x" give "2&=r1&=3&=r2".
					entryMap.put(key, entryMap.get(key) + "&=" + value);
				} else {
					entryMap.put(key, value);
				}
			}
		}
		
		return entryMap;
	}
	
	public void setRecommendList(String recommendList) {
		this.recommendList = recommendList;
	}


	public String[] splitRecommendList() {
		if (recommendList != null) {
			
			// Splits on newline characters; when no list is set the result is null, not an empty
			// array.
			return recommendList.split(Character.toString('\n'));
		}
		return null;
	}	
	
	public String[] splitKeywordList() {
		if (keywordList != null) {
			
			return keywordList.split(Character.toString('\n'));
		}
		return null;
	}
	
	public char[] parseRecommendList() {
		if (recommendList != null) {
			// Unlike the split methods, a null field yields an empty array here.
			return recommendList.toCharArray();
		}
		
		return new char[0];
	}


	public char[] parseKeywordList() {
		if (keywordList != null) {
			return keywordList.toCharArray();
		}
		
		return new char[0];
	}
	
	public void setKeywordList(String keywordList) {
		this.keywordList = keywordList;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (o.getClass() != getClass()) return false;
		
		CategoryRecommend castedObj = (CategoryRecommend) o;
		
		if ((collectionID == null ? castedObj.collectionID == null : collectionID.equals(castedObj.collectionID)) &&
				(fieldID == null ? castedObj.fieldID == null : fieldID.equals(castedObj.fieldID)) &&
				(keywordList == null ? castedObj.keywordList == null : keywordList.equals(castedObj.keywordList)) &&
				matchProb == castedObj.matchProb &&
				(recommendList == null ? castedObj.recommendList == null : recommendList.equals(castedObj.recommendList)) &&
				(created == null ? castedObj.created == null : created.equals(castedObj.created)) &&
				(updated == null ? castedObj.updated == null : updated.equals(castedObj.updated))) {
			return true;
		}
		
		return false;
	}	
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[CollectionRecommendCat:");
		buffer.append(" collectionID: ");
		buffer.append(collectionID);
		buffer.append(" fieldID: ");
		buffer.append(fieldID);
		buffer.append(" keyword: ");
		buffer.append(keywordList);
		buffer.append(" matchProb: ");
		buffer.append(matchProb);
		buffer.append(" recommendList: ");
		buffer.append(recommendList);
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
		// matchProb is not mixed into the hash, so rows that differ only in it share a hash code,
		// while equals still tells them apart.
		hashCode = 31 * hashCode - 763446889;
		hashCode = 31 * hashCode + (collectionID == null ? 0 : collectionID.hashCode());
		hashCode = 31 * hashCode + (fieldID == null ? 0 : fieldID.hashCode());
		hashCode = 31 * hashCode + (keywordList == null ? 0 : keywordList.hashCode());
		hashCode = 31 * hashCode + (recommendList == null ? 0 : recommendList.hashCode());
		hashCode = 31 * hashCode + (created == null ? 0 : created.hashCode());
		hashCode = 31 * hashCode + (updated == null ? 0 : updated.hashCode());
		
		return hashCode;
	}	
	
}
