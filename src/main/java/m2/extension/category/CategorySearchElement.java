/*
 * Holds per-category scoring values. compareTo orders by pr descending, so pr 0.7 sorts before
 * 0.3, and equal pr values compare as 0.
 */
package m2.extension.category;

public class CategorySearchElement implements Comparable<CategorySearchElement> {
	public String categoryID;
	public 	float prck = 0f ;
	public int nc = 0;
	public int tck = 0;
	public float pr = 0f ;
	public int cdf = 0;
	float zprtc = 0f;
	float prtc = 0f;
	
	public int compareTo(CategorySearchElement o) {
		if (this.pr < o.pr)
			return 1;
		else if (this.pr > o.pr)
			return -1;
		else
			return 0;
	}
	
	@Override
	public String toString() {
		return "CategorySearchElement [categoryID=" + categoryID + ", prck="
				+ prck + ", nc=" + nc + ", tck=" + tck + ", pr=" + pr
				+ ", cdf=" + cdf + ", zprtc=" + zprtc + ", prtc=" + prtc + "]";
	}
	
	
}
