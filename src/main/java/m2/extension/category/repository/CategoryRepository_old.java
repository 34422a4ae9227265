/*
 * Builds a category term index in two passes. During loading, insert writes each term into the
 * temporary B-tree this object extends, under a record that counts the term's documents and keeps
 * per-category df, tf and scaled tf, while incrementDocs counts documents in categoryInfo.
 * buildIndex then walks that tree, ranks terms by their largest chi-square value into a bounded
 * FeatureSet, copies the kept terms' records into the final tree held in repository, and totals
 * per-category sums. close must come last: it closes both trees, deletes the superclass's file and
 * writes the feature set and category info to their own files.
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
import m2.core.structure.btree.BTreeBucket;
import m2.core.structure.btree.BTreeRepository;
import m2.extension.category.CategoryInfo;

/**
 * Holds the temporary tree through its superclass and the final tree in repository; both are
 * created with the same page size.
 */
public class CategoryRepository_old extends BTreeRepository {
	private static final long serialVersionUID = -2764118783215478553L;

	private static final String featureSetFileSuffix = ".fs";
	private static final String categoryInfoFileSuffix = ".info";
	private static final String categoryIndexFilePrefix = "category.";
	private static final String categoryIndexFileSuffix = ".index";
	
	/**
	 * Filled only by buildAll, up to featureSize terms, and serialized to the .fs file in close.
	 */
	private FeatureSet featureSet;
	private BTreeRepository repository;	//index file
	
	private String featureSetFileName;
	private String categoryIndexFileName;
	private String categoryInfoFileName;
	/**
	 * Opened in the constructor so a bad path fails at construction, but written to only in close.
	 */
	private OutputStream featureSetOS;
	private OutputStream categoryInfoOS;
	
	private CollectionSettingType cs;
	private CategoryInfo categoryInfo;
	
	
	public CategoryRepository_old(String baseDir, CollectionSettingType cs, String prefix, 
			int featureSize, int btreePageSize) throws NxException{
		super(baseDir + categoryIndexFilePrefix + prefix + categoryIndexFileSuffix + ".temp", true, btreePageSize);
		
		this.cs = cs;
		this.categoryIndexFileName = categoryIndexFilePrefix + prefix + categoryIndexFileSuffix;
		
		this.featureSet = new FeatureSet(featureSize, false);
		this.repository = new BTreeRepository(baseDir + categoryIndexFileName, true, btreePageSize);
		
		this.featureSetFileName = baseDir + categoryIndexFilePrefix+prefix+featureSetFileSuffix;
		this.categoryInfoFileName = baseDir + categoryIndexFilePrefix+prefix+categoryInfoFileSuffix;

		this.categoryInfo = new CategoryInfo();
		
		try {
			// FileOutputStream creates each file, truncating any existing one, as soon as the
			// repository is constructed.
			featureSetOS = new BufferedOutputStream(new FileOutputStream(featureSetFileName));
			categoryInfoOS = new BufferedOutputStream(new FileOutputStream(categoryInfoFileName));
		}
		catch (FileNotFoundException e) {
			throw new NxException("CategoryRepository", "[ERROR] initialize CategoryRepository", "Cannot find featureSet or categoryInfo file path.", e);
		}
	}
	
	public long approxSize() {
		return super.size() + (categoryInfo.getCategorySize()*20);
	}
	
	@Override
	public void close() throws NxException {
		// The superclass tree is closed before its file is deleted.
		super.close();
		new File(super.prefix).delete();
		
		repository.close();
		
		try {
			// The feature set and category info are serialized only here, so nothing reaches the
			// .fs or .info files unless close runs.
			featureSet.writeTo(featureSetOS);
			featureSetOS.close();
		} catch (IOException e) {
			throw new NxException("CategoryRepository", "[ERROR] store featureSet file.", "Cannot store featureSet file.", e);
		}
		
		try {
			categoryInfo.writeTo(categoryInfoOS);
			categoryInfoOS.close();
		} catch (IOException e) {
			throw new NxException("CategoryRepository", "[ERROR] store categoryInfo file.", "Cannot store categoryInfo file.", e);
		}
	}

	ByteVector writeVector = new WritableByteVector();
	
