/*
 * Keeps the highest-scoring terms up to a fixed capacity, as parallel arrays of terms, xq scores
 * and df values sorted by descending xq, plus a hash set for membership tests. addTerm finds the
 * slot by binary search and shifts lower entries down; when the set is full, it first evicts the
 * lowest entry from the set and the running size totals. The posting variant also fills a parallel
 * posting array, which exists only when the set is built with temp true. writeTo and readFrom
 * persist terms, scores and df values but not postings, and a loaded set is sized to exactly its
 * saved entries.
 */
package m2.extension.category.repository;

import aiur.forge.util.ByteUtil;
import aiur.forge.util.vector.CharVector;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import m2.extension.category.bulk.CategoryPosting;

/**
 * Bounded list of terms kept in descending order of their xq value.
 */
public class FeatureSet {
	/**
	 * Slots 0 to currentSize-1 hold entries; the remaining slots are null.
	 */
	private final char[][] terms;
	/**
	 * Unused slots hold negative infinity.
	 */
	private final float[] xqs;
	private final int[] dfs;
	private final CategoryPosting[] postings;
	
	private final int maxSize;
	
	private int currentSize;
	private boolean changed = false;
	
	/**
	 * Running character count of held terms and running sum of posting approxSize, both feeding
	 * approxSize.
	 */
	private int termLen = 0;
	private int postingLen = 0;
	
	/**
	 * Mirrors the held terms for contains, keyed by a CharVector over each term array.
	 */
	private final HashSet<CharVector> set;
	
	public FeatureSet(final int maxSize){
		this(maxSize, false);
	}
	
	/**
	 * postings is null unless temp is true, and the posting form of addTerm writes into it.
	 */
	public FeatureSet(final int maxSize, final boolean temp){
		this.terms = new char[maxSize][];
		this.xqs = new float[maxSize];
		this.dfs = new int[maxSize];
		
		if(temp){
			this.postings = new CategoryPosting[maxSize];
		}
		else{
			this.postings = null;
		}
		
		this.maxSize = maxSize;
		
		Arrays.fill(xqs, Float.NEGATIVE_INFINITY);
		this.changed = true;
		
		set = new HashSet<CharVector>();
	}
	
	public int approxSize(){
		return 269 					//otherData
				+ (termLen * 2) 	//terms
				+ (xqs.length * 4) 	//xqs
				+ (dfs.length * 4) 	//dfs
				+ postingLen;		//CategoryPosting array
	}
	
	/**
	 * @param term
	 * @param xq
	 */
	public void addTerm(final char[] term, final float xq, final int df){
		// binsearch returns ~slot when the score is absent, and -(index+1) equals ~index, so both
		// outcomes yield the insert position; an equal score goes before the existing entry.
		int index = binsearch(xq);
		if (index < 0)
			index = -(index + 1);
		
		// Position maxSize means the set is full and every held score is at least xq, so the term
		// is rejected.
		if(index >= maxSize){
			return;
		}
		
		if (index < currentSize) {
			// when full, the last entry is dropped
			if (currentSize == maxSize) {
				forgetLast();
			}
			// When full, one fewer entry moves so the last slot is overwritten. Example: capacity
			// 3, scores [9,5,2], new 4 gives index 2, forgetLast drops the term scored 2, copySize
			// is 0 and 4 takes slot 2.
			int copySize = (currentSize == maxSize) ? currentSize - index - 1 : currentSize - index;
			System.arraycopy(terms, index, terms, index + 1, copySize);
			System.arraycopy(xqs, index, xqs, index + 1, copySize);
			System.arraycopy(dfs, index, dfs, index+1, copySize);
		}
				
		terms[index] = term;
		xqs[index] = xq;
		dfs[index] = df;
		
		// There is no check for a term already held; adding it again takes another slot.
		set.add(new CharVector(term, 0, term.length));
		
		if(currentSize < maxSize)
			currentSize++;
		changed = true;
		
		termLen += term.length;
	}
	
	/**
	 * 
	 * @param term
	 * @param xq
	 * @param posting
	 * @param dataSize
	 */
	public void addTerm(final char[] term, final float xq, final int df, final CategoryPosting posting, final int dataSize){
		// A posting whose bytes exceed dataSize is skipped outright.
		if(posting.getBytes().length > dataSize){
			return;
		}
		
		int index = binsearch(xq);
		if (index < 0)
			index = -(index + 1);
		
		if(index >= maxSize){
			return;
		}
		
		if (index < currentSize) {
			if (currentSize == maxSize) {
				forgetLast();
				// After forgetLast the evicted posting still sits in the last slot, so its size is
				// subtracted before the shift overwrites it.
				postingLen -= postings[currentSize - 1].approxSize();
			}
			int copySize = (currentSize == maxSize) ? currentSize - index - 1 : currentSize - index;
			System.arraycopy(terms, index, terms, index + 1, copySize);
			System.arraycopy(xqs, index, xqs, index + 1, copySize);
			System.arraycopy(dfs, index, dfs, index+1, copySize);
			System.arraycopy(postings, index, postings, index + 1, copySize);
		}
		
		terms[index] = term;
		xqs[index] = xq;
		dfs[index] = df;
		postings[index] = posting;
		
		set.add(new CharVector(term, 0, term.length));
		
		if(currentSize < maxSize)
			currentSize++;
		changed = true;
		
		postingLen += posting.approxSize();
		termLen += term.length;
	}
	
