/*
 * Holds one term's per-category statistics in four parallel int arrays (category id, df, tf,
 * prtf), with size as the fill count and currentCapacity as the allocated length. A posting is
 * filled through init and add, combined with another through merge, and serialized by getBytes.
 * The getters hand out the arrays themselves, and the array-taking constructor and init store the
 * caller's arrays as given.
 */
package m2.extension.category.bulk;

import aiur.forge.util.VectorUtil;
import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;

public class CategoryPosting {
	
	private CharVector key;
	private int currentCapacity;
	private int size;
	private int[] catIds;
	private int[] dfs;
	private int[] tfs;
	private int[] prtfs;
	
	public CategoryPosting(CharVector key, int size, int[] catIds, int[] dfs, int[] tfs, int[] prtfs){
		this.key = key;
		this.size = size;
		this.catIds = catIds;
		this.dfs = dfs;
		this.tfs = tfs;
		this.prtfs = prtfs;
		// Capacity equals size, so the next add needs ensureCapacity first.
		this.currentCapacity = size;
	}
	
	public int approxSize(){
		// 16 bytes per entry covers its four ints; the key costs 2 bytes per char.
		return 32 + key.length*2 + 8 + size*16;
	}
	
	/**
	 * Arrays stay null until an init call.
	 */
	public CategoryPosting(){}
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("[key = " + key + "]");
		buf.append("[currentCapacity = " + currentCapacity + "]");
		buf.append("[size = " + size +"]\n");
		
		for(int i=0; i<size; i++){
			buf.append("[" + catIds[i] + "][" + dfs[i] + "][" + tfs[i] + "][" + prtfs[i] + "]\n");
		}
		
		return buf.toString();
	}
	
	public CategoryPosting init(CharVector key, int size, int[] catIds, int[] dfs, int[] tfs, int[] prtfs){
		this.key = key;
		this.size = size;
		this.catIds = catIds;
		this.dfs = dfs;
		this.tfs = tfs;
		this.prtfs = prtfs;
		this.currentCapacity = size;
		return this;
	}
	
	public CategoryPosting init(CharVector key, int initialSize){
		this.key = key;
		init(initialSize);
		return this;
	}
	
	public void init(int initialSize){
		this.size = 0;
		this.catIds = new int[initialSize];
		this.dfs = new int[initialSize];
		this.tfs = new int[initialSize];
		this.prtfs = new int[initialSize];
		this.currentCapacity = initialSize;
	}
	
	public void setKey(CharVector key){
		this.key = key;
		this.size = 0;
	}
	
	/**
	 * No capacity check; the caller must ensure room first, as get and the iterator do.
	 */
	public void add(int catId, int df, int tf, int prtf){
		catIds[size] = catId;
		dfs[size] = df;
		tfs[size] = tf;
		prtfs[size] = prtf;
		size++;
	}
	
	public void merge(CategoryPosting post) throws NxException{
		// Keys are compared with equals; a mismatch throws NxException.
		if(!key.equals(post.getKey())){
			throw new NxException("CategoryPosting", "[ERROR] merge categoryPosting", "Key does not match " +
					"[current=" + key + ", in=" + post.getKey() + "]");
		}
		merge(post.getSize(), post.getCatIds(), post.getDfs(), post.getTfs(), post.getPrtfs());
	}
	
	/**
	 * Each incoming entry is searched linearly in this posting; a match sums df, tf and prtf, and
	 * unmatched entries are appended afterwards. Example: current categories {3,7} and incoming
	 * {7,9} sum into 7 and append 9, leaving size 3.
	 */
	public void merge(int inSize, int[] inCatIds, int[] inDfs, int[] inTfs, int[] inPrtfs){
		// Flags the incoming rows already summed so the second pass appends only the rest.
		boolean merged[] = new boolean[inSize];
		int mergeCount = 0;
		for(int i=0; i<inSize; i++){
			for(int j=0; j<size; j++){
				if(inCatIds[i] == catIds[j]){
					dfs[j] += inDfs[i];
					tfs[j] += inTfs[i];
					prtfs[j] += inPrtfs[i];
					merged[i] = true;
					mergeCount++;
					break;
				}
			}
		}
		
		if(mergeCount < inSize){
			int nSize = size + (inSize - mergeCount);
			ensureCapacity(nSize);
			for(int i=0; i<inSize; i++){
				if(!merged[i]){
					catIds[size] = inCatIds[i];
					dfs[size] = inDfs[i];
					tfs[size] = inTfs[i];
					prtfs[size] = inPrtfs[i];
					size++;
				}
			}
			assert nSize == size;
		}
	}
	
	/**
	 * Grows to exactly nSize, not by a factor, and copies only the first size entries.
	 */
	public void ensureCapacity(int nSize){
		if(nSize > currentCapacity){
			int[] nCatIds = new int[nSize];
			int[] nDfs = new int[nSize];
			int[] nTfs = new int[nSize];
			int[] nPrtfs = new int[nSize];
			
			System.arraycopy(catIds, 0, nCatIds, 0, size);
			System.arraycopy(dfs, 0, nDfs, 0, size);
			System.arraycopy(tfs, 0, nTfs, 0, size);
			System.arraycopy(prtfs, 0, nPrtfs, 0, size);
			
			catIds = nCatIds;
			dfs = nDfs;
			tfs = nTfs;
			prtfs = nPrtfs;
			currentCapacity = nSize;
		}
	}

	
	public CharVector getKey() {
		return key;
	}

	public int getSize() {
		return size;
	}

	public int[] getCatIds() {
		return catIds;
	}

	public int[] getDfs() {
		return dfs;
	}

	public int[] getTfs() {
		return tfs;
	}

	public int[] getPrtfs() {
		return prtfs;
	}
	

	public int getDfSum(){
		int dfSum = 0;
		for(int i=0; i<size; i++){
			dfSum += dfs[i];
		}
		return dfSum;
	}
	
	/**
	 * Layout is dfSum, size, then catId, df, tf, prtf per entry, each written as a 4-byte int;
	 * size 2 gives 8 + 32 = 40 bytes.
	 */
	public byte[] getBytes(){
		byte[] returnBytes = new byte[8 + 16*size];
		int offset = 0;
		VectorUtil.writeInt(returnBytes, offset, getDfSum());
		offset += 4;
		VectorUtil.writeInt(returnBytes, offset, size);
		offset += 4;
		for(int i=0; i<size; i++){
			VectorUtil.writeInt(returnBytes, offset, catIds[i]);
			offset += 4;
			VectorUtil.writeInt(returnBytes, offset, dfs[i]);
			offset += 4;
			VectorUtil.writeInt(returnBytes, offset, tfs[i]);
			offset += 4;
			VectorUtil.writeInt(returnBytes, offset, prtfs[i]);
			offset += 4;
		}
		return returnBytes;
	}
}
