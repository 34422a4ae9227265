package m2.extension.category.dic.recommend;

import aiur.forge.util.vector.CharVector;

public class RecommendCategory implements Comparable<RecommendCategory>{
	CharVector cv;
	int level;
	
	public CharVector getCv() {
		return cv;
	}
	public RecommendCategory(CharVector cv, int level) {
		super();
		this.cv = cv;
		this.level = level;
	}
	/**
	 * Orders by level, lowest first.
	 */
	@Override
	public int compareTo(RecommendCategory o) {
		return	level - o.level;
	}
	
	/**
	 * Returns the position in the backing array of the first occurrence of
	 * the pattern, searching from the given array position.
	 *
	 * @param pattern
	 *            the characters to search for.
	 * @param offset
	 *            the array position from which to start the search.
	 * @return the array position of the first occurrence, or <code>-1</code>
	 *         if the pattern does not occur.
	 */
	public int indexOf(final CharVector pattern, int offset) {
		final char first = pattern.vector[pattern.start];
		// offset and the returned position index cv.vector itself, not positions relative to
		// cv.start. max is the last start position where the whole pattern still fits.
		final int max = cv.start + cv.length - pattern.length;

		for (int i = offset; i <= max; i++) {
			// Look for first character.
			while (i <= max && cv.vector[i] != first)
				i++;

			// Found first character, now look at the rest of pattern
			if (i <= max) {
				int j = i + 1;
				// end lies pattern.length past i, so j reaching it means every pattern character
				// matched.
				final int end = j + pattern.length - 1;
				for (int k = pattern.start + 1; j < end
				&& cv.vector[j] == pattern.vector[k]; j++, k++)
					;

				if (j == end) {
					/* Found whole string. */
					return i;

				}
			}
		}
		return -1;
	}
	
	/**
	 * This overloads Object.equals rather than overriding it, so collections and Object-typed
	 * calls do not use it. It compares only the characters and ignores level.
	 */
	public boolean equals(RecommendCategory rc){
		CharVector casted = rc.getCv();
		
		if(cv.length == casted.length){
			int castedStart=casted.start;
			for(int i=cv.start; i<cv.start+cv.length; i++) {
				if (cv.vector[i]!=casted.vector[castedStart++]) 
					return false;
			}
		}else{
			return false;
		}
		return true;
	}	
}
