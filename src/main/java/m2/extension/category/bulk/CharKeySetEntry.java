/*
 * A linked hash-map entry pairing a CharVector key and its hash with an int array value, where
 * next chains entries that share a bucket. Entries are ordered by comparing key characters from
 * each vector's start offset.
 */
package m2.extension.category.bulk;

import aiur.forge.util.vector.CharVector;

public class CharKeySetEntry implements Comparable<CharKeySetEntry>{
	public final CharVector key;
	public final int hash;
	public int[] value;
	public CharKeySetEntry next;

	public CharKeySetEntry(CharVector key, int hash, CharKeySetEntry next, int[] value){
		this.key = key;
		this.hash = hash;
		this.next = next;
		this.value = value;
	}

	@Override
	public int compareTo(CharKeySetEntry o) {
		CharVector k2 = o.key;

		// Only the common prefix is compared char by char; if it is equal the shorter key sorts
		// first, so "ab" comes before "abc".
		int len = key.length < k2.length ? key.length : k2.length;
		int i = key.start;
		int j = k2.start;

		//returns diff if it is != 0
		for (int k = 0; k < len; k++) {
			int diff = (key.vector[i + k]	- k2.vector[j + k]);
			if (diff != 0) return diff;
		}
		return key.length - k2.length;
	}

	public CharVector getKey(){
		return key;
	}

	public int[] getValue(){
		return value;
	}
}
