/*
 * Builds an on-disk category index from per-category term statistics. Terms passed to insert
 * collect in an in-memory index; flush spills it to one of two alternating temporary files,
 * merging it with the previous spill. buildIndex merges the last spill with what is still in
 * memory, scores each term by chi-square into a feature set, adds per-category totals to the
 * category info, and stores each term's posting bytes in a B-tree. close then removes the temp
 * files and writes the feature set and category info files.
 */
package m2.extension.category.repository;

import aiur.forge.util.VectorUtil;
import aiur.forge.util.vector.ByteVector;
import aiur.forge.util.vector.CharVector;
import aiur.forge.util.vector.WritableByteVector;
import aiur.nexus.common.NxException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import m2.context.setting.collection.CollectionSettingType;
import m2.core.structure.btree.BTreeRepository;
import m2.extension.category.CategoryInfo;
import m2.extension.category.bulk.CategoryMemoryIndex;
import m2.extension.category.bulk.CategoryPosting;
import m2.extension.category.bulk.CategoryPostingIterator;
import m2.extension.category.bulk.MemoryIndexReader;
import m2.extension.category.bulk.MemoryIndexWriter;

public class CategoryRepository {
	private static final long serialVersionUID = -2764118783215478553L;

	private static final String featureSetFileSuffix = ".fs";
	private static final String categoryInfoFileSuffix = ".info";

	private static final String categoryIndexFilePrefix = "category.";
	private static final String categoryIndexFileSuffix = ".index";

	private FeatureSet featureSet;
	private BTreeRepository repository;

	private String featureSetFileName;
	private String categoryIndexFileName;

	private String categoryInfoFileName;
	private OutputStream featureSetOS;
	private OutputStream categoryInfoOS;

	private CategoryInfo categoryInfo;

	private String tempFilePath;
	private CategoryMemoryIndex tempIndex;

	/**
	 * current names the temp file that the next flush writes (suffix .0 or .1), and the other file
	 * holds the latest spill. mergeCount counts flushes, so zero means nothing has been spilled
	 * yet.
	 */
	private int current = 0;
	private int mergeCount = 0;

	public CategoryRepository(String baseDir, CollectionSettingType cs, String prefix, int featureSize, int btreePageSize) throws NxException {
		// Every file name starts with baseDir + "category." + prefix; baseDir is concatenated
		// directly, so it must end with its own separator.
		tempFilePath = baseDir + categoryIndexFilePrefix + prefix + categoryIndexFileSuffix + ".temp";
		tempIndex = new CategoryMemoryIndex(4096);

		categoryIndexFileName = categoryIndexFilePrefix + prefix + categoryIndexFileSuffix;

		featureSet = new FeatureSet(featureSize, true);
		repository = new BTreeRepository(baseDir + categoryIndexFileName, true, btreePageSize);

		featureSetFileName = baseDir + categoryIndexFilePrefix + prefix + featureSetFileSuffix;
		categoryInfoFileName = baseDir + categoryIndexFilePrefix + prefix + categoryInfoFileSuffix;
		categoryInfo = new CategoryInfo();

		try {
			// Both output files are created or truncated at construction, although they are
			// written only in close.
			featureSetOS = new BufferedOutputStream(new FileOutputStream(featureSetFileName));
			categoryInfoOS = new BufferedOutputStream(new FileOutputStream(categoryInfoFileName));
		} 
		catch(FileNotFoundException e) {
			throw new NxException("CategoryRepository", "[ERROR] initialize CategoryRepository", "Cannot find featureSet or categoryInfo file path.", e);
		}
	}

	public long approxSize() {
		return featureSet.approxSize() + repository.size() + tempIndex.approximateSize() + categoryInfo.approxSize();
	}

	public void close() throws NxException {
		// tempIndex is set to null here, so insert, flush or buildIndex after close would fail.
		tempIndex.clear();
		tempIndex = null;
		new File(tempFilePath + ".0").delete();
		new File(tempFilePath + ".1").delete();

		repository.close();

		try {
			featureSet.writeTo(featureSetOS);
			featureSetOS.close();
		} 
		catch (IOException e) {
			throw new NxException("CategoryRepository", "[ERROR] store featureSet file.", "Cannot store featureSet file.", e);
		}
		try {
			categoryInfo.writeTo(categoryInfoOS);
			categoryInfoOS.close();
		} 
		catch (IOException e) {
			throw new NxException("CategoryRepository", "[ERROR] store categoryInfo file.", "Cannot store categoryInfo file.", e);
		}
	}

	ByteVector writeVector = new WritableByteVector();

	public void incrementDocs() {
		categoryInfo.incrementDocSize();
	}

	ByteVector result = new ByteVector();
	
	public void insert(String category, CharVector terms[], int tfs[], int tfSum) throws NxException {
		int catID = categoryInfo.insertCategory(category);
		tempIndex.insert(catID, terms, tfs, tfSum);
	}

