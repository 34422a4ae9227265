/*
 * Builds and queries a per-setting category index. addDocument joins the configured text fields
 * and extracts their distinct terms. For each of the document's non-discarded categories, it
 * raises per-term, per-category counters in a B-tree repository and totals kept in CategoryInfo.
 * getCategory extracts terms from a query and keeps those in the FeatureSet. It scores every
 * category listed under any kept term with smoothed log-probability sums, can put a
 * dictionary-based recommendation first, and returns a normalized, deduplicated slice of the
 * ranking. FeatureSet and CategoryInfo are read from their own files at construction and written
 * only by flush; a ReentrantLock serializes indexing, while queries use pooled extractors.
 */
package m2.extension.category;

import aiur.forge.util.CharUtil;
import aiur.forge.util.VectorUtil;
import aiur.forge.util.vector.ByteVector;
import aiur.forge.util.vector.CharVector;
import aiur.forge.util.vector.WritableByteVector;
import aiur.nexus.common.NxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import m2.context.setting.collection.CategorySetting;
import m2.context.setting.collection.CollectionSettingType;
import m2.context.setting.collection.DiscardCategory;
import m2.context.setting.collection.IndexField;
import m2.core.index.extractor.LineExtractor;
import m2.core.index.extractor.TermExtractor;
import m2.core.index.extractor.TermExtractorFactory;
import m2.core.index.extractor.TermExtractorPool;
import m2.core.index.search.IndexKeyDocsResult;
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;
import m2.core.schema.FieldSetting;
import m2.core.search.symbolmap.SymbolMapManager;
import m2.core.search.symbolmap.SymbolTable;
import m2.core.structure.btree.BTreeRepository;
import m2.extension.category.dic.recommend.RecommendCategory;
import m2.extension.category.plo.PLOExtractorFactory;
import m2.extension.category.plo.PLOExtractorPool;
import m2.extension.category.repository.FeatureSet;
import m2.extension.category.service.CategoryRecommendManager;
import m2.extension.category.service.StopcategoryManager;

public class CategoryIndexService {
	private static final String featureSetFileSuffix = ".fs";
	private static final String categoryIndexFilePrefix = "category.";
	private static final String categoryIndexFileSuffix = ".index";
	private static final String categoryInfoFileSuffix = ".info";
	private static final char fieldSeparator = '\n';

	private final DocumentSchema schema;
	private final CategorySetting setting;
	private String prefix;
	private BTreeRepository repository;
	private String categoryIndexFileName;
	private String featureSetFileName;
	private String categoryInfoFileName;

	private final FieldSetting categoryFieldSetting;
	private final FieldSetting[] categorizeFieldSettings;
	private final int categoryFieldIndex;
	private final int categorizeFieldSize;
	private final int[] categorizeFieldIndexes;
	private final boolean isMultiple;
	private final boolean useSymbolMap;
	private final boolean useEngMap;
	private final boolean useHanjaMap;
	private final boolean useSpCharMap;
	private final boolean useChinaMap;
	private final boolean useJapaneseMap;
	private final SymbolTable symbolMap;

	/**
	 * Serializes indexing: guards le, the indexing extractors, writeBV and the repository and
	 * categoryInfo updates in addDocument, and the repository read in getIndexKeyList.
	 */
	private final ReentrantLock lock;
	private final LineExtractor le;
	private final String baseDir;
	/**
	 * Loaded from or written to the .fs and .info files; clear replaces both in memory.
	 */
	private FeatureSet featureSet;
	private CategoryInfo categoryInfo;
	private final HashSet<String> discardCategory;

	private int btreePageSize;
	private StopcategoryManager stopcategory;
	private String dicDirectory;
	private String baseDirectory;
	private boolean useStopcategory;
	private CategoryRecommendManager categoryRecommend;
	private boolean useCategoryRecommend;
	private List<RecommendCategoryInfo> sortList;

	private TermExtractor extractor;
	private TermExtractor PLOextractor;
	private boolean usePLOExtractor = false;

