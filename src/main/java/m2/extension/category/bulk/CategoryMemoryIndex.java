/*
 * Builds an in-memory index from terms to per-category statistics. keyMap maps each term to an int
 * array whose slot 0 holds a count and slots 1..count hold offsets into the shared IntArrays
 * store, which keeps catId, df, tf and prtf per entry. insert accumulates into existing entries or
 * appends new ones; get, remove and iterator rebuild postings by reading those offsets. get and
 * remove both fill the same CategoryPosting, so each call overwrites what the previous call
 * returned.
 */
package m2.extension.category.bulk;

import aiur.forge.util.vector.CharVector;

public class CategoryMemoryIndex {

	private static final int DEFAULT_INITIAL_VALUE_SIZE = 16;
	private static final float DEFAULT_ENSURE_FACTOR = 1.2F;

	private MemoryCharToIntArrayMap keyMap;  //save [key] - [offset of Array in IntArrays]
	private IntArrays catInfoArray; //save <catId,df,tf,prtf>
	
	/**
	 * Running byte estimate, raised when a term array is created or grown and reset to 8 by clear.
	 */
	private int currentMapByteSize;
	private CategoryPosting tempPost; 

	public CategoryMemoryIndex(int initialArraySize){
		keyMap = new MemoryCharToIntArrayMap(4096);
		catInfoArray = new IntArrays(initialArraySize, DEFAULT_ENSURE_FACTOR);
		currentMapByteSize = 8;
		tempPost = new CategoryPosting();
		// The shared posting starts with room for 16 entries; get and remove grow it when a term
		// has more.
		tempPost.init(DEFAULT_INITIAL_VALUE_SIZE);
	}
	
	public void clear(){
		keyMap.clear();
		catInfoArray.clear();
		currentMapByteSize = 8;
	}

	public CategoryPosting remove(CharVector term){
		// Only the key mapping is removed; catInfoArray is left untouched, so the offsets read
		// below still resolve.
		int[] arrays = keyMap.remove(term);
		if(arrays == null){
			return null;
		}
		int size = arrays[0];
		// setKey resets the posting's size to 0, so the add calls refill it from the front.
		tempPost.setKey(term);
		tempPost.ensureCapacity(size);
		for(int i=0; i<size; i++){
			int offset = arrays[i+1];
			int catId = catInfoArray.getCatId(offset);
			int df = catInfoArray.getDf(offset);
			int tf = catInfoArray.getTf(offset);
			int prtf = catInfoArray.getPrtf(offset);
			tempPost.add(catId, df, tf, prtf);
		}
		return tempPost;
	}
	
	public CategoryPosting get(CharVector term){
		int[] arrays = keyMap.get(term);
		if(arrays == null){
			return null;
		}
		int size = arrays[0];
		tempPost.setKey(term);
		tempPost.ensureCapacity(size);
		for(int i=0; i<size; i++){
			int offset = arrays[i+1];
			int catId = catInfoArray.getCatId(offset);
			int df = catInfoArray.getDf(offset);
			int tf = catInfoArray.getTf(offset);
			int prtf = catInfoArray.getPrtf(offset);
			tempPost.add(catId, df, tf, prtf);
		}
		return tempPost;
	}

	//insert <catID, term, tf>
	public void insert(int catID, CharVector[] terms, int[] tfs, int tfSum){
		// A new term gets a fresh 16-slot array that must be put into keyMap; an existing term's
		// array is changed in place and is only put again if it gets replaced.
		boolean update = false;
		for(int i=0; i<terms.length; i++){
			update = false;
			int[] catInfos = keyMap.get(terms[i]);
			if(catInfos == null){
				catInfos = new int[DEFAULT_INITIAL_VALUE_SIZE];
				currentMapByteSize += 4*DEFAULT_INITIAL_VALUE_SIZE + (terms.length+2)*2;
				update = true;
			}
			
			// put returns -1 when this term already has an entry for catID (its stats are summed
			// in place), otherwise the offset of the newly appended entry.
			int offset = catInfoArray.put(catInfos,catID, tfs[i], tfSum);
			if(offset >= 0) {
				// Growth happens before the write because the offset goes into slot count+1; with
				// length 16 and count 15 the array becomes 19 slots (16*1.2 = 19.2), and the
				// offset lands in slot 16.
				int[] newArray = ensureCapacitoy(catInfos);
				if(newArray != null){
					catInfos = newArray;
					update = true;
				}
				catInfos[0]++;
				catInfos[catInfos[0]] = offset;
			}

			// Needed after a new or replaced array; in-place changes are already visible through
			// keyMap.
			if(update)
				keyMap.put(terms[i], catInfos);
		}
	}
	
	/**
	 * Returns a copy 1.2 times larger when only one free slot is left, otherwise null so the
	 * caller keeps its array.
	 */
	private int[] ensureCapacitoy(int[] array){
		if(array[0] + 1 == array.length){
			int ensureSize = array.length;
			ensureSize = (int)(ensureSize*DEFAULT_ENSURE_FACTOR);
			int[] newArray = new int[ensureSize];
			System.arraycopy(array, 0, newArray, 0, array.length);
			currentMapByteSize += (ensureSize-array.length) * 4;
			return newArray;
		}
		return null;
	}
	
	
	public int approximateSize(){
		// The sum of the two structures' own estimates; currentMapByteSize does not enter it.
		return keyMap.approximateSize() + catInfoArray.approximateSize();
	}
	
	public CharKeySetEntry[] getEntry(){
		return keyMap.orderedList();
	}
	
	public IntArrays getCatInfoArray(){
		return catInfoArray;
	}

	public void printAll(){
		CharKeySetEntry[] list = keyMap.orderedList();
		for(int l=0; l<list.length; l++){
			CharVector key = list[l].getKey();
			int[] vals = keyMap.get(key);
			System.out.println(key);
			// Offsets sit in slots 1..vals[0]; each prints as catId, df, tf, prtf.
			for(int i=1; i<=vals[0]; i++){
				int[] infos = catInfoArray.get(vals[i]);
				System.out.println(infos[0] + "\t" + infos[1] + "\t" + infos[2] + "\t" + infos[3]);
			}
			System.out.println();
		}
	}
	
	/**
	 * Unlike get, the iterator builds a new posting for each entry.
	 */
	public CategoryPostingIterator iterator(){
		return new CategoryPostingIterator(keyMap.orderedList(), catInfoArray);
	}
}
