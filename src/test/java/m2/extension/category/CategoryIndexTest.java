/*
 * Builds a sample collection into a temporary folder before each test, with its category indexes.
 * It then opens CategoryIndexManager through the host's IndexManager, as a running server would.
 * The tests cover the index files and command-line apps, ranking across options and result ranges,
 * and stop categories and recommendations. They also cover key lists, features and validation,
 * adds, updates and clears that persist, and concurrent adds counted in the stored repository.
 */
package m2.extension.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiur.forge.util.VectorUtil;
import aiur.forge.util.vector.ByteVector;
import aiur.nexus.common.NxException;
import m2.core.structure.btree.BTreeRepository;
import m2.core.repository.RepositoryFile;
import m2.core.repository.document.Document;
import m2.core.service.index.IndexManager;
import m2.extension.category.msg.CategoryRecommendDictionary;
import m2.extension.category.msg.StopcategoryDictionary;

/**
 * The category index built by the host's full indexer through CategoryIndexMaker, and served by
 * CategoryIndexManager as the host opens it.
 */
public class CategoryIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SampleCollection c;

	@Before
	public void build() throws Exception {
		c = new SampleCollection(tmp.newFolder("server"));
		c.buildIndex(1 << 20);
	}

	private CategoryIndexManager open() throws Exception {
		// Each call opens a fresh manager over the index files written in build. Tests that write
		// call close before reopening.
		return (CategoryIndexManager) new IndexManager(c.setting, "adminServer", c.baseDir + "/index/").getCategoryManager();
	}

	static String[] ids(CategoryResult[] r) {
		String[] ids = new String[r.length];
		for (int i = 0; i < r.length; i++)
			ids[i] = r[i].catID;
		return ids;
	}

	@Test
	public void buildWritesTheIndexFilesAndTheAppsReadThem() throws Exception {
		// Four category indexes times three file kinds gives twelve files, all of which must
		// exist.
		for (String id : new String[] { "CATEGORY", "SUBJECT", "SUBJECTMATTER", "SUBJECTDETAIL" })
			for (String ext : new String[] { ".index", ".fs", ".info" })
				assertTrue(id + ext, new File(c.baseDir, "index/category." + id + ext).isFile());

		String prefix = c.baseDir + "/index/category.CATEGORY";
		ProgramRun r = ProgramRun.run(tmp.getRoot(), CategoryAnalyzerApp.class, prefix);
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, r.out.contains("승리\t") && r.out.contains("축구\t") && r.out.contains("금리\t"));
		// Terms from the discarded category must not appear in the analyzer output.
		assertFalse("discarded category's terms", r.out.contains("광고"));

		// a second build with a buffer so small that every document spills to the temp files
		File index1 = new File(c.baseDir, "index1");
		String repository = c.baseDir + "/repository/";
		RepositoryFile rep = new RepositoryFile(c.setting, false, repository);
		// This second full index of the same repository goes into index1. Its CATEGORY index must
		// compare equal to the first build, whatever the buffer size.
		new m2.core.index.FullIndexer(c.setting, 1, "index1/").fullIndex(new m2.core.repository.provider.DirectSequencialDocumentProvider(rep));
		rep.close();
		r = ProgramRun.run(tmp.getRoot(), CategoryCompareApp.class, prefix, index1 + "/category.CATEGORY");
		assertEquals(r.out, "Equal\n", r.out);
		// Comparing CATEGORY against a different index, SUBJECTDETAIL, is the negative case for
		// the compare app.
		r = ProgramRun.run(tmp.getRoot(), CategoryCompareApp.class, prefix, index1 + "/category.SUBJECTDETAIL");
		assertTrue(r.out, r.out.startsWith("Not Equal"));
	}

	@Test
	public void categoriesAreRankedForEveryOption() throws Exception {
		CategoryIndexManager cm = open();
		// Options 0, 1 and 2 must all produce the same ranking and order for these texts.
		for (int option = 0; option < 3; option++) {
			CategoryResult[] sports = cm.getCategory("CATEGORY".toCharArray(), "축구 선수 골 시장".toCharArray(), 0, 9, option, false, false);
			assertArrayEquals(new String[] { "15000000", "04000000" }, ids(sports));
			assertTrue(sports[0].prob > sports[1].prob);
			CategoryResult[] economy = cm.getCategory("CATEGORY".toCharArray(), "금리 주식 투자 선거".toCharArray(), 0, 9, option, false, false);
			assertArrayEquals(new String[] { "04000000", "11000000" }, ids(economy));
		}
		CategoryResult[] matter = cm.getCategory("SUBJECTMATTER".toCharArray(), "금리 시장 투자 수출".toCharArray(), 0, 9, 2, false, false);
		assertEquals("04006000", matter[0].catID);
		// Text with no indexed term yields an empty array, not an error.
		assertEquals(0, cm.getCategory("CATEGORY".toCharArray(), "없는 낱말".toCharArray(), 0, 9, 2, false, false).length);
	}

	@Test
	public void aRangeFromLaterRanksGivesThoseRanks() throws Exception {
		CategoryIndexManager cm = open();
		char[] text = "축구 금리 선거 시장 승리 승리".toCharArray();
		CategoryResult[] all = cm.getCategory("CATEGORY".toCharArray(), text, 0, 9, 2, false, false);
		assertEquals(3, all.length);
		// The range is start to end inclusive. Ranks 1 to 2 of the three results equal all[1] and
		// all[2].
		CategoryResult[] tail = cm.getCategory("CATEGORY".toCharArray(), text, 1, 2, 2, false, false);
		assertArrayEquals(Arrays.copyOfRange(ids(all), 1, 3), ids(tail));
		// A start past the last rank gives an empty array.
		assertEquals(0, cm.getCategory("CATEGORY".toCharArray(), text, 5, 9, 2, false, false).length);
		try {
			cm.getCategory("NOSUCH".toCharArray(), text, 0, 9, 2, false, false);
			fail("unknown category index");
		} catch (NxException expected) {
		}
	}

	@Test
	public void stopCategoriesAndRecommendationsTakeEffectThroughTheDictionaryService() throws Exception {
		CategoryIndexManager cm = open();
		char[] text = "축구 골 선거".toCharArray();
		// With both dictionary flags on and empty dictionaries, sports still ranks first.
		assertEquals("15000000", cm.getCategory("CATEGORY".toCharArray(), text, 0, 9, 2, true, true)[0].catID);

		StopcategoryDictionary stop = new StopcategoryDictionary(16);
		stop.add("축구");
		stop.add("골");
		// The stop dictionary is replaced live through the dictionary service. With the stop flag
		// on, 축구 and 골 no longer count, leaving only 선거's category.
		cm.getDictionaryService().getStopcategory().replace(stop);
		assertArrayEquals(new String[] { "11000000" }, ids(cm.getCategory("CATEGORY".toCharArray(), text, 0, 9, 2, true, false)));
		// With the stop flag off, the same text is ranked as if no stop dictionary existed.
		assertEquals("15000000", cm.getCategory("CATEGORY".toCharArray(), text, 0, 9, 2, false, false)[0].catID);

		CategoryRecommendDictionary recommend = new CategoryRecommendDictionary(16);
		// The entry reads as matchProb 1 for category 04000000. It puts that category first with
		// prob 100, ahead of the text's own best.
		char[] value = "1&=04000000".toCharArray();
		recommend.add("축구", value, 0, value.length);
		cm.getDictionaryService().getCategoryRecommend().replace(recommend);
		CategoryResult[] r = cm.getCategory("CATEGORY".toCharArray(), text, 0, 9, 2, false, true);
		assertEquals("04000000", r[0].catID);
		assertEquals(100f, r[0].prob, 0f);
		assertEquals("15000000", r[1].catID);
	}

	@Test
	public void keysFeaturesAndValidationAnswerFromTheIndex() throws Exception {
		CategoryIndexManager cm = open();
		// Keys are listed from the prefix 축 on. Two are asked for, and the first is 축구.
		char[][] keys = cm.getIndexKeyList("CATEGORY".toCharArray(), "축".toCharArray(), 0, 2);
		assertEquals("축구", new String(keys[0]));
		assertEquals(2, keys.length);
		assertEquals(1, cm.getIndexKeyList("CATEGORY".toCharArray(), "축".toCharArray(), 1, 1).length);

		FeatureResult f = cm.getFeatureResult("CATEGORY", "축구");
		assertEquals(2, f.getDf());
		assertTrue(f.getXq() > 0);
		// An unknown term reports df -1 instead of throwing.
		assertEquals(-1, cm.getFeatureResult("CATEGORY", "없음").getDf());

		assertTrue(cm.getCategoryValidationResult("CATEGORY", "04000000"));
		assertFalse(cm.getCategoryValidationResult("CATEGORY", "99000000"));
	}

	@Test
	public void addedDocumentsCountOnlyForKnownTermsAndClearEmptiesTheIndex() throws Exception {
		CategoryIndexManager cm = open();
		// The seven values fill the sample collection's fields in schema order. The three codes
		// form a new category family, 77000000.
		String[] values = { "11", "축구 소식", "축구 골 새말", "77000000", "77001000", "77001001", "" };
		cm.addDocument(11, new Document(values));
		cm.updateDocument(11, new Document(values));
		CategoryResult[] r = cm.getCategory("CATEGORY".toCharArray(), "축구".toCharArray(), 0, 9, 0, false, false);
		assertTrue(Arrays.asList(ids(r)).contains("77000000"));
		// 새말 is not indexed by the add, so the first key listed from it is some other key. Only
		// already known terms count.
		assertNotEquals("새말", new String(cm.getIndexKeyList("CATEGORY".toCharArray(), "새말".toCharArray(), 0, 1)[0]));
		// Flushing and closing, then reopening, shows the added category persisted. clear then
		// removes it.
		cm.flush();
		cm.close();

		cm = open();
		assertTrue(cm.getCategoryValidationResult("CATEGORY", "77000000"));
		cm.clear();
		assertEquals(0, cm.getCategory("CATEGORY".toCharArray(), "축구".toCharArray(), 0, 9, 0, false, false).length);
		assertFalse(cm.getCategoryValidationResult("CATEGORY", "77000000"));
		cm.close();
	}

	@Test
	public void documentsAddedByThreadsAtOnceAreAllCounted() throws Exception {
		CategoryIndexManager cm = open();
		Document d = new Document(new String[] { "11", "축구 소식", "축구 골", "77000000", "77001000", "77001001", "" });
		int before = countOf("축구");
		cm.addDocument(11, d);
		cm.flush();
		// The increment one add gives to 축구 is measured first, since a document can hold the term
		// more than once.
		int perDocument = countOf("축구") - before;
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 1000; i++)
					try {
						cm.addDocument(11, d);
					} catch (NxException e) {
						throw new RuntimeException(e);
					}
			});
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		cm.flush();
		cm.close();
		// One single add plus eight threads of 1000 adds gives 8001 adds. Each raises the count by
		// perDocument, so no concurrent increment may be lost.
		assertEquals(before + 8001 * perDocument, countOf("축구"));
	}

	/** The first int of a term's repository value, which counts every increment of the term. */
	private int countOf(String term) throws Exception {
		// The repository file is read directly, bypassing the manager, so the count reflects what
		// flush wrote to disk.
		ByteVector bv = new ByteVector();
		new BTreeRepository(c.baseDir + "/index/category.CATEGORY.index", false, 65536)
				.find(VectorUtil.charToByte(term.toCharArray(), 0, term.length()), bv);
		return VectorUtil.readInt(bv.vector, bv.start);
	}
}