	public CategoryIndexService(CollectionSettingType cs,
			DocumentSchema schema, CategorySetting categorySetting,
			String baseDir, boolean clean, int btreePageSize) throws NxException {
		this.prefix = categorySetting.getId();
		this.baseDir = baseDir;
		// Example: id "news" with baseDir "/idx/" gives "/idx/category.news.index",
		// "/idx/category.news.fs" and "/idx/category.news.info"; baseDir is concatenated directly,
		// so it must end with a separator.
		this.categoryIndexFileName = categoryIndexFilePrefix + this.prefix + categoryIndexFileSuffix;
		this.featureSetFileName = baseDir + categoryIndexFilePrefix + this.prefix + featureSetFileSuffix;
		this.categoryInfoFileName = baseDir + categoryIndexFilePrefix + this.prefix + categoryInfoFileSuffix;

		this.schema = schema;
		this.setting = categorySetting;
		this.btreePageSize = btreePageSize;
		// clean true starts the repository empty; false reopens the existing file, and both side
		// files must then load below or construction fails with NxException.
		this.repository = new BTreeRepository(baseDir + categoryIndexFileName, clean, btreePageSize);

		if (!clean) {
			try {
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(this.featureSetFileName));
				featureSet = FeatureSet.readFrom(bis);
				bis.close();
			} catch (IOException e) {
				throw new NxException("CategoryIndexService",
						"[ERROR] Load featureSet file",
						"Cannot load featureSet file.", e);
			}
			try {
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(this.categoryInfoFileName));
				categoryInfo = CategoryInfo.readFrom(bis);
				bis.close();
			} catch (IOException e) {
				throw new NxException("CategoryIndexService",
						"[ERROR] Load categoryInfo file",
						"Cannot load categoryInfo file.", e);
			}
		} else {
			// A fresh index starts with empty structures, and flush is called at once so the
			// repository and side files are written before any document arrives.
			featureSet = new FeatureSet(categorySetting.getFeatureSize());
			categoryInfo = new CategoryInfo();
			flush();
		}
		this.categoryFieldSetting = schema.get(categorySetting.getCategoryField());
		this.isMultiple = categoryFieldSetting.isMultiple();
		this.categoryFieldIndex = schema.indexOf(categorySetting.getCategoryField());

		List<IndexField> fieldList = categorySetting.getIndexField();
		this.categorizeFieldSize = fieldList.size();
		this.categorizeFieldSettings = new FieldSetting[categorizeFieldSize];
		this.categorizeFieldIndexes = new int[categorizeFieldSize];
		for (int i = 0; i < categorizeFieldSize; i++) {
			IndexField field = fieldList.get(i);
			this.categorizeFieldSettings[i] = schema.get(field.getId());
			this.categorizeFieldIndexes[i] = schema.indexOf(field.getId());
		}
		this.useEngMap = categorySetting.isUseEngMap();
		this.useHanjaMap = categorySetting.isUseHanjaMap();
		this.useSpCharMap = categorySetting.isUseSpCharMap();
		this.useChinaMap = categorySetting.isUseChinaMap();
		this.useJapaneseMap = categorySetting.isUseJapaneseMap();
		this.symbolMap = SymbolMapManager.getInstance().getSymbolMap(
				useEngMap, useHanjaMap, useSpCharMap, useChinaMap,
				useJapaneseMap);
		// A null table means no mapping is configured, and every later symbolMap call is skipped
		// on this flag.
		this.useSymbolMap = symbolMap != null;

		this.discardCategory = new HashSet<String>();
		List<DiscardCategory> discardList = categorySetting.getDiscardCategory();
		for (int i = 0; i < discardList.size(); i++) {
			String discardCat = discardList.get(i).getName();
			// Discard names are trimmed and mapped the same way document categories are in
			// addDocument, so the set lookup compares values normalized alike.
			discardCat = discardCat.trim();
			if (useSymbolMap) {
				discardCat = symbolMap.get(discardCat);
			}
			discardCategory.add(discardCat);
		}
		baseDirectory = cs.getBaseDirectory();
		dicDirectory = baseDirectory + "/dic";
		// Both dictionaries are always loaded here. getCategory overwrites these flags per query,
		// and since they are fields, the stopcategory flag from the last query also governs later
		// addDocument calls.
		useStopcategory = true;
		useCategoryRecommend = true;
		if (useStopcategory) {
			stopcategory = new StopcategoryManager(new File(dicDirectory,
					"stopcategory.dic"), false);
		}
		if (useCategoryRecommend) {
			categoryRecommend = new CategoryRecommendManager(new File(
					dicDirectory, "categoryRecommend.dic"), false);
		}
		sortList = new ArrayList<RecommendCategoryInfo>();

		String extractor = categorySetting.getExtractor();
		String extractorOption = categorySetting.getExtractorOption();
		boolean isUseExtractorSymbolMap = categorySetting
				.isUseExtractorSymbolMap();

		// Only for USEREXTRACTOR does the user-defined index class replace the option string;
		// other extractors receive the option as given.
		this.extractor = TermExtractorFactory.createTermExtractor(extractor,
				(extractor.equalsIgnoreCase("USEREXTRACTOR")) ? categorySetting
						.getUserExtractor().getIndexClass() : extractorOption,
				isUseExtractorSymbolMap);

		// The digits after "PLO_" become the option byte, e.g. "PLO_3" yields 3; a non-numeric or
		// out-of-range suffix makes Byte.parseByte throw NumberFormatException. The flag enables
		// PLO terms for both indexing and querying.
		if (extractorOption.indexOf("PLO_") >= 0) {
			usePLOExtractor = true;
			byte ploOption = Byte.parseByte(extractorOption.substring(extractorOption.indexOf("PLO_") + 4));
			boolean ploDebug = false;
			this.PLOextractor = PLOExtractorFactory.createPLOExtractor("PLO", ploDebug, ploOption);
		}

		this.le = new LineExtractor();
		this.lock = new ReentrantLock();
	}

	private void lock() {
		lock.lock();
	}

	private void unlock() {
		lock.unlock();
	}

	/**
	 * Accepts a term shorter than 32 chars that has at least one char CharUtil.isAlpha accepts or
	 * one Hangul syllable (U+AC00 to U+D7A3). A term made only of digits is rejected, and so is
	 * any term of 32 or more chars.
	 */
	private boolean validateTerm(CharVector cv) {
		if (cv.length >= 32)
			return false;
		for (int i = 0; i < cv.length; i++) {
			if (CharUtil.isAlpha(cv.vector[cv.start + i]))
				return true;
			if (cv.vector[cv.start + i] >= 0xAC00
					&& cv.vector[cv.start + i] < 0xD7A4)
				return true;
		}
		return false;
	}

	/**
	 * Joins the text fields, normalizes and filters the categories, and extracts distinct terms
	 * under the lock. It then takes the lock again to count those terms into each remaining
	 * category and raise the document total.
	 */
	public void addDocument(int docid, Document d) throws NxException {
		char[] categorizeFields = null;
		for (int i = 0; i < categorizeFieldSize; i++) {
			char[] fieldChar = d.getChar(categorizeFieldSettings[i],
					categorizeFieldIndexes[i]);
			// The first field is used as is; each later field follows a separator, so fields "ab"
			// and "cd" become "ab\ncd", 5 chars.
			if (categorizeFields == null) {
				categorizeFields = fieldChar;
			} else {
				char[] nCategorizeFields = new char[categorizeFields.length
						+ fieldChar.length + 1];
				System.arraycopy(categorizeFields, 0, nCategorizeFields, 0,
						categorizeFields.length);
				// Split term from each field
				nCategorizeFields[categorizeFields.length] = fieldSeparator;
				System.arraycopy(fieldChar, 0, nCategorizeFields,
						categorizeFields.length + 1, fieldChar.length);
				categorizeFields = nCategorizeFields;
			}
		}
		if (useSymbolMap) {
			categorizeFields = symbolMap.get(categorizeFields);
		}

		String[] category = null;
		// A multi-valued field yields one category per value; a single-valued field yields a
		// one-element array whose element may be null.
		if (isMultiple) {
			char[][] cats = d.getMultiChar(categoryFieldSetting, categoryFieldIndex);
			category = new String[cats.length];
			for (int i = 0; i < cats.length; i++) {
				category[i] = new String(cats[i]);
				if (category[i] != null) {
					category[i] = category[i].trim();
				}
			}
		} else {
			String singleCategory = d.getString(categoryFieldSetting, categoryFieldIndex);
			if (singleCategory != null) {
				singleCategory = singleCategory.trim();
			}
			category = new String[] { singleCategory };
		}

		if (useSymbolMap) {
			for (int i = 0; i < category.length; i++) {
				category[i] = symbolMap.get(category[i]);
			}
		}
		// Discarded entries are nulled and counted, then the survivors are compacted in order,
		// e.g. [A, B, C] with B discarded becomes [A, C].
		int discardCount = 0;
		for (int i = 0; i < category.length; i++) {
			if (discardCategory.contains(category[i])) {
				category[i] = null;
				discardCount++;
			}
		}
		// Such a document changes no counter, not even the document total.
		if (discardCount == category.length) {
			// All categories are discarded.
			return;
		}
		String[] newCategory = new String[category.length - discardCount];
		int discardedCatCount = 0;
		for (int i = 0; i < category.length; i++) {
			if (category[i] != null) {
				newCategory[discardedCatCount++] = category[i];
			}
		}
		category = newCategory;

		int stopwordCount = 0;
		// The set keeps each distinct term once per document, so a term counts at most once per
		// category however often it occurs.
		HashSet<CharVector> termSet = new HashSet<CharVector>();
		// The lock guards the shared LineExtractor and extractors. Counting into the repository
		// takes it again, so concurrent documents do not lose each other's counts.
		lock();
		try {
           // Each line le yields runs through the main extractor and, when enabled, the PLO
           // extractor.
           le.setInput(categorizeFields);
           CharVector line = new CharVector();
           while (le.next(line)) {
        	   CharVector cv = new CharVector();
        	   extractor.setInput(line.vector, line.start, line.length, true);
        	   boolean isStopword = false;
			   while (extractor.next(cv)) {
				   isStopword = false;
				   // Stopcategory matches never enter the term set.
				   if (useStopcategory && stopcategory.find(cv)) {
					   isStopword = true;
					   stopwordCount++;
				   }
				   if (!isStopword && validateTerm(cv)) {
					   termSet.add(cv);
					   // The set keeps the added instance, so a fresh CharVector is made for the
					   // next term; a rejected term's buffer is reused.
					   cv = new CharVector();
				   }
			   }
			   
				// PLO terms skip the stopcategory check and only need to pass validateTerm.
				if (usePLOExtractor) {
					PLOextractor.setInput(line.vector, line.start, line.length);
					while (PLOextractor.next(cv)) {
						if (validateTerm(cv)) {
							termSet.add(cv);
							cv = new CharVector();
						}
					}
				}
			}
		} finally {
			unlock();
		}

		CharVector[] terms = new CharVector[termSet.size()];
		Iterator<CharVector> iter = termSet.iterator();
		int i = 0;
		while (iter.hasNext()) {
			CharVector term = iter.next();
			terms[i] = term;
			i++;
		}
		// Counting runs under the lock because addCategory writes the repository, the shared
		// writeBV buffer and categoryInfo.
		lock();
		try {
			for (i = 0; i < category.length; i++) {
				addCategory(category[i], terms);
			}
			categoryInfo.incrementDocSize();
		} finally {
			unlock();
		}
	}

	/**
	 * Scratch buffer that repository.find fills in addCategory; it is shared across calls, and
	 * addDocument holds the lock while using it.
	 */
	ByteVector writeBV = new WritableByteVector();
	ByteVector readBV = new ByteVector();

	/**
	 * Registers the category, then rewrites the record of each term already present as a
	 * repository key and raises the category's DF, TF and PRTF totals; terms without a key are
	 * skipped. Each term has tf 1, so PRTF adds 1000 / terms.length in integer math: 400 terms add
	 * 2 each, and more than 1000 terms add 0.
	 */
	public void addCategory(String category, CharVector[] terms)
			throws NxException {
		int catID = categoryInfo.insertCategory(category);

		int tfSum = terms.length;
		int tf = 1;
		for (int i = 0; i < terms.length; i++) {
			byte[] bterm = VectorUtil.charToByte(terms[i].vector,
					terms[i].start, terms[i].length);
			if (repository.find(bterm, writeBV)) {
				byte[] bytes = incrementCategory(writeBV, catID);
				repository.insertOverride(bterm, bytes);
				categoryInfo.incrementCategoryDFSum(catID, 1);
				categoryInfo.incrementCategoryTFSum(catID, tf);
				categoryInfo.incrementCategoryPRTFSum(catID, tf * 1000 / tfSum);
			}
		}
	}

	/**
	 * Record layout: an int counter at 0, the entry count at 4, then 16-byte entries of catID, df,
	 * ctf and prtf. The counter rises on every call. An existing entry for catID gets df + 1;
	 * otherwise a new entry with df 1, ctf 0 and prtf 0 is appended and the category's TCK is
	 * raised.
	 */
	private byte[] incrementCategory(ByteVector resultVector, int catID)
			throws NxException {
		// Works on a copy, so the find buffer stays untouched until addCategory stores the result
		// with insertOverride.
		byte[] rtBytes = new byte[resultVector.length];
		System.arraycopy(resultVector.vector, resultVector.start, rtBytes, 0,
				resultVector.length);

		int offset = 0;
		// count of documents in the category
		int catSize = VectorUtil.readInt(rtBytes, offset);
		VectorUtil.writeInt(rtBytes, offset, catSize + 1);
		offset += 4;

		// count of categories containing this term
		int size = VectorUtil.readInt(rtBytes, offset);
		offset += 4;
		boolean containCategory = false;
		for (int cc = 0; cc < size; cc++) {
			int curCat = VectorUtil.readInt(rtBytes, offset);
			offset += 4;

			if (!containCategory && catID == curCat) {
				containCategory = true;
				int curDf = VectorUtil.readInt(rtBytes, offset);
				VectorUtil.writeInt(rtBytes, offset, curDf + 1);
				break;
			}
			offset += 12; // skip df, ctf and prtf
		}
		if (containCategory) {
			return rtBytes;
		}
		// Records are capped at 16378 bytes. With 1022 entries a record is 8 + 16352 = 16360 bytes
		// and may still grow to 16376. At 1023 entries, 16392 would exceed the cap, so no entry is
		// added while the counter is still raised.
		if (rtBytes.length + 16 > 16378) {
			// exceed limitation
			return rtBytes;
		}

		byte[] resultBytes = new byte[rtBytes.length + 16];
		System.arraycopy(rtBytes, 0, resultBytes, 0, rtBytes.length);
		VectorUtil.writeInt(resultBytes, 4, size + 1);
		// The new entry goes after the existing ones, at 8 + 16 * size, e.g. offset 24 when one
		// entry exists.
		int noffset = 8 + 16 * size;
		VectorUtil.writeInt(resultBytes, noffset, catID);
		VectorUtil.writeInt(resultBytes, noffset + 4, 1);
		VectorUtil.writeInt(resultBytes, noffset + 8, 0);
		VectorUtil.writeInt(resultBytes, noffset + 12, 0);

		categoryInfo.incrementCategoryTCK(catID);
		return resultBytes;
	}

	/**
	 * from and to are inclusive positions in the ranked list. option picks the statistic: 0
	 * document frequency, 1 term frequency, 2 proportional term frequency. The two flags overwrite
	 * the instance fields and reload the dictionaries on every call.
	 */
	public CategoryResult[] getCategory(char[] keywords, int from, int to, int option, boolean useStopcategory,
			boolean useCategoryRecommend) throws NxException {
		this.useStopcategory = useStopcategory;
		this.useCategoryRecommend = useCategoryRecommend;
		if (this.useStopcategory) {
			stopcategory.reload();
		}
		if (this.useCategoryRecommend) {
			categoryRecommend.reload();
		}

		// Queries use a pooled extractor keyed by extractor name and search class, not the shared
		// indexing extractor, and do not take the lock; the finally block returns it to the same
		// pool.
		TermExtractor extractor = TermExtractorPool.getPool(setting.getExtractor(), (setting.getExtractor()
				.equalsIgnoreCase("USEREXTRACTOR")) ? setting.getUserExtractor().getSearchClass() : "")
				.acquireExtractor();
		
		TermExtractor PLOextractor = null;
		if (usePLOExtractor) {
			PLOextractor = PLOExtractorPool.PLO_POOL.acquireExtractor();
		}
		
		HashMap<CharVector, Integer> keywordMap = new HashMap<CharVector, Integer>();
		HashMap<CharVector, Boolean> recommendKeywordMap = new HashMap<CharVector, Boolean>();
		try {
			CharVector cv = new CharVector();
			if (useSymbolMap) {
				keywords = symbolMap.get(keywords);
			}
			extractor.setInput(keywords, true);
			boolean isStopword = false;
			while (extractor.next(cv)) {
				isStopword = false;
				if (this.useStopcategory && stopcategory.find(cv)) {
					isStopword = true;
				}
				// Only feature-set terms that are not stopcategory entries count; keywordMap holds
				// their occurrence counts, e.g. a query repeating one feature term twice maps it
				// to 2.
				if (!isStopword && featureSet.contains(cv)) {
					Integer tf = keywordMap.get(cv);
					if (tf == null) {
						keywordMap.put(cv, 1);
					} else {
						keywordMap.put(cv, tf + 1);
					}
				}

				// Each recommendable term is recorded on its first occurrence, with true when it
				// was already counted as a feature term and false otherwise.
				if (this.useCategoryRecommend && hasCategory(cv) && !recommendKeywordMap.keySet().contains(cv)) {
					if (keywordMap.get(cv) == null) {
						recommendKeywordMap.put(cv, false);
					} else {
						recommendKeywordMap.put(cv, true);
					}
				}
				cv = new CharVector();
			}

			// PLO terms add to the feature counts but are not checked against stopcategory or the
			// recommendation dictionary.
			if (usePLOExtractor) {
				PLOextractor.setInput(keywords);
				while (PLOextractor.next(cv)) {
					if (featureSet.contains(cv)) {
						Integer tf = keywordMap.get(cv);
						if (tf == null) {
							keywordMap.put(cv, 1);
						} else {
							keywordMap.put(cv, tf + 1);
						}
					}
					cv = new CharVector();
				}
			}

		} finally {
			TermExtractorPool.getPool(setting.getExtractor(),
					(setting.getExtractor().equalsIgnoreCase("USEREXTRACTOR")) ? setting.getUserExtractor().getSearchClass() : "").releaseExtractor(extractor);
			if (usePLOExtractor) {
				PLOExtractorPool.PLO_POOL.releaseExtractor(PLOextractor);
			}
		}

		// nd is the total of all feature occurrences, td the number of distinct ones; with an
		// empty keywordMap, resMap stays empty and no score is computed.
		int nd = 0;
		int docs = categoryInfo.getDocSize();
		int td = keywordMap.size();
		HashMap<Integer, CategorySearchElement> resMap = new HashMap<Integer, CategorySearchElement>();

		// This step creates the element for every category listed under any query term, and
		// calculateAndReadFromCategoryInfo only fills existing elements, so this order must hold.
		nd += readTermInfoFromRepository(option, keywordMap, resMap);

		calculateAndReadFromCategoryInfo(option, nd, docs, resMap);

		ByteVector bv = new ByteVector();
		Iterator<CharVector> iter = keywordMap.keySet().iterator();
		// Indexed by internal category number; marks which categories list the current term, so
		// the rest get the smoothed zero-count score.
		boolean[] contain = new boolean[categoryInfo.getCategorySize()];
		while (iter.hasNext()) {
			Arrays.fill(contain, false);
			CharVector aterm = iter.next();
			int tf = keywordMap.get(aterm);
			byte[] bterm = VectorUtil.charToByte(aterm.vector, aterm.start,
					aterm.length);

			if (!repository.find(bterm, bv)) {
				// term does not exist
				continue;
			}
			// Smoothed query probability of the term, e.g. tf 2, nd 5, td 3 gives 2.5 / 6.5, about
			// 0.385.
			float prtd = (tf + 0.5F) / (nd + 0.5F * td);

			// Skips the 4-byte counter to reach the entry count, matching the layout written by
			// incrementCategory.
			int offset = bv.start;
			offset += 4;
			int size = VectorUtil.readInt(bv.vector, offset);
			offset += 4;
			int[] catIds = new int[size];
			int[] dfs = new int[size];
			int[] ctfs = new int[size];
			int[] prtfs = new int[size];
			for (int i = 0; i < size; i++) {
				catIds[i] = VectorUtil.readInt(bv.vector, offset);
				offset += 4;
				dfs[i] = VectorUtil.readInt(bv.vector, offset);
				offset += 4;
				ctfs[i] = VectorUtil.readInt(bv.vector, offset);
				offset += 4;
				prtfs[i] = VectorUtil.readInt(bv.vector, offset);
				offset += 4;

				CategorySearchElement c = resMap.get(catIds[i]);
				if (c != null) {
					if (option == 0) {
						c.cdf = dfs[i];
					} else if (option == 1) {
						c.cdf = ctfs[i];
					} else if (option == 2) {
						c.cdf = prtfs[i];
					}
					// Category probability of the term with the same smoothing, e.g. cdf 4, nc
					// 100, tck 20 gives 4.5 / 110, about 0.041; the score adds prtd times the log
					// of its ratio to prtd.
					c.prtc = (c.cdf + 0.5F) / (c.nc + 0.5F * c.tck);
					c.pr += (float) (prtd * Math.log(c.prtc / prtd));
					if (!contain[catIds[i]])
						contain[catIds[i]] = true;
				}
			}
			// Categories in resMap that lack this term still receive a term based on zprtc, so
			// every candidate is scored over the same keywords.
			for (int i = 0; i < categoryInfo.getCategorySize(); i++) {
				if (!contain[i]) {
					CategorySearchElement c = resMap.get(i);
					if (c != null) {
						c.pr += (prtd * Math.log(c.zprtc / prtd));
					}
				}
			}
		}

		CategorySearchElement[] resultElementArray = new CategorySearchElement[resMap.size()];
		Iterator<Integer> sresIter = resMap.keySet().iterator();
		int resultIndex = 0;
		float floatVal;
		// sumpr and minpr are taken before recommendation elements are appended, so those elements
		// do not enter the sum or the minimum.
		float sumpr = 0;
		float minpr = Float.POSITIVE_INFINITY;

		while (sresIter.hasNext()) {
			Integer i = sresIter.next();
			resultElementArray[resultIndex] = resMap.get(i);
			resultElementArray[resultIndex].categoryID = categoryInfo.getCategoryID(i);

			floatVal = resultElementArray[resultIndex].pr;
			sumpr += floatVal;
			if (minpr > floatVal) {
				minpr = floatVal;
			}
			resultIndex++;
		}

		// expandRecommend rebuilds sortList for each query, and getRecommendResult reads it
		// through makeResult, so expandRecommend must run first.
		sortList.clear();
		if (this.useCategoryRecommend && recommendKeywordMap.size() > 0) {
			resultElementArray = expandRecommend(recommendKeywordMap, resultElementArray, resultIndex);
		}
		// Without a recommendation, the keyword map is emptied.
		if (sortList.size() == 0) {
			recommendKeywordMap.clear();
		}
		Arrays.sort(resultElementArray);
		// to is clamped to the last index, e.g. 9 with 4 elements becomes 3; a from beyond that
		// returns an empty array.
		if (to >= resultElementArray.length) {
			to = resultElementArray.length - 1;
		}
		if (from > to) {
			return new CategoryResult[0];
		}
		return makeResult(from, to, recommendKeywordMap, resultElementArray, sumpr, minpr);
	}

	/**
	 * Places recommended categories first when there are any, then fills from the ranked list
	 * while skipping categories already recommended. Finally it keeps only the first result for
	 * each category ID.
	 */
	private CategoryResult[] makeResult(int from, int to, HashMap<CharVector, Boolean> recommendKeywordMap,
			CategorySearchElement[] resultElementArray, float sumpr, float minpr) {
		CategoryResult[] result = new CategoryResult[to - from + 1];
		Set<String> category = new HashSet<String>();
		int recommendCnt = 0;
		if (useCategoryRecommend) {
			recommendCnt = addRecommendToResultTop(recommendKeywordMap, from, to, result);
		}

		// The sum is divided by the array length, which includes any appended recommendation
		// elements.
		sumpr /= resultElementArray.length;

		if (recommendCnt == 0) {
			for (int i = from; i <= to; i++) {
				result[i - from] = getCategoryResult(resultElementArray[i], minpr, sumpr);
			}
		} else {
			boolean exist = false;
			// resultCnt is the next free slot after the recommendations; entries go there while
			// room remains, otherwise empty slots are filled at their own position.
			int resultCnt = recommendCnt;

			for (int i = from; i <= to; i++) {
				if (resultCnt <= to - from && result[i - from] != null) {
					exist = false;
					for (int j = 0; j < recommendCnt; j++) {
						if (resultElementArray[i].categoryID.equals(result[j].catID)) {
							exist = true;
						}
					}
					if (!exist) {
						result[resultCnt++] = getCategoryResult(resultElementArray[i], minpr, sumpr);
					}
				} else {
					if (result[i - from] == null) {
						result[i - from] = getCategoryResult(resultElementArray[i], minpr, sumpr);
					}
				}
			}
		}

		// Keeps the first CategoryResult for each catID, so a recommended category takes
		// precedence over the same category from the ranking.
		List<CategoryResult> dupl = new ArrayList<CategoryResult>();
		for (CategoryResult cr : result) {
			if (!category.contains(cr.getCatID())) {
				category.add(cr.getCatID());
				dupl.add(cr);
			}
		}

		CategoryResult[] totalResult = new CategoryResult[dupl.size()];
		for (int i = 0; i < dupl.size(); i++) {
			totalResult[i] = dupl.get(i);
		}
		return totalResult;
	}

	/**
	 * Normalizes against the minimum and mean: with minpr -10 and mean -6, pr -10 gives 37.5 and
	 * pr -6 gives 62.5.
	 */
	private CategoryResult getCategoryResult(CategorySearchElement categorySearchElement, float minpr, float sumpr) {
		float pr = (minpr - categorySearchElement.pr + sumpr) / (minpr + sumpr) * 100;
		return new CategoryResult(categorySearchElement.categoryID, pr);
	}

	/**
	 * Copies the recommendations into the front of result and returns their count, 0 when
	 * getRecommendResult returns null.
	 */
	private int addRecommendToResultTop(HashMap<CharVector, Boolean> recommendKeywordMap, int from, int to, CategoryResult[] result) {
		int recommendCount = 0;
		CategoryResult[] rResult = null;
		Set<CharVector> keySet = recommendKeywordMap.keySet();
		if ((rResult = getRecommendResult(keySet, to, from)) != null) {
			recommendCount = rResult.length;
			System.arraycopy(rResult, 0, result, 0, recommendCount);
		}
		return recommendCount;
	}

	/**
	 * Groups the dictionary entries of every recommendable keyword by category. A category
	 * qualifies when its group has at least as many entries as its first entry's matchProb, e.g.
	 * matchProb 2 needs two entries naming it. Its value sums each entry term's xq, and a term
	 * outside the feature set contributes -1.
	 */
	private CategorySearchElement[] expandRecommend(HashMap<CharVector, Boolean> recommendKeywordMap, CategorySearchElement[] resultElementArray, int resultIndex) {
		Map<String, RecommendCategoryInfo[]> orderByCategory = new HashMap<String, RecommendCategoryInfo[]>();
		Map<RecommendCategoryInfo, Float> subResult = new HashMap<RecommendCategoryInfo, Float>();

		for (Map.Entry<CharVector, Boolean> entry : recommendKeywordMap.entrySet()) {
			String keyword = entry.getKey().toString();
			List<RecommendCategoryInfo> values = categoryRecommend.getCategoryInfo(keyword);
			for (RecommendCategoryInfo rcinfo : values) {
				RecommendCategoryInfo[] old = orderByCategory.get(rcinfo.getCategory());
				if (old != null) {
					RecommendCategoryInfo[] value = new RecommendCategoryInfo[old.length + 1];
					System.arraycopy(old, 0, value, 0, old.length);
					value[value.length - 1] = rcinfo;
					orderByCategory.put(rcinfo.getCategory(), value);
				} else {
					orderByCategory.put(rcinfo.getCategory(), new RecommendCategoryInfo[] { rcinfo });
				}
			}
		}
		for (Map.Entry<String, RecommendCategoryInfo[]> order : orderByCategory.entrySet()) {
			String category = order.getKey();
			RecommendCategoryInfo[] value = order.getValue();
			int matchProb = value[0].getMatchProb();
			if (value.length >= matchProb) {
				float xqs = 0;
				for (RecommendCategoryInfo rcinfo : value) {
					xqs += searchFeatureInfo(rcinfo.getTerm()).getXq();
				}
				subResult.put(new RecommendCategoryInfo(value[0].getTerm(), matchProb, category), xqs);
			}
		}

		if (subResult.size() > 0) {
			// Each qualifying category, in the order sortByValue returns, is appended as an
			// element with score 0.
			this.sortList = RecommendCategoryInfo.sortByValue(subResult, false);
			for (RecommendCategoryInfo rcinfo : sortList) {
				resultElementArray = addCategorySearchElement(resultElementArray, rcinfo.getCategory());
			}
			return resultElementArray;
		}

		return resultElementArray;
	}

	private CategorySearchElement[] addCategorySearchElement(CategorySearchElement[] resultElementArray, String recomCategoryID) {
		CategorySearchElement[] newResultElementArray = new CategorySearchElement[resultElementArray.length + 1];
		System.arraycopy(resultElementArray, 0, newResultElementArray, 0, resultElementArray.length);
		CategorySearchElement c = new CategorySearchElement();
		c.categoryID = recomCategoryID;
		c.pr = 0;
		newResultElementArray[newResultElementArray.length - 1] = c;
		return newResultElementArray;
	}

	/**
	 * Fills the per-category totals for the chosen option and seeds each score with the log of the
	 * category prior divided by nd. Example: 50 of 1000 documents and nd 4 give log(0.05) / 4,
	 * about -0.749. zprtc is the smoothed probability of an absent term, e.g. nc 100 and tck 20
	 * give 0.5 / 110.
	 */
	private void calculateAndReadFromCategoryInfo(int option, int nd, int docs,
			HashMap<Integer, CategorySearchElement> resMap) {
		Iterator<Integer> resIter = resMap.keySet().iterator();
		while (resIter.hasNext()) {
			Integer i = resIter.next();
			CategorySearchElement c = resMap.get(i);
			if (option == 0) {
				c.nc = categoryInfo.getCategoryDFSum(i);
			} else if (option == 1) {
				c.nc = categoryInfo.getCategoryTFSum(i);
			} else if (option == 2) {
				c.nc = categoryInfo.getCategoryPRTFSum(i);
			}
			c.tck = categoryInfo.getCategoryTCKrv(i);
			c.zprtc = 0.5F / (c.nc + 0.5F * c.tck);
			int cdocs = categoryInfo.getCategoryDFrv(i);
			c.prck = (float) cdocs / docs;
			c.pr = (float) (Math.log(c.prck) / nd);
		}
	}

	/**
	 * Sums the query counts into nd. For each category listed in any term's record, it creates an
	 * empty element keyed by internal number and named via categoryInfo; df, ctf and prtf are read
	 * only to advance the offset.
	 */
	private int readTermInfoFromRepository(int option, HashMap<CharVector, Integer> keywordMap,
			HashMap<Integer, CategorySearchElement> resMap) throws NxException {
		int nd = 0;
		Iterator<CharVector> iter = keywordMap.keySet().iterator();
		ByteVector bv = new ByteVector();
		while (iter.hasNext()) {
			CharVector aterm = iter.next();
			int tf = keywordMap.get(aterm);
			nd += tf;
			byte[] bterm = VectorUtil.charToByte(aterm.vector, aterm.start, aterm.length);
			repository.find(bterm, bv);
			int offset = bv.start;
			offset += 4;
			int size = VectorUtil.readInt(bv.vector, offset);
			offset += 4;
			for (int i = 0; i < size; i++) {
				int catId = VectorUtil.readInt(bv.vector, offset);
				offset += 4;
				VectorUtil.readInt(bv.vector, offset);
				offset += 4;
				VectorUtil.readInt(bv.vector, offset);// ctf
				offset += 4;
				VectorUtil.readInt(bv.vector, offset);// prtf
				offset += 4;

				CategorySearchElement c = resMap.get(catId);
				if (c == null) {
					c = new CategorySearchElement();
					c.categoryID = categoryInfo.getCategoryID(catId);
					resMap.put(catId, c);
				}
			}
		}
		return nd;
	}

	/**
	 * Only the first sortList entry becomes a recommendation: a code known to categoryInfo gets
	 * score 100 with its stored ID, an unknown code is returned as is with score 0. Returns null
	 * when sortList is empty.
	 */
	private CategoryResult[] getRecommendResult(Set<CharVector> keywordSet, int to, int from) {
		CategoryResult[] recommendResult = new CategoryResult[to - from + 1];
		HashMap<String, Integer> categoryIdMap = categoryInfo.getCategoryIDs();
		int resultIndex = 0;
		List<RecommendCategory> recommendList = new ArrayList<RecommendCategory>();
		CharVector[] keywordArray = new CharVector[keywordSet.size()];

		keywordSet.toArray(keywordArray);

		if (sortList.size() > 0) {
			recommendList.add(new RecommendCategory(new CharVector(sortList.get(0).getCategory()), 0));

			Iterator<RecommendCategory> iter = recommendList.iterator();
			while (iter.hasNext()) {
				String catCode = iter.next().getCv().toString();
				boolean hasRecommendedCatId = false;
				if (categoryIdMap.get(catCode) != null) {
					int categoryIdx = categoryIdMap.get(catCode);
					for (int jj = 0; jj < resultIndex; jj++) {
						if (recommendResult[jj].catID == categoryInfo.getCategoryID(categoryIdx)) {
							hasRecommendedCatId = true;
						}
					}
					if (!hasRecommendedCatId) {
						recommendResult[resultIndex++] = new CategoryResult(categoryInfo.getCategoryID(categoryIdx), 100);
					}
				} else {
					for (int jj = 0; jj < resultIndex; jj++) {
						if (recommendResult[jj].catID.equals(catCode)) {
							hasRecommendedCatId = true;
						}
					}
					if (!hasRecommendedCatId) {
						recommendResult[resultIndex++] = new CategoryResult(catCode, 0);
					}
				}
				// Stops once the from..to slice is full.
				if (resultIndex > to - from) {
					break;
				}
			}
		}

		if (resultIndex == 0) {
			return null;
		}
		CategoryResult[] newResult = new CategoryResult[resultIndex];
		System.arraycopy(recommendResult, 0, newResult, 0, resultIndex);
		return newResult;
	}

	/**
	 * True when the keyword is a header in the recommendation dictionary or appears there as a
	 * term.
	 */
	public boolean hasCategory(CharVector keyword) {
		return hasHeader(keyword) || categoryRecommend.existTerm(keyword);
	}

	private boolean hasHeader(CharVector curKeyword) {
		return categoryRecommend.get(curKeyword.toString()) != null;
	}

	/**
	 * Empties the repository and replaces the side structures in memory; the .fs and .info files
	 * change only on the next flush.
	 */
	public void clear() throws NxException {
		repository.clear();
		this.featureSet = new FeatureSet(setting.getFeatureSize());
		this.categoryInfo = new CategoryInfo();
	}

	/**
	 * Closes the indexing extractors and the repository without calling flush, so pending
	 * side-file changes need a flush first.
	 */
	public void close() throws NxException {
		extractor.close();
		if (usePLOExtractor) {
			PLOextractor.close();
		}
		repository.close();
	}

	/**
	 * The repository always flushes; each side file is rewritten only when its structure reports a
	 * change, and a failed write raises NxException.
	 */
	public void flush() throws NxException {
		repository.flush();
		if (featureSet.isChanged()) {
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(featureSetFileName));
				featureSet.writeTo(bos);
				bos.close();
			} catch (IOException e) {
				System.out.println("[CategoryIndexService] : Cannot store featureSet file.");
				throw new NxException("CategoryIndexService",
						"[ERROR] Store featureSet file",
						"Cannot store featureSet file.", e);
			}
		}
		if (categoryInfo.isChanged()) {
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(categoryInfoFileName));
				categoryInfo.writeTo(bos);
				bos.close();
			} catch (IOException e) {
				throw new NxException("CategoryIndexService",
						"[ERROR] Store categoryInfo file",
						"Cannot store categoryInfo file.", e);
			}
		}
	}

	/**
	 * Updates go through addDocument and add the document's counts again.
	 */
	public void updateDocument(int docid, Document d) throws NxException {
		addDocument(docid, d);
	}

	public int workBufferSize() {
		return 0;
	}

	public void open(boolean create) throws NxException {
	}

	/**
	 * Returns the keys findRightKeys yields for key, start and length, converted back to chars; id
	 * is not used.
	 */
	public char[][] getIndexKeyList(char[] id, char[] key, int start, int length) throws NxException {
		lock();
		try {
			byte[] byteKey = VectorUtil.charToByte(key, 0, key.length);
			ByteVector[] keyList = repository.findRightKeys(byteKey, start, length);
			if (keyList == null || keyList.length == 0)
				return new char[0][];

			char[][] keyArray = new char[keyList.length][];
			for (int i = 0; i < keyList.length; i++) {
				keyArray[i] = VectorUtil.byteToChar(keyList[i].vector, keyList[i].start, keyList[i].length);
			}
			return keyArray;
		} finally {
			unlock();
		}
	}

	public IndexKeyDocsResult getIndexKeyDocList(char[] id, char[] key, int start, int length) {
		return null;
	}

	/**
	 * True only when the value is a category ID already registered in categoryInfo.
	 */
	public boolean categoryIdValidation(String categoryValue) {
		HashMap<String, Integer> cIdMap = categoryInfo.getCategoryIDs();
		if (cIdMap.containsKey(categoryValue)) {
			return true;
		}
		return false;
	}

	/**
	 * contains gives a membership check, then a linear, case-insensitive scan finds the term's xq
	 * and df; a miss returns an empty term with -1 for both.
	 */
	public FeatureResult searchFeatureInfo(String searchTerm) {
		if (featureSet.contains(CharVector.valueOf(searchTerm.toCharArray()))) {
			char[][] terms = featureSet.getTerms();
			float[] xqs = featureSet.getXqs();
			int[] dfs = featureSet.getDfs();
			for (int i = 0; i < terms.length; i++) {
				if (searchTerm.equalsIgnoreCase(String.valueOf(terms[i]))) {
					return new FeatureResult(searchTerm, xqs[i], dfs[i]);
				}
			}
		}
		return new FeatureResult("", -1, -1);
	}
}
