/*
 * Stores key paths in memory. A hash table keyed by the first CharVector of each path holds one
 * root Node per distinct first element, and the rest of the path hangs below that root as child
 * Nodes. put hashes key[0] to find or create the root, then insertNode walks or extends the
 * children. get finds the root the same way, and findChildNode follows the path to return the
 * value of the last node. The table doubles when adding a root would pass the threshold.
 */
package m2.extension.category.dic.recommend;

import aiur.forge.util.vector.CharVector;

import m2.extension.category.msg.Node;

public class MemoryNodeMap {
	private static final int HASH_SEED = 1159241;
	/** The default load factor for this table. */
	private static final float loadFactor = 0.75f;
	/** The maximum capacity; the table is not grown beyond it. */
	private static final int MAXIMUM_CAPACITY = 1 << 20;

	/** The hash table. Its length is always a power of two. */
	private transient volatile ConcurrentCharKetSetEntry[] table;
	/** The number of keys in this set. */
	private transient volatile int count;
	/** The total number of bytes needed to store the keys. */
	private transient volatile int keyByteSize;
	/**
	 * The table is rehashed when its size exceeds this threshold. (The value of
	 * this field is always {@code (int)(capacity * loadFactor)}.)
	 */
	private transient int threshold;

	/**
	 * The constructor doubles this from 16, so the table length stays a power of two and a bucket
	 * can be chosen by masking with length - 1.
	 */
	private transient int initialSize = 16;

	/**
	 * Bucket list entry whose next is final: entries are prepended and never relinked, so rehash
	 * copies any entry that must change bucket.
	 */
	static final class ConcurrentCharKetSetEntry implements Comparable<ConcurrentCharKetSetEntry>
	{
		final Node key;
		final int hash;
		final ConcurrentCharKetSetEntry next;

		ConcurrentCharKetSetEntry(final Node key, final ConcurrentCharKetSetEntry next){
			this.key = key;
			// Cached from the CharVector's own hashCode, the same hash that get and put compute
			// from key[0], so a cheap hash comparison precedes equals.
			this.hash = key.getKey().hashCode();
			this.next = next;
		}

		@Override
		public int compareTo(ConcurrentCharKetSetEntry o) {
			// Orders entries by key characters, then by length, e.g. "ab" sorts before "abc"
			// because the common prefix matches and 2 - 3 < 0.
			final char[] keyVector = key.getKey().vector;
			final int keyOffset = key.getKey().start;
			final int keyLength = key.getKey().length;

			final char[] oVector = o.key.getKey().vector;
			final int oOffset = o.key.getKey().start;
			final int oLength = o.key.getKey().length;

			int n, i, j;
			n = Math.min(keyLength, oLength);
			i = keyOffset;
			j = oOffset;
			// When both offsets are equal, one index serves both arrays; otherwise two cursors
			// advance together.
			if(i == j){
				final int lim = n + i;
				for(int k = i; k < lim; k++){
					final char c1 = keyVector[k];
					final char c2 = oVector[k];

					if(c1 != c2)
						return c1 - c2;
				}
			} else {
				while(n-- != 0){
					final char c1 = keyVector[i++];
					final char c2 = oVector[j++];

					if(c1 != c2)
						return c1 - c2;
				}
			}
			return keyLength - oLength;
		}
	}

	public MemoryNodeMap(int initialSize) {
		while (this.initialSize < initialSize) this.initialSize <<= 1;
		setTable(new ConcurrentCharKetSetEntry[this.initialSize]);
	}

	private void setTable(ConcurrentCharKetSetEntry[] newTable) {
		// e.g. 16 buckets give a threshold of 12.
		threshold = (int)(newTable.length * loadFactor);
		table = newTable;
	}

	private ConcurrentCharKetSetEntry getFirst(final int hash){
		final ConcurrentCharKetSetEntry[] tab = table;
		// Masking works because the length is a power of two; e.g. hash 37 with 16 buckets selects
		// 37 & 15 = 5.
		return	tab[hash & (tab.length - 1)];
	}

	private int hash(final char[] key, final int offset, final int length){
		int h = HASH_SEED;

		for(int i = 0; i < length; i++){
			h ^= (h << 5) + key[offset + i] + (h >> 2);
		}

		return h & 0x7fffffff;
	}

	public int size(){
		return count;
	}

	public int approximateSize(){ 
		return table.length * 4 + count * 76 + keyByteSize * 2;
	}

	/**
	 * Needs a non-empty path; returns null when no root matches key[0] or a later element is not
	 * found.
	 */
	public CharVector get(CharVector[] key) {
		assert key.length > 0;
		CharVector pKey = key[0];
		final int hash = pKey.hashCode();
		if(count != 0) {
			for(ConcurrentCharKetSetEntry e = getFirst(hash); e != null; e = e.next) {
				if(e.hash == hash && e.key.getKey().equals(pKey)) {
					Node n = e.key;
					// Search resumes at depth 1 because key[0] already matched the root; a
					// one-element key returns the root's own value.
					Node found = findChildNode(n, key, 1);
					return found != null ? found.getValue() : null;
				}
			}
		} else return null;

		return null;
	}

