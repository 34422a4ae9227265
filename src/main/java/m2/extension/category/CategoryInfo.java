/*
 * Keeps a dictionary from category names to dense integer IDs and per-name document frequencies,
 * alongside parallel per-ID arrays of counters: DF, DF sum, TF sum, PRTF sum and TCK.
 * insertCategory assigns IDs in first-insertion order and then calls incrementCategoryDF, which
 * grows every counter array by one slot the first time a name is seen. writeTo and readFrom use
 * the same variable-byte layout: the document count, then the map entries, then one row per array
 * index. A read-write lock guards insertCategory, incrementCategoryDF and getDF, while the per-ID
 * counter methods, incrementDocSize and build take no lock. The changed flag is set by mutations
 * and cleared after a read or a write.
 */
package m2.extension.category;

import aiur.forge.util.ByteUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CategoryInfo {
	private HashMap<String, Integer> categoryIDs;
	private HashMap<String, Integer> categoryDfs;
	private int docSize;
	
	// per-category arrays, indexed by category ID
	private String[] categoryIDrv;
	private int[] categoryDFrv;
	private int[] categoryDFsum;
	private int[] categoryTFsum;
	private int[] categoryPRTFsum;
	private int[] categoryTCKrv;
	
	private boolean changed = false;

	private ReentrantReadWriteLock lock;
	
	public CategoryInfo() {
		categoryIDs = new HashMap<String, Integer>();
		categoryDfs = new HashMap<String, Integer>();
		docSize = 0;

		categoryIDrv = new String[] {};
		categoryDFrv = new int[] {};
		categoryDFsum = new int[] {};
		categoryTFsum = new int[] {};
		categoryPRTFsum = new int[] {};
		categoryTCKrv = new int [] {};
		
		// A freshly constructed instance counts as unsaved; readFrom clears the flag once loading
		// is done.
		changed = true;
		lock = new ReentrantReadWriteLock();
	}

	public int approxSize() {
		// Traced: with 10 map entries and 10 array rows, the result is 10*4*33 + 10*4*13 = 1320 +
		// 520 = 1840.
		int approxSize = this.categoryIDs.size() * 4 * 33;
		approxSize += this.categoryIDrv.length * 4 * 13;
		return approxSize;
	}
	
	public int getCategorySize() {
		return this.categoryIDs.size();
	}

	public void incrementCategoryDFSum(int catID, int df) {
		this.categoryDFsum[catID] += df;
	}
	
	public void incrementCategoryTFSum(int catID, int tf) {
		this.categoryTFsum[catID] += tf;
	}
	
	public void incrementCategoryPRTFSum(int catID, int prtf) {

		// saturate at Integer.MAX_VALUE instead of wrapping around
		long sum = (long) this.categoryPRTFsum[catID] + prtf;
		// The sum is computed in a long so it cannot wrap. For example, 2,147,483,000 + 1,000
		// gives 2,147,484,000, which is at least Integer.MAX_VALUE, so the slot is pinned at
		// 2,147,483,647.
		if ( sum >= Integer.MAX_VALUE) {
			this.categoryPRTFsum[catID] = Integer.MAX_VALUE;
		} else {
			this.categoryPRTFsum[catID] = (int) sum;
		}
	}
	
	public int getCategoryDFSum(int catID) {
		return this.categoryDFsum[catID];
	}

	public int getCategoryTFSum(int catID) {
		return this.categoryTFsum[catID];
	}

	public int getCategoryPRTFSum(int catID) {
		return this.categoryPRTFsum[catID];
	}
	
	public int getCategoryDFrv(int index) {
		return this.categoryDFrv[index];
	}
	

	public int getCategoryTCKrv(int index) {
		return this.categoryTCKrv[index];
	}
	
	public String getCategoryID(int index) {
		return this.categoryIDrv[index];
	}
	
	/**
	 * Reads fields in exactly the order writeTo writes them. Map IDs and array row positions are
	 * taken as stored, and the stream is closed after a successful read.
	 */
	public static CategoryInfo readFrom(InputStream is) throws IOException {
		CategoryInfo ci = new CategoryInfo();

		ci.docSize = ByteUtil.readVbInt(is);

		int categoryIDsSize = ByteUtil.readVbInt(is);
		for (int i = 0; i < categoryIDsSize; i++) {
			String cat = ByteUtil.readString(is);
			int id = ByteUtil.readVbInt(is);
			int df = ByteUtil.readVbInt(is);

			ci.categoryIDs.put(cat, new Integer(id));
			ci.categoryDfs.put(cat, new Integer(df));
		}

		// All six arrays are sized from the row count stored in the stream, not from the number of
		// map entries read above.
		int categoryIDrvSize = ByteUtil.readVbInt(is);
		ci.categoryIDrv = new String[categoryIDrvSize];
		ci.categoryDFrv = new int[categoryIDrvSize];
		ci.categoryDFsum = new int[categoryIDrvSize];
		ci.categoryTFsum = new int[categoryIDrvSize];
		ci.categoryPRTFsum = new int[categoryIDrvSize];
		ci.categoryTCKrv = new int[categoryIDrvSize];

		for (int i = 0; i < categoryIDrvSize; i++) {
			ci.categoryIDrv[i] = ByteUtil.readString(is);
			ci.categoryDFrv[i] = ByteUtil.readVbInt(is);
			ci.categoryDFsum[i] = ByteUtil.readVbInt(is);
			ci.categoryTFsum[i] = ByteUtil.readVbInt(is);
			ci.categoryPRTFsum[i] = ByteUtil.readVbInt(is);
			ci.categoryTCKrv[i] = ByteUtil.readVbInt(is);
		}
		is.close();

		ci.changed = false;
		
		return ci;
	}
	
	public int getDF(String category) {
		this.lock.readLock().lock();

		try {
			// A category that was never inserted gives a null lookup, so intValue throws
			// NullPointerException.
			return this.categoryDfs.get(category).intValue();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}
	
	/**
	 * For a new name, DF becomes 1 and DFrv, TCKrv, DFsum, TFsum and PRTFsum each gain a trailing
	 * slot. DFrv gets 1 there and the others get 0, so arrays of length 3 become length 4 with
	 * DFrv[3] = 1. In that branch catID is not read, so the new slot lands at the old length.
	 * categoryIDrv is grown by insertCategory, not here.
	 */
	public void incrementCategoryDF(String category , int catID ) {

		this.lock.writeLock().lock();
		try {
			Integer df = this.categoryDfs.get(category);
			if (df == null) {
				df = new Integer(1);
				
				// new category: grow every per-category array by one slot
				int newCategoryDFrv[] = new int[this.categoryDFrv.length + 1];
				System.arraycopy(this.categoryDFrv, 0, newCategoryDFrv, 0,
						this.categoryDFrv.length);
				newCategoryDFrv[this.categoryDFrv.length] = 1;			
				this.categoryDFrv = newCategoryDFrv;
				
				
				int newCategoryTCKrv[] = new int[this.categoryTCKrv.length + 1];
				System.arraycopy(this.categoryTCKrv, 0, newCategoryTCKrv, 0,
						this.categoryTCKrv.length);
				newCategoryTCKrv[this.categoryTCKrv.length] = 0;			
				this.categoryTCKrv = newCategoryTCKrv;
				
				
				int newcategoryDFsum[] = new int[this.categoryDFsum.length + 1];
				System.arraycopy(this.categoryDFsum, 0, newcategoryDFsum, 0,
						this.categoryDFsum.length);
				newcategoryDFsum[this.categoryDFsum.length] = 0;			
				this.categoryDFsum = newcategoryDFsum;
				
				int newCategoryTFsum[] = new int[this.categoryTFsum.length + 1];
				System.arraycopy(this.categoryTFsum, 0, newCategoryTFsum, 0,
						this.categoryTFsum.length);
				newCategoryTFsum[this.categoryTFsum.length] = 0;			
				this.categoryTFsum = newCategoryTFsum;
				
				
				int newCategoryPRTFsum[] = new int[this.categoryPRTFsum.length + 1];
				System.arraycopy(this.categoryPRTFsum, 0, newCategoryPRTFsum, 0,
						this.categoryPRTFsum.length);
				newCategoryPRTFsum[this.categoryPRTFsum.length] = 0;			
				this.categoryPRTFsum = newCategoryPRTFsum;
				


			} else {
				df = new Integer(df.intValue() + 1);
				// 카테고리당 df를 추가해준다.
				this.categoryDFrv[catID]++;
			}
			this.categoryDfs.put(category, df);
			this.changed = true;
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}
	
	/**
	 * The ID is the map size before insertion. With two entries, a new name "x" gets ID 2 and
	 * categoryIDrv[2] = "x". Every call, whether the name is new or repeated, raises its DF by one
	 * and returns its ID.
	 */
	public int insertCategory(String category) {
		this.lock.writeLock().lock();
		
		try {
			Integer catID = this.categoryIDs.get(category);
			if (catID == null) {
				catID = new Integer(this.categoryIDs.size());
				
				this.categoryIDs.put(category, catID);
				
				
				String newCategoryIDrv[] = new String[this.categoryIDrv.length + 1];
				System.arraycopy(this.categoryIDrv, 0, newCategoryIDrv, 0,
						this.categoryIDrv.length);
				newCategoryIDrv[this.categoryIDrv.length] = category;			
				this.categoryIDrv = newCategoryIDrv;			
				
				}
			// This call runs while the write lock is already held. ReentrantReadWriteLock lets the
			// holding thread acquire it again, so the call does not block.
			incrementCategoryDF(category, catID);
			this.changed = true;
			return catID;
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}
	
	public void incrementDocSize() {
		this.docSize++;
	}
	
	/**
	 * Rebuilds the ID-to-name and DF arrays from the two maps, placing each name at its own ID.
	 * DFsum, TFsum and PRTFsum are replaced with zero-filled arrays. The assert only runs when
	 * assertions are enabled.
	 */
	public void build() {
		assert this.categoryIDs.size() == this.categoryDfs.size();
		int categorySize = this.categoryIDs.size();
		
		this.categoryIDrv = new String[categorySize];
		this.categoryDFrv = new int[categorySize];
		this.categoryDFsum = new int[categorySize];
		this.categoryTFsum = new int[categorySize];
		this.categoryPRTFsum = new int[categorySize];
		
		
		for (Iterator<String> iter = this.categoryIDs.keySet().iterator(); iter.hasNext();) {
			String category = iter.next();
			int categoryID = this.categoryIDs.get(category);
			// IDs must fall in 0..size-1 or this index throws. insertCategory assigns them that
			// way.
			this.categoryIDrv[categoryID] = category;
			this.categoryDFrv[categoryID] = this.categoryDfs.get(category);
		}

		this.changed = true;
	}
	
	/**
	 * Map entries come out in HashMap iteration order. That order is harmless because each entry
	 * carries its own ID. The stream is closed and changed is cleared afterwards.
	 */
	public void writeTo(OutputStream os) throws IOException {
		ByteUtil.writeVbInt(os, this.docSize);

		ByteUtil.writeVbInt(os, this.categoryIDs.size());
		for (Iterator<String> iter = this.categoryIDs.keySet().iterator(); iter.hasNext();) {
			String cat = iter.next();
			ByteUtil.writeString(os, cat);
			ByteUtil.writeVbInt(os, this.categoryIDs.get(cat));
			ByteUtil.writeVbInt(os, this.categoryDfs.get(cat));
		}
		
		// Writes one row per categoryIDrv index, so the other five arrays must be at least that
		// long.
		ByteUtil.writeVbInt(os, this.categoryIDrv.length);
		for (int i = 0; i < this.categoryIDrv.length; i++) {
			ByteUtil.writeString(os, this.categoryIDrv[i]);
			ByteUtil.writeVbInt(os, this.categoryDFrv[i]);
			ByteUtil.writeVbInt(os, this.categoryDFsum[i]);
			ByteUtil.writeVbInt(os, this.categoryTFsum[i]);
			ByteUtil.writeVbInt(os, this.categoryPRTFsum[i]);
			ByteUtil.writeVbInt(os, this.categoryTCKrv[i]);
		}
		
		os.close();

		this.changed = false;
	}

	/**
	 * Returns the live maps themselves, so callers see and make changes directly.
	 */
	public HashMap<String, Integer> getCategoryDfs() { return this.categoryDfs; }
	public HashMap<String, Integer> getCategoryIDs() { return this.categoryIDs; }
	
	public int getDocSize() { return this.docSize; }
	
	public boolean isChanged() { return this.changed; }
	
	
	public void incrementCategoryTCK(int catID) {
		this.categoryTCKrv[catID]++;
	}
	
	/**
	 * Loads the file named by the first argument and discards the result. Any read error
	 * propagates as an IOException.
	 */
	public static void main(String[] args) throws IOException {
		FileInputStream is = new FileInputStream(args[0]);
		CategoryInfo.readFrom(is);
	}
}
