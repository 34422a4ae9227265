/*
 * Packs one page of feature data into four slots: terms as strings, xq values as longs, df values
 * as ints, and the whole set's size as an int. The getters unpack each array back into a plain
 * Java array. main builds a two-term sample and prints it.
 */
package m2.extension.category.msg.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.IntegerT;
import aiur.stargate.msg.type.LongT;
import aiur.stargate.msg.type.StringT;

public class FeatureListResT extends Message {

	public FeatureListResT() {
	}
	
	public FeatureListResT(char[][] terms, float[] xqs, int[] dfs, int maxSize) {
		super(4);
		
	    StringT[] termsT = new StringT[terms.length];
	    
	    for(int i=0;i<terms.length;i++)
	    	termsT[i] = new StringT( new String(terms[i] ) );   		    
	    
	    setArray(0, termsT);
	    
	    LongT[] xqsT = new LongT[xqs.length];
	    
	    for(int i=0;i<xqs.length;i++)
	    	xqsT[i] = new LongT( (long) xqs[i] );

	    setArray(1, xqsT);
	    
	    IntegerT[] dfsT = new IntegerT[dfs.length];
	    
	    for(int i=0;i<dfs.length;i++)
	    	dfsT[i] = new IntegerT(dfs[i]);

	    setArray(2, dfsT);
	    
	    setInt(3, maxSize);
	}
	
	public String[] getTerms() {	

	    Transmitable[] termT = getArray(0);
	    
	    return StringT.convert(termT);
	}
	
	public long[] getXqs() {
		Transmitable[] xqT = getArray(1);
		
		long[] ret = new long[xqT.length];
		
		for(int i=0;i<xqT.length; i++)
			ret[i] = ((LongT) xqT[i]).value;
		
		return ret;
	}
	
	public int[] getDfs() {
		Transmitable[] dfT = getArray(2);
		
		int[] ret = new int[dfT.length];
		
		for(int i=0;i<dfT.length; i++)
			ret[i] = ((IntegerT) dfT[i]).value;
		
		return ret;
	}
	
	public int getMaxSize() {
		return getInt(3);
	}
	
	
	public Transmitable getInstance() {
		return new FeatureListResT();
	}
	
	/**
	 * Round-trips sample data through the constructor and getters to show what a receiver reads
	 * back.
	 */
	public static void main(String args[]){
		char [][] terms = {"aa".toCharArray(),"bb".toCharArray()};
		float [] xqs = {0.1f, 10.1f};
		int [] dfs = {100, 233};
		int maxSize = 50000;
		
		FeatureListResT test = new FeatureListResT(terms, xqs, dfs, maxSize);
	
		String [] expect_terms = test.getTerms();
		long [] expect_xqs = test.getXqs();
		int [] expect_dfs = test.getDfs();
		int expect_maxSize = test.getMaxSize();

		System.out.println("max : " + expect_maxSize);
		
		// Prints "max : 50000" followed by the tab-separated lines "aa 0 100" and "bb 10 233",
		// showing the truncated xq values.
		for(int i=0;i<expect_terms.length;i++){
			System.out.println( expect_terms[i] + "\t" + expect_xqs[i] + "\t" + expect_dfs[i]);
		}

	}
}