	/**
	 * find child node at index depth
	 *
	 * @param n starting node
	 * @param cv key to search
	 * @param depth what depth of child to start
	 * @return the node at the end of the key path, or null if there is none
	 */
	private Node findChildNode(Node n, CharVector[] cv, int depth) {
		Node[] nexts = n.getNext();

		if(depth == cv.length)
			return n;

		// Only the first getCurrentSize() slots of the child array are compared.
		for (int i = 0; i < n.getCurrentSize(); i++) {
			if (nexts[i].getKey().equals(cv[depth])) {
				return findChildNode(nexts[i], cv, depth + 1);
			}
		}
		return null;
	}

	/**
	 * Always returns true. An existing root is extended; otherwise a root built from key[0] and
	 * value is prepended to its bucket before the rest of the path is added.
	 */
	public boolean put(CharVector[] key, CharVector value) {
		assert key.length > 0;

		final int hash = key[0].hashCode();
		final CharVector input = key[0];
		ConcurrentCharKetSetEntry e;
		// The growth check runs before knowing whether key[0] is new, so the table can grow even
		// when the root already exists.
		final int c = count;

		if(c + 1 > threshold) {
			rehash();
		}

		// Re-read after a possible rehash so the index uses the new length.
		final ConcurrentCharKetSetEntry[] tab = table;
		final int index = hash & (tab.length - 1);
		final ConcurrentCharKetSetEntry first = tab[index];

		for(e = first; e != null; e = e.next) {

			if(e.hash == hash && e.key.getKey().equals(input)) {
				break;
			}

		}

		if(e != null) {
			insertNode(e.key, key, value, 1);
			return true;
		} else {
			// save first level node
			final Node pNode = new Node(input, value);
			tab[index] = new ConcurrentCharKetSetEntry(pNode, first);
			insertNode(pNode, key, value, 1);
			// count counts distinct roots, not full paths.
			count = c + 1;
		}

		return true;
	}

	/**
	 * Follows matching children. At the first missing element it builds a chain from cv[depth] to
	 * the last element, with every node carrying value, and passes its head to n.setNext. A path
	 * that already exists returns without touching any value; e.g. with A→B stored, [A,B,C] adds C
	 * under B, while [A,B] changes nothing.
	 */
	private void insertNode(Node n, CharVector[] cv, CharVector value, int depth) {
		if(depth >= cv.length) {
			return;
		}

		Node[] nexts = n.getNext();
		for (int i = 0; i < n.getCurrentSize(); i++) {
			if(nexts[i].getKey().equals(cv[depth])) {
				insertNode(nexts[i], cv, value, depth + 1);
				return;
			}
		}

		Node newNode = new Node(cv[depth], value);
		Node pNode = newNode;

		for(int i = depth + 1; i < cv.length; i++) {
			Node childNode = new Node(cv[i], value);
			pNode.setNext(childNode);
			pNode = childNode;
		}

		n.setNext(newNode);
	}

	private void rehash() {
		ConcurrentCharKetSetEntry[] oldTable = table;
		int oldCapacity = oldTable.length;
		// At the cap the threshold is left unchanged, so each later new put calls rehash again,
		// which returns at once.
		if(oldCapacity >= MAXIMUM_CAPACITY) {
			return;
		}

		ConcurrentCharKetSetEntry[] newTable = new ConcurrentCharKetSetEntry[oldCapacity << 1];
		threshold = (int)(newTable.length * loadFactor);
		final int sizeMask = newTable.length - 1;

		for(int i = 0; i < oldCapacity ; i++) {
			final ConcurrentCharKetSetEntry e = oldTable[i];
			if(e != null) {
				final ConcurrentCharKetSetEntry next = e.next;
				final int idx = e.hash & sizeMask;
				// Finds the last run of entries that all map to one new bucket; that tail is
				// placed whole and the entries before it are cloned. E.g. growing from 16 to 32, a
				// chain mapping to 3, 19, 19 reuses the two-entry tail in bucket 19 and clones the
				// first into bucket 3.
				if(next != null) {
					// the trailing run of entries that share a bucket is reused as is
					ConcurrentCharKetSetEntry lastRun = e;
					int lastIdx = idx;
					for(ConcurrentCharKetSetEntry last = next; last != null; last = last.next) {
						final int k = last.hash & sizeMask;
						if(k != lastIdx) {
							lastIdx = k;
							lastRun = last;
						}
					}
					newTable[lastIdx] = lastRun;
					for(ConcurrentCharKetSetEntry p = e; p != lastRun; p = p.next) {
						final int k = p.hash & sizeMask;
						final ConcurrentCharKetSetEntry n = newTable[k];
						newTable[k] = new ConcurrentCharKetSetEntry(p.key, n);
					}
				} else {
					newTable[idx] = e;
				}
			}
		}

		// Published only after the new table is fully built.
		table = newTable;
	}

	/**
	 * Nulls the slots in place, keeping the current capacity and threshold.
	 */
	public void clear() {
		if(count != 0) {
			final ConcurrentCharKetSetEntry[] tab = table;
			for(int i = 0; i < tab.length; i++){
				tab[i] = null;
			}
			keyByteSize = 0;
			count = 0;
		}
	}
}
