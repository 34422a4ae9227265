/*
 * Keeps an in-memory hash table from CharVector keys to int arrays, with colliding entries chained
 * through CharKeySetEntry.next in power-of-two buckets. A lookup mixes the key's chars with a
 * seeded shift-xor hash, masks it to a bucket index, and then compares the stored hash and key
 * equality along the chain. put grows the table before inserting once the count would pass three
 * quarters of capacity. put, remove and clear keep running totals of key and value lengths for
 * approximateSize, and orderedList gathers the entries and sorts them by CharKeySetEntry's natural
 * ordering.
 */
package m2.extension.category.bulk;

import aiur.forge.util.vector.CharVector;

import java.util.Arrays;

public class MemoryCharToIntArrayMap {
	private final static int HASH_SEED = 1159241;
	private final static float loadFactor = 0.75f;
	/**
	 * Doubling stops at this bucket count; once it is reached, rehash returns without resizing and
	 * chains just grow longer.
	 */
	private final static int MAXIMUM_CAPACITY = 1 << 20;

	private transient volatile CharKeySetEntry table[];
	private transient volatile int count;
	/**
	 * Running sum of key lengths in chars over live entries; valueByteSize below sums value array
	 * lengths, and approximateSize reads both.
	 */
	private transient volatile int keyByteSize;
	private transient volatile int valueByteSize;
	private transient int threshold;
	private transient int initialSize = 16;

	public MemoryCharToIntArrayMap(int initialSize) {
		// Rounds the capacity up to a power of two, never below 16, so hash & (length - 1) can
		// pick a bucket; for example, 20 becomes 32.
		while (this.initialSize < initialSize)
			this.initialSize <<= 1;
		setTable(new CharKeySetEntry[this.initialSize]);
	}

	public MemoryCharToIntArrayMap(CharVector keys[], int values[][]) {
		// Sizes the table so every key fits under the 0.75 threshold; for example, 12 keys gives
		// 17, which rounds to 32 with threshold 24, so the loop never rehashes.
		this((int) (keys.length / loadFactor) + 1);
		for (int i = 0; i < keys.length; i++)
			put(keys[i], values[i]);
	}

	private void setTable(CharKeySetEntry[] newTable) {
		threshold = (int) (newTable.length * loadFactor);
		table = newTable;
	}

	private CharKeySetEntry getFirst(int hash) {
		CharKeySetEntry[] tab = table;
		return tab[hash & (tab.length - 1)];
	}

	private void setFirst(int hash, CharKeySetEntry e) {
		CharKeySetEntry[] tab = table;
		tab[hash & (tab.length - 1)] = e;
	}

	private int hash(CharVector cv) {
		int h = HASH_SEED;

		// For each char, h ^= (h << 5) + c + (h >> 2); the final mask clears the sign bit so
		// bucket indexes stay non-negative.
		for (int i = 0; i < cv.length; i++)
			h ^= (h << 5) + cv.vector[cv.start + i] + (h >> 2);

		return h & 0x7FFFFFFF;
	}

	private boolean checkEqual(CharVector cv, CharKeySetEntry entry) {
		return cv.equals(entry.key);
	}

	public int size() {
		return count;
	}

	public int approximateSize() {
		// Rough byte estimate: 4 per bucket slot, a fixed 76 per entry, 2 per key char and 4 per
		// value int.
		return table.length * 4 + count * (32 * 2 + 12) + keyByteSize * 2
				+ valueByteSize * 4;
	}

	public int[] remove(CharVector cv) {
		int hash = hash(cv);
		CharKeySetEntry prev = null;
		if (count != 0) {
			for (CharKeySetEntry e = getFirst(hash); e != null; e = e.next) {
				if (e.hash == hash && checkEqual(cv, e)) {
					// Unlinks the match from its predecessor, or makes its successor the bucket
					// head when the match is first in the chain.
					if (prev != null)
						prev.next = e.next;
					else
						setFirst(hash, e.next);
					count--;
					keyByteSize -= e.key.length;
					valueByteSize -= e.value.length;
					return e.value;
				}
				prev = e;
			}
		}
		return null;
	}

