/*
 * Stand-in for the host's m2.core.structure.btree.BTreeBucket: one page of a BTreeRepository.
 */
package m2.core.structure.btree;

import java.util.List;
import java.util.Map;

import aiur.forge.util.vector.ByteVector;

public class BTreeBucket {
	private final List<Map.Entry<byte[], byte[]>> entries;

	BTreeBucket(List<Map.Entry<byte[], byte[]>> entries) {
		this.entries = entries;
	}

	public boolean getLeaf() {
		return true;
	}

	public int getEntries() {
		return entries.size();
	}

	public void readEntry(int i, ByteVector key, ByteVector data) {
		byte[] k = entries.get(i).getKey(), v = entries.get(i).getValue();
		key.vector = k;
		key.start = 0;
		key.length = k.length;
		data.vector = v;
		data.start = 0;
		data.length = v.length;
	}
}
