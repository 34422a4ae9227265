/*
 * Pairs a category ID string with a float probability. CategoryResultModifier reads both public
 * fields directly.
 */
package m2.extension.category;

public class CategoryResult {
	public String catID;
	public float prob;
	
	public CategoryResult(String catID, float prob) {
		this.catID=catID;
		this.prob=prob;
	}

	public String getCatID() {
		return this.catID;
	}

	public void setCatID(String catID) {
		this.catID = catID;
	}

	public float getProb() {
		return this.prob;
	}

	public void setProb(float prob) {
		this.prob = prob;
	}



}
