/*
 * Stores category statistics in four parallel arrays indexed by offset. put either accumulates
 * into an entry found through the caller's offset list or appends a new entry and returns its
 * offset. Entries are never moved or removed, and growth copies them to the same positions, so
 * handed-out offsets keep pointing at the same entry until clear.
 */
package m2.extension.category.bulk;

class IntArrays {

	private static final int DEFAULT_ARRAY_SIZE = 4096;
	private static final float DEFAULT_ENSURE_FACTOR = 1.2F;

	private int currentCapacity;
	private float ensureFactor;

	private int[] catIds;
	private int[] dfs;
	private int[] tfs;
	private int[] prtfs;
	private int currentSize;

	public IntArrays(int initialSize, float ensureFactor){
		this.ensureFactor = ensureFactor;
		init(initialSize);
	}

	public IntArrays(){
		this(DEFAULT_ARRAY_SIZE, DEFAULT_ENSURE_FACTOR);
	}

	public void clear(){
		// Capacity is reset to the default 4096, not to the size given to the constructor.
		init(DEFAULT_ARRAY_SIZE);
		currentSize = 0;
	}

	private void init(int size){
		currentCapacity = size;
		this.catIds = new int[size];
		this.dfs = new int[size];
		this.tfs = new int[size];
		this.prtfs = new int[size];
	}

	public int[] get(int offset){
		return new int[]{catIds[offset], dfs[offset], tfs[offset], prtfs[offset]};
	}

	public int getCatId(int offset){
		return catIds[offset];
	}

	public int getDf(int offset){
		return dfs[offset];
	}

	public int getTf(int offset){
		return tfs[offset];
	}

	public int getPrtf(int offset){
		return prtfs[offset];
	}

	//<catId, tf, tfSum>
	public int put(int[] catArray, int catId, int tf, int tfSum){
		int catArrayLength = catArray[0];
		int i;
		for (i = 1; i <= catArrayLength; i++) {
			int curCatId = catIds[catArray[i]];
			if(curCatId == catId){
				dfs[catArray[i]]++;
				tfs[catArray[i]] += tf;
				prtfs[catArray[i]] += (tf*1000)/tfSum;
				// -1 tells the caller that no offset needs to be added to its list.
				return -1;
			}
		}
		assert i == catArrayLength + 1;

		ensureCapacity();
		catIds[currentSize] = catId;
		// The first occurrence counts as df 1.
		dfs[currentSize] = 1;
		tfs[currentSize] = tf;
		prtfs[currentSize] = (tf*1000)/tfSum;
		currentSize++;
		return currentSize-1;
	}
	
	private void ensureCapacity(){
		if(currentSize >= currentCapacity){
			
			// Grows by the factor, e.g. 4096 to 4915, copying only the currentSize filled entries.
			currentCapacity = (int)(currentCapacity*ensureFactor);
			int[] catIdsN = new int[currentCapacity];
			int[] dfsN = new int[currentCapacity];
			int[] tfsN = new int[currentCapacity];
			int[] prtfsN = new int[currentCapacity];
			
			System.arraycopy(catIds, 0, catIdsN, 0, currentSize);
			System.arraycopy(dfs, 0, dfsN, 0, currentSize);
			System.arraycopy(tfs, 0, tfsN, 0, currentSize);
			System.arraycopy(prtfs, 0, prtfsN, 0, currentSize);

			catIds = catIdsN;
			dfs = dfsN;
			tfs = tfsN;
			prtfs = prtfsN;
		}
	}
	
	public int approximateSize(){
		// Each array is a 12-byte header plus 4 bytes per int, padded, times four arrays, plus 40.
		// With capacity 4096: 12+16384 = 16396, padded to 16400, times 4 is 65600, giving 65640.
		return 24+16 + expandMultipleOfEight(12+currentCapacity*4) * 4;
	}
	
	private int expandMultipleOfEight(int i){
		// A value already divisible by 8 still gains 8, so 16 becomes 24.
		return i + (8-(i%8));
	}
}