	public int[] get(CharVector cv) {
		int hash = hash(cv);
		if (count != 0) {
			for (CharKeySetEntry e = getFirst(hash); e != null; e = e.next)
				if (e.hash == hash && checkEqual(cv, e))
					return e.value;
		}
		return null;
	}

	public int[] put(CharVector cv, int[] value) {
		int hash = hash(cv);
		int c = count;
		// Growth is checked before the key is looked up, so replacing the value of an existing key
		// at the threshold can still double the table.
		if (c + 1 > threshold) {
			rehash();
		}

		CharKeySetEntry[] tab = table;
		int index = hash & (tab.length - 1);
		CharKeySetEntry first = tab[index], e = first;
		while (e != null && (e.hash != hash || !checkEqual(cv, e)))
			e = e.next;

		if (e != null) {
			// For an existing key, only the value and valueByteSize change; count, keyByteSize and
			// the stored key object stay as they are.
			valueByteSize += value.length - e.value.length;
			e.value = value;
			return value;
		}

		keyByteSize += cv.length;
		valueByteSize += value.length;
		// New entries are pushed onto the head of their bucket's chain.
		tab[index] = new CharKeySetEntry(cv, hash, first, value);
		count = c + 1;
		return value;
	}

	private void rehash() {
		CharKeySetEntry[] oldTable = table;
		int oldCapacity = oldTable.length;
		if (oldCapacity >= MAXIMUM_CAPACITY) {
			return;
		}

		CharKeySetEntry[] newTable = new CharKeySetEntry[oldCapacity << 1];
		threshold = (int) (newTable.length * loadFactor);
		int sizeMask = newTable.length - 1;
		for (int i = 0; i < oldCapacity; i++) {
			CharKeySetEntry e = oldTable[i];

			if (e != null) {
				CharKeySetEntry next = e.next;
				int idx = e.hash & sizeMask;

				if (next == null)
					newTable[idx] = e;
				else {
					// Finds the tail run of the chain whose entries all land in one new bucket;
					// that run is reused as is and only the entries before it are copied.
					CharKeySetEntry lastRun = e;
					int lastIdx = idx;
					for (CharKeySetEntry last = next; last != null; last = last.next) {
						int k = last.hash & sizeMask;
						if (k != lastIdx) {
							lastIdx = k;
							lastRun = last;
						}
					}
					newTable[lastIdx] = lastRun;
					for (CharKeySetEntry p = e; p != lastRun; p = p.next) {
						int k = p.hash & sizeMask;
						CharKeySetEntry n = newTable[k];
						// Entries ahead of lastRun are cloned rather than relinked because the old
						// chain still runs through them; each clone goes on the head of its new
						// bucket.
						newTable[k] = new CharKeySetEntry(p.key, p.hash, n,
								p.value);
					}
				}
			}
		}
		table = newTable;
	}

	public void clear() {
		// Clearing nulls the slots but keeps the current capacity.
		if (count != 0) {
			CharKeySetEntry tab[] = table;
			for (int i = 0; i < tab.length; i++)
				tab[i] = null;
			keyByteSize = 0;
			valueByteSize = 0;
			count = 0;
		}
	}

	public CharKeySetEntry[] orderedList() {
		CharKeySetEntry ordered[] = new CharKeySetEntry[count];
		CharKeySetEntry tab[] = table;
		int offset = 0;
		for (int i = 0; i < tab.length; i++)
			for (CharKeySetEntry e = tab[i]; e != null; e = e.next)
				ordered[offset++] = e;
		// The sort uses CharKeySetEntry's own compareTo.
		Arrays.sort(ordered);

		return ordered;
	}
}
