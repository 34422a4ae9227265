package m2.extension.category.msg.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

/**
 * Slots: 0 term, 1 xq (its float bits in a long), 2 df.
 */
public class SearchFeatureResT extends Message {
	public SearchFeatureResT(){
		
	}
	
	public SearchFeatureResT(String term, float xq, int df) {
		super(3);
		this.setString(0, term);
		this.setLong(1, Float.floatToIntBits(xq));
		this.setInt(2, df);
	}
	
	public String getTerm() {
		return this.getString(0);
	}
	
	/**
	 * Reads the float whose bits slot 1 holds, so 4.5f round-trips as 4.5.
	 */
	public float getXq() {
		return Float.intBitsToFloat((int) this.getLong(1));
	}
	
	public int getDf() {
		return this.getInt(2);
	}
	
	@Override
	public Transmitable getInstance() {
		return new SearchFeatureResT();
	}
	
	/**
	 * Standalone check with a null term that prints what each getter returns.
	 */
	public static void main(String []args) {
		String term = null;
		float xq = 4f;
		int df = 10;
		
		SearchFeatureResT test = new SearchFeatureResT(term, xq, df);
		System.out.println("Term : " + test.getTerm());
		System.out.println("Xq : " + test.getXq());
		System.out.println("Df : " + test.getDf());
	}
}