	public void buildIndex() throws NxException {
		// The category info is built first, ahead of getMaxXq, which reads per-category counts
		// from it.
		categoryInfo.build();

		// The file not named by current is the one the last flush wrote: after flushes into .0 and
		// then .1, current is 0 again, so this reads .1.
		String prevPath = tempFilePath + '.' + (current == 0 ? 1 : 0);
		
		long prevtime = System.currentTimeMillis();
		
		// Runs only if a spill exists. Each posting on disk absorbs the in-memory posting with the
		// same key, which is removed from memory, so the loop after this block sees only terms
		// that were never spilled.
		if(mergeCount > 0) {
			System.out.println("Final merge cateogry temp index ...");
			int readCount = 0;
			MemoryIndexReader reader = null;
			try {
				reader = new MemoryIndexReader(prevPath);

				CategoryPosting post = reader.read();
				while(post != null) {
					CategoryPosting mpost = tempIndex.remove(post.getKey());
					if(mpost != null) {
						post.merge(mpost);
					}

					int dfSum = post.getDfSum();
					
					featureSet.addTerm(post.getKey().toCharArray(), 
							getMaxXq(dfSum, post.getSize(), post.getCatIds(), post.getDfs()), 
							dfSum, post, repository.getDataSizeLimit());

					readCount++;
					post = reader.read();
				}
			} 
			catch (IOException e) {
				throw new NxException("CategoryRepository", "[ERROR] read temp index", "Cannot read temp index", e);
			} 
			finally {
				if(reader != null) {
					try { reader.close(); } catch (IOException e) { }
				}
			}
			System.out.println("Final merge cateogry temp index ... " + (System.currentTimeMillis() - prevtime) + "ms");
		}

		CategoryPostingIterator iterator = tempIndex.iterator();
		CategoryPosting post = iterator.next();

		while(post != null) {
			int dfSum = post.getDfSum();
			featureSet.addTerm(post.getKey().toCharArray(), 
					getMaxXq(dfSum, post.getSize(), post.getCatIds(), post.getDfs()), 
					dfSum, post, repository.getDataSizeLimit());
			post = iterator.next();
		}

		tempIndex.clear();
		
		CategoryPosting[] postings = featureSet.getPostings();
		int featureSetSize = featureSet.size();

		// For each kept feature, every category in its posting adds to that category's term count
		// and its df, tf and prtf sums; this happens even for postings that are later skipped as
		// too large.
		for(int i=0 ; i<featureSetSize ; i++) {
			CharVector cv = postings[i].getKey();
			byte[] bTerm = VectorUtil.charToByte(cv.vector, cv.start, cv.length);

			int size = postings[i].getSize();
			for(int cc=0 ; cc<size ; cc++) {
				int catId = postings[i].getCatIds()[cc];
				int df = postings[i].getDfs()[cc];
				int tf = postings[i].getTfs()[cc];
				int prtf = postings[i].getPrtfs()[cc];
				
				categoryInfo.incrementCategoryTCK(catId);
				categoryInfo.incrementCategoryDFSum(catId, df);
				categoryInfo.incrementCategoryTFSum(catId, tf);
				categoryInfo.incrementCategoryPRTFSum(catId, prtf);
			}

			byte[] bytes = postings[i].getBytes();
			// A posting whose bytes exceed the B-tree data size limit is only reported on standard
			// output and is not stored; all others go in through insertOverride under the term's
			// bytes.
			if(bytes.length > repository.getDataSizeLimit()) {
				System.out.println("max byte Term : " + new String(VectorUtil.byteToChar(bTerm, 0, bTerm.length)));
			}
			else {
				repository.insertOverride(bTerm, 0, bTerm.length, bytes, 0, bytes.length);
			}
		}
	}

	// chi-square score of the term against each of its categories; the largest one is returned
	private float getMaxXq(int catSize, int size, int catIds[], int dfs[]) {
		// n is the total document count. For category i, a is the term's df in that category, b is
		// its df in all other categories (catSize is the summed df), c is the category's
		// getCategoryDFrv count minus a, and d is what remains of n.
		float n = categoryInfo.getDocSize();
		int termCount = catSize;

		float maxXq = Float.NEGATIVE_INFINITY;
		for(int i=0 ; i<size ; i++) {
			float a = dfs[i];
			float b = termCount - dfs[i];
			float c = categoryInfo.getCategoryDFrv(catIds[i]) - dfs[i];
			float d = n - termCount - c;

			// With n=100, summed df 20, category count 40 and df 10, the values are a=10, b=10,
			// c=30 and d=50. Then (ad−cb)² = 40000 and the denominator is 40·60·20·80 = 3840000,
			// so xq ≈ 1.04. With size 0 the result is negative infinity, and a NaN from a zero
			// denominator never replaces the running maximum.
			float xq = (n * ((a * d - c * b ) * (a * d - c * b)) / ((a + c) * (b + d) * (a + b) * (c + d)));
			if(xq > maxXq) {
				maxXq = xq;
			}
		}
		return maxXq;
	}

	public void flush() throws NxException {
		MemoryIndexWriter writer = null;
		MemoryIndexReader reader = null;
		System.out.println("Flushing cateogry temp index ...");

		try {
			String currentPath = tempFilePath + '.' + current;
			String prevPath = tempFilePath + '.' + (current == 0 ? 1 : 0);

			writer = new MemoryIndexWriter(currentPath);

			// From the second flush on, the previous spill is copied posting by posting into the
			// new file, each posting merged with its in-memory match, which is then removed. The
			// leftover in-memory postings are appended after that. On the first flush, memory is
			// simply written out.
			if(mergeCount != 0) {
				reader = new MemoryIndexReader(prevPath);
				CategoryPosting post = reader.read();
				while(post != null) {
					CategoryPosting mpost = tempIndex.remove(post.getKey());
					if(mpost != null) {
						post.merge(mpost);
					}
					writer.write(post);

					post = reader.read();
				}

				writer.writeAll(tempIndex);
				tempIndex.clear();
			}
			else {
				writer.writeAll(tempIndex);
				tempIndex.clear();
			}

			mergeCount++;
			// The swap makes the file just written the one that the next flush or buildIndex
			// reads.
			current = (current == 0 ? 1 : 0);
		} 
		catch (IOException e) {
			throw new NxException("CategoryRepository", "[ERROR] merge temp index", "Cannot merge temp index", e);
		} 
		finally {
			if(writer != null) {
				try { writer.close(); } catch (IOException e) {}
			}
			if(reader != null) {
				try { reader.close(); } catch (IOException e) {}
			}
		} 
	}
}