	/**
	 * Takes the last entry, which a full set is about to drop, out of the lookup set and the term
	 * size.
	 */
	private void forgetLast() {
		// Called only when the set is full, so currentSize is at least 1.
		char[] last = terms[currentSize - 1];
		set.remove(new CharVector(last, 0, last.length));
		termLen -= last.length;
	}

	protected float compareKey(float key, int index){
		// Positive when the stored score is higher, which moves the search right in the descending
		// array.
		assert index < currentSize : index+","+currentSize;
		return xqs[index] - key;
	}

	/**
	 * Binary search over a descending array. With [9,5,2]: key 4 ends at m=2 with a negative
	 * difference and returns ~2; key 1 ends at m=2 with a positive difference and returns ~3, an
	 * append; an empty set returns ~0.
	 */
	protected int binsearch(float key) {
		int m=0;
		int l = 0, r = currentSize-1;
		float ret=0.0f;
		
		while (l <= r) {
			m = (l + r) >>> 1;
			ret = compareKey(key, m);
			
			if (ret == 0.0f) {
				return m;
			} 
			else {
				if (ret > 0.0f)
				  	l = m + 1;
				else 
				  	r = m - 1;
			}
		}
		if(ret > 0.0f)
			return ~(m + 1); /* key not found - return position to insert   */ 
		
		return ~m;
	}
	
	public char[][] getTerms(){
		// Returns the backing array of capacity maxSize; entries past size() are null.
		return terms;
	}
	
	public char[][] getTerms(final int length){
		return getTerms(0, length);
	}
	
	public char[][] getTerms(final int start, int length){
		// After printing a message, clamps length to the end of the array; the copy shares the
		// term arrays with this set.
		if(start+length > terms.length){
			System.out.println("ERROR] terms length : "+terms.length+", start : "+start+", length : "+length);
			length = terms.length - start;
		}
		
		char[][] newTerms = new char[length][];
		System.arraycopy(terms, start, newTerms, 0, length);
		return newTerms;
	}
	
	public float[] getXqs(){
		return xqs;
	}
	
	public float[] getXqs(final int length){
		return getXqs(0, length);
	}
	
	public float[] getXqs(final int start, int length){
		if(start+length > xqs.length){
			System.out.println("ERROR] xqs length : "+xqs.length+", start : "+start+", length : "+length);
		}
		
		float[] newXqs = new float[length];
		System.arraycopy(xqs, start, newXqs, 0, length);
		return newXqs;
	}
	
	public int[] getDfs(){
		return dfs;
	}
	
	public int[] getDfs(final int length){
		return getDfs(0, length);
	}
	
	public int[] getDfs(final int start, int length){
		if(start+length > dfs.length){
			System.out.println("ERROR] dfs length : "+dfs.length+", start : "+start+", length : "+length);
		}
		
		int[] newDfs = new int[length];
		System.arraycopy(dfs, start, newDfs, 0, length);
		return newDfs;
	}
	
	public int size(){
		return currentSize;
	}
	
	/**
	 * Format: vb-int count, then per entry the chars, the float score and a vb-int df; postings
	 * are not written and the stream stays open.
	 */
	public void writeTo(OutputStream os) throws IOException {
		ByteUtil.writeVbInt(os, currentSize);
		for(int i=0; i < currentSize; i++){
			ByteUtil.writeChars(os, terms[i]);
			ByteUtil.writeFloat(os, xqs[i]);
			ByteUtil.writeVbInt(os, dfs[i]);
		}
		changed = false;
	}
	
	public static FeatureSet readFrom(InputStream is) throws IOException{
		int size = ByteUtil.readVbInt(is);
		// Capacity equals the saved count, so the loaded set starts full and any later addTerm
		// either evicts the lowest entry or is rejected.
		FeatureSet fs = new FeatureSet(size, false);
		fs.currentSize = size;
		for(int i=0; i < size; i++){
			fs.terms[i] = ByteUtil.readChars(is);
			fs.xqs[i] = ByteUtil.readFloat(is);
			fs.dfs[i] = ByteUtil.readVbInt(is);
			fs.set.add(new CharVector(fs.terms[i], 0, fs.terms[i].length));
		}
		
		fs.changed = false;
		return fs;
	}
	
	public boolean isChanged(){
		return changed;
	}
	
	public boolean contains(CharVector cv) {
		return set.contains(cv);
	}
	
	public CategoryPosting[] getPostings(){
		return postings;
	}
	
	public int getCurrentSize(){
		return currentSize;
	}
	
	public static void main(String[] args) throws IOException{
		// Prints the saved entry count and the first term of the file named by args[0].
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(args[0]));
		FeatureSet fs = readFrom(bis);
		System.out.println(fs.currentSize);
		
		char[][] term = fs.getTerms(0, 1);
		for(int k=0; k < term.length; k++){
			System.out.println(new String(term[k]));
		}
		
		bis.close();
	}
}
