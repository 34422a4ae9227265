/*
 * Stand-in for the host's m2.core.structure.btree.BTreeRepository: a file-backed sorted map of byte
 * keys to byte values in unsigned byte order, kept in memory and written on flush and close.
 * File: entry count, then each key and value as a 4-byte length and its bytes.
 */
package m2.core.structure.btree;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import aiur.forge.util.vector.ByteVector;
import aiur.nexus.common.NxException;

public class BTreeRepository {
	/** The file path. */
	protected String prefix;
	/** The page number of the root; the whole map is one leaf page here. */
	protected int rootNum = 0;
	private final int pageSize;
	private final TreeMap<byte[], byte[]> map = new TreeMap<byte[], byte[]>(Arrays::compareUnsigned);

	public BTreeRepository(String path, boolean create, int pageSize) throws NxException {
		this.prefix = path;
		this.pageSize = pageSize;
		File f = new File(path);
		if (create || !f.exists()) {
			flush();
			return;
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				map.put(read(in), read(in));
		} catch (IOException e) {
			throw new NxException("BTreeRepository", "[ERROR] open", "Cannot read " + path, e);
		}
	}

	private static byte[] read(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	public synchronized boolean find(byte[] key, ByteVector out) {
		byte[] v = map.get(key);
		if (v == null)
			return false;
		out.vector = v;
		out.start = 0;
		out.length = v.length;
		return true;
	}

	public synchronized void insertOverride(byte[] key, byte[] value) {
		map.put(key.clone(), value.clone());
	}

	public synchronized void insertOverride(byte[] k, int ko, int kl, byte[] v, int vo, int vl) {
		map.put(Arrays.copyOfRange(k, ko, ko + kl), Arrays.copyOfRange(v, vo, vo + vl));
	}

	/** Up to length keys from the given key on, in key order, after skipping start of them. */
	public synchronized ByteVector[] findRightKeys(byte[] key, int start, int length) {
		List<ByteVector> keys = new ArrayList<ByteVector>();
		int skip = start;
		for (byte[] k : map.tailMap(key, true).keySet()) {
			if (keys.size() >= length)
				break;
			if (skip-- > 0)
				continue;
			keys.add(new ByteVector(k, 0, k.length));
		}
		return keys.toArray(new ByteVector[keys.size()]);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized void flush() throws NxException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(prefix)))) {
			out.writeInt(map.size());
			for (Map.Entry<byte[], byte[]> e : map.entrySet()) {
				out.writeInt(e.getKey().length);
				out.write(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
		} catch (IOException e) {
			throw new NxException("BTreeRepository", "[ERROR] flush", "Cannot write " + prefix, e);
		}
	}

	public void close() throws NxException {
		flush();
	}

	/** The file's size in bytes. */
	public long size() {
		return new File(prefix).length();
	}

	/** The largest value an entry may hold: half a page. */
	public int getDataSizeLimit() {
		return pageSize / 2;
	}

	/** The page with this number: the one leaf page that holds every entry. */
	protected BTreeBucket load(int pageNo) throws NxException {
		return new BTreeBucket(new ArrayList<Map.Entry<byte[], byte[]>>(map.entrySet()));
	}
}
