/*
 * Walks an array of map entries in order, turning each entry's offset list into a new
 * CategoryPosting whose values are read from the shared IntArrays. remain counts the entries still
 * to visit, and next returns null once it reaches 0.
 */
package m2.extension.category.bulk;

import aiur.forge.util.vector.CharVector;

public class CategoryPostingIterator {
	
	private CharKeySetEntry[] list;
	private IntArrays catInfoArray;
	private int remain;
	private int currentIndex;
	
	public CategoryPostingIterator(CharKeySetEntry[] list, IntArrays catInfoArray){
		currentIndex = 0;
		this.list = list;
		this.catInfoArray = catInfoArray;
		this.remain = list.length;
	}
	
	public CategoryPosting next(){
		if(remain > 0){
			CategoryPosting tempPost = new CategoryPosting();
			CharVector key = list[currentIndex].getKey();
			int[] arrays = list[currentIndex].getValue();
			if(arrays == null){
				return null;
			}
			int size = arrays[0];
			// Sized to exactly the entry count, so the add calls below always fit.
			tempPost.init(key, size);
			
			for(int i=0; i<size; i++){
				int offset = arrays[i+1];
				int catId = catInfoArray.getCatId(offset);
				int df = catInfoArray.getDf(offset);
				int tf = catInfoArray.getTf(offset);
				int prtf = catInfoArray.getPrtf(offset);
				tempPost.add(catId, df, tf, prtf);
			}
			currentIndex++;
			remain--;
			return tempPost;
		} else {
			return null;
		}
	}
	
	
}