	/**
	 * Adds one occurrence of the given category to an existing term record.
	 */
	private byte[] incrementCategory(final ByteVector resultVector, final int catID, final int tf, final int tfSum) throws NxException {
		// Copies the record out of the lookup buffer so the edits below do not touch the bytes
		// find filled in.
		byte[] rtBytes = new byte[resultVector.length];
		System.arraycopy(resultVector.vector, resultVector.start, rtBytes, 0, resultVector.length);
		
		int offset = 0;
		// Record layout: int term document count, int number of category entries, then 16 bytes
		// per entry holding category ID, df, tf and tf scaled by 10000/tfSum. The first int rises
		// on every call, whether or not the category is new.
		int catSize = VectorUtil.readInt(rtBytes, offset);
		VectorUtil.writeInt(rtBytes, offset, catSize+1);
		offset += 4;
		
		int size = VectorUtil.readInt(rtBytes, offset);
		offset += 4;
		
		boolean containCategory = false;
		// Linear scan; after the ID is read, offset points at that entry's df, so the +12 skips
		// df, tf and scaled tf to reach the next ID.
		for(int cc=0; cc < size; cc++){
			int curCat = VectorUtil.readInt(rtBytes, offset);
			offset += 4;
			
			if(!containCategory && catID == curCat){
				containCategory = true;
				
				int curDf = VectorUtil.readInt(rtBytes, offset);
				VectorUtil.writeInt(rtBytes, offset, curDf+1);
				
				int curTF = VectorUtil.readInt(rtBytes, offset+4);
				VectorUtil.writeInt(rtBytes, offset+4, curTF+tf);
				
				int prTF = VectorUtil.readInt(rtBytes, offset+8);
				// Integer scaling that truncates: tf 3 of tfSum 40 adds 30000/40 = 750, tf 1 of
				// tfSum 30000 adds 0, and tfSum 0 throws ArithmeticException.
				VectorUtil.writeInt(rtBytes, offset+8, prTF+((tf*10000)/tfSum));
				
				break;
			}
			offset += 12;
		}
		
		if(containCategory){
			return rtBytes;
		}
		
		//there is no such categary. append new one.
		byte[] resultBytes = new byte[rtBytes.length+16];
		System.arraycopy(rtBytes, 0, resultBytes, 0, rtBytes.length);
		
		VectorUtil.writeInt(resultBytes, 4, size+1);
		int noffset = 8+(16*size);
		
		VectorUtil.writeInt(resultBytes, noffset, catID);
		VectorUtil.writeInt(resultBytes, noffset+4, 1);
		VectorUtil.writeInt(resultBytes, noffset+8, tf);
		VectorUtil.writeInt(resultBytes, noffset+12, (tf*10000)/tfSum);
		
		return resultBytes;
	}
	
	/**
	 * Creates a new term record holding a single category entry.
	 */
	private byte[] createCategory(final int catID, final int tf, final int tfSum) throws IOException {
		// 24 bytes: the header with document count 1 and one entry, then that entry with df 1, the
		// given tf and its scaled tf.
		byte[] returnBytes = new byte[24];
		
		VectorUtil.writeInt(returnBytes, 0, 1);
		VectorUtil.writeInt(returnBytes, 4, 1);
		VectorUtil.writeInt(returnBytes, 8, catID);
		VectorUtil.writeInt(returnBytes, 12, 1);
		VectorUtil.writeInt(returnBytes, 16, tf);
		VectorUtil.writeInt(returnBytes, 20, (tf*10000)/tfSum);
		
		return returnBytes;
	}
	
	public void incrementDocs(){
		categoryInfo.incrementDocSize();
	}
	
	/**
	 * Reused lookup buffer that find fills; insert and buildIndex both read from it, and its
	 * contents last only until the next find.
	 */
	ByteVector result = new ByteVector();
	/**
	 * terms and tfs are parallel, so tfs needs at least terms.length values. Each term is looked
	 * up and then rewritten with insertOverride, so a term repeated within one call is counted
	 * twice for the same category.
	 */
	public void insert(String category, CharVector[] terms, int[] tfs, int tfSum) throws NxException{
		// Resolved once per call, so every term in the call is credited to this category.
		int catID = categoryInfo.insertCategory(category);
		
		try{
			for(int i=0; i < terms.length; i++){
				byte[] byteTerm = VectorUtil.charToByte(terms[i].vector, terms[i].start, terms[i].length);
				
				byte[] insertBytes = null;
				if(find(byteTerm, result)){
					insertBytes = incrementCategory(result, catID, tfs[i], tfSum);
				}
				else{
					insertBytes = createCategory(catID, tfs[i], tfSum);
				}
				
				insertOverride(byteTerm, insertBytes);
			}
		}
		catch(IOException e){
			throw new NxException("CategoryRepository", "[ERROR] insert category", "An IOException is occurred during inserting category.", e);
		}
	}
	
	public void buildIndex() throws NxException{
		// build() runs before the walk, whose chi-square step reads getDocSize and getCategoryDFrv
		// from categoryInfo.
		categoryInfo.build();
		// Starts from the root page and leaves featureSet holding at most featureSize top-ranked
		// terms.
		buildAll(load(rootNum));	//from root
		
		// getTerms returns the whole backing array, whose slots past size() are null, so the loop
		// is bounded by size() instead.
		int featureSetSize = featureSet.size();
		char[][] terms = featureSet.getTerms();
		
		for(int i=0; i < featureSetSize; i++){
			byte[] bTerm = VectorUtil.charToByte(terms[i], 0, terms[i].length);
			// Every kept term came from the temporary tree, so a failed lookup is reported as an
			// error.
			if(find(bTerm, result)){
				//read prefix information.
				int offset = result.start;
				int catSize = VectorUtil.readInt(result.vector, offset);
				offset += 4;
				int size = VectorUtil.readInt(result.vector, offset);
				offset += 4;
				
				for(int cc=0; cc < size; cc++){
					int catId = VectorUtil.readInt(result.vector, offset);
					offset += 4;
					
					int df = VectorUtil.readInt(result.vector, offset);
					offset += 4;
					int tf = VectorUtil.readInt(result.vector, offset);
					offset += 4;
					int prtf = VectorUtil.readInt(result.vector, offset);
					offset += 4;
					
					//PART A. increment some category-relate data.
					categoryInfo.incrementCategoryTCK(catId);
					categoryInfo.incrementCategoryDFSum(catId, df);
					categoryInfo.incrementCategoryTFSum(catId, tf);
					categoryInfo.incrementCategoryPRTFSum(catId, prtf);
				}
				
				// The final tree receives the record bytes unchanged, straight from the lookup
				// buffer.
				repository.insertOverride(bTerm, 0, bTerm.length, result.vector, result.start, result.length);
			}
			else {
				throw new NxException("CategoryRepository", "[ERROR] create final index", "Cannot find key from temporary index : "+(new String(terms[i])));
			}
		}
	}
	
	/**
	 * Walks the temporary tree and adds every term to the feature set.
	 */
	private void buildAll(BTreeBucket page) throws NxException {
		// key and data are reused for each entry of this page; each recursion level makes its own
		// pair.
		ByteVector key = new ByteVector();
		ByteVector data = new ByteVector();
		
		// Leaf entries carry term records; inner entries carry the child page number as the first
		// int of their data, and the walk is depth-first.
		if(page.getLeaf()) {
			for(int i=0; i < page.getEntries(); i++){
				page.readEntry(i, key, data);
				
				char[] term = VectorUtil.byteToChar(key.vector, key.start, key.length);
				
				int offset = data.start;
				int catSize = VectorUtil.readInt(data.vector, offset);
				offset += 4;
				int size = VectorUtil.readInt(data.vector, offset);
				offset += 4;
				
				int[] catIds = new int[size];
				int[] dfs = new int[size];
				
				for(int cc=0; cc < size; cc++){
					catIds[cc] = VectorUtil.readInt(data.vector, offset);
					offset += 4;
					
					dfs[cc] = VectorUtil.readInt(data.vector, offset);
					// The +12 skips df, tf and scaled tf in one step, since only the ID and df are
					// needed here.
					offset += 12;
				}
				
				if((new String(term)).equalsIgnoreCase("서울")){
					System.out.println("dfSum="+catSize+"\tsize="+size+"\tcatIds.length="+catIds.length+"\tdfs.length="+dfs.length);
					
					for(int ff=0; ff < size; ff++){
						System.out.println(catIds[ff]+"\t"+dfs[ff]);
					}
					
					System.out.println("MAXXQ = "+getMaxXq(catSize, catIds, dfs));
				}
				
				//PART B. add to feature set
				featureSet.addTerm(term, getMaxXq(catSize, catIds, dfs), catSize);
			}
		}
		else{
			for(int i=0; i < page.getEntries(); i++){
				page.readEntry(i, key, data);
				BTreeBucket currentPage = load(VectorUtil.readInt(data.vector, data.start));
				buildAll(currentPage);
			}
		}
	}
	
	/**
	 * Returns the largest chi-square value of the term over its categories.
	 */
	private float getMaxXq(final int catSize, final int[] catIds, final int[] dfs){
		// For each category a 2x2 table is formed: a = documents in the category with the term, b
		// = term documents elsewhere, c = the category's getCategoryDFrv value minus a, d = the
		// rest of n.
		float n = categoryInfo.getDocSize();
		int termCount = catSize;
		
		float maxXq = Float.NEGATIVE_INFINITY;
		
		for(int i=0; i < dfs.length; i++){
			final float a = dfs[i];
			final float b = termCount - dfs[i];
			final float c = categoryInfo.getCategoryDFrv(catIds[i]) - dfs[i];
			final float d = n - termCount - c;
			
			// Chi-square n(ad-cb)^2/((a+c)(b+d)(a+b)(c+d)); with n 100, termCount 10, category
			// value 20 and df 8: a=8, b=2, c=12, d=78, ad-cb=600, giving 100*360000/1440000 = 25.
			float xq = ((n * ((a*d) - (c*b)) * ((a*d) - (c*b))) / ((a+c)*(b+d)*(a+b)*(c+d)));
			
			// A zero denominator yields NaN or infinity, and NaN never passes this test; with no
			// categories the result stays negative infinity.
			if(xq > maxXq){
				maxXq = xq;
			}
		}
		
		return maxXq;
	}
}
