/*
 * Tests the file-backed dictionary managers. One manager's replace writes the dictionary to its
 * file, and another manager on the same file sees the change only after reload or when newly
 * built. stop() and recommend() build small in-memory dictionaries, which DatabaseTest also uses
 * to reset the server.
 */
package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiur.forge.util.vector.CharVector;
import m2.extension.category.msg.CategoryRecommendDictionary;
import m2.extension.category.msg.StopcategoryDictionary;
import m2.extension.category.service.CategoryRecommendManager;
import m2.extension.category.service.FieldCategoryRecommendManager;
import m2.extension.category.service.FieldStopcategoryManager;
import m2.extension.category.service.StopcategoryManager;

/** The dictionary managers find, replace and reload on their files. */
public class DictionaryManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns a stop-category dictionary holding the given words; with no words it is empty.
	 */
	static StopcategoryDictionary stop(String... words) {
		StopcategoryDictionary dic = new StopcategoryDictionary(16);
		for (String w : words)
			dic.add(w);
		return dic;
	}

	/**
	 * The value is a chain of number and category pairs joined by &=, as in
	 * 2&=15000000&=1&=04000000.
	 */
	static CategoryRecommendDictionary recommend(String key, String value) {
		CategoryRecommendDictionary dic = new CategoryRecommendDictionary(16);
		dic.add(key, value.toCharArray(), 0, value.length());
		return dic;
	}

	@Test
	public void stopcategoryManagerReplacesAndReloadsItsFile() throws Exception {
		File file = new File(tmp.getRoot(), "stopcategory.dic");
		// Built with false on a missing file, the manager creates that file.
		StopcategoryManager first = new StopcategoryManager(file, false);
		assertTrue(file.exists());
		assertFalse(first.find("Seoul"));

		StopcategoryManager second = new StopcategoryManager(file, false);
		second.replace(stop("Seoul", "서울"));
		// Seoul was added, yet SEOUL is found, so Latin words match without regard to case.
		assertTrue(second.find("SEOUL"));
		assertTrue(second.find(new CharVector("서울")));
		// first still holds the dictionary it loaded and does not see 서울 until it reloads.
		assertFalse(first.find("서울"));
		first.reload();
		// find also matches a stop word inside longer text, here in 서울.
		assertTrue(first.find("in 서울"));

		// A manager built with true leaves the file empty, so the next reload drops 서울.
		new StopcategoryManager(file, true);
		first.reload();
		assertFalse(first.find("서울"));

		// A dictionary copied through QueryProtocolTest.copy still accepts and finds new words.
		StopcategoryDictionary readBack = (StopcategoryDictionary) QueryProtocolTest.copy(stop());
		readBack.add("서울특별시청");
		readBack.add("부산");
		assertTrue(readBack.find("서울특별시청") && readBack.find("부산"));
	}

	@Test
	public void recommendManagerParsesChainedEntries() throws Exception {
		File file = new File(tmp.getRoot(), "categoryRecommend.dic");
		CategoryRecommendManager m = new CategoryRecommendManager(file, false);
		assertNull(m.get("축구"));
		// The chain parses into one entry per pair, in order: 15000000 with 2, then 04000000 with
		// 1, each carrying the term.
		m.replace(recommend("축구", "2&=15000000&=1&=04000000"));
		assertEquals("2&=15000000&=1&=04000000", m.get("축구"));
		assertTrue(m.existTerm(new CharVector("축구")));
		List<RecommendCategoryInfo> infos = new CategoryRecommendManager(file, false).getCategoryInfo("축구");
		assertEquals(2, infos.size());
		assertEquals("15000000", infos.get(0).getCategory());
		assertEquals(2, infos.get(0).getMatchProb());
		assertEquals("04000000", infos.get(1).getCategory());
		assertEquals(1, infos.get(1).getMatchProb());
		assertEquals("축구", infos.get(1).getTerm());
		// A term absent from the dictionary gives an empty list, not null.
		assertTrue(m.getCategoryInfo("야구").isEmpty());
	}

	@Test
	public void fieldManagersKeepOneDictionaryPerField() throws Exception {
		File file = new File(tmp.getRoot(), "fieldStopcategory.dic");
		FieldStopcategoryManager stops = new FieldStopcategoryManager(file, false);
		// Field names and dictionaries are matched by position, so TITLE gets 속보 and CONTENT gets
		// 기자.
		stops.replace(new String[] { "TITLE", "CONTENT" }, new StopcategoryDictionary[] { stop("속보"), stop("기자") });
		FieldStopcategoryManager read = new FieldStopcategoryManager(file, false);
		assertTrue(read.find("TITLE", "속보"));
		assertFalse(read.find("CONTENT", "속보"));
		// Offset 1 and length 2 select 기자 out of 김기자.
		assertTrue(read.find("CONTENT", "김기자".toCharArray(), 1, 2));

		File rfile = new File(tmp.getRoot(), "fieldRecommend.dic");
		FieldCategoryRecommendManager recommends = new FieldCategoryRecommendManager(rfile, false);
		recommends.replace(new String[] { "TITLE" }, new CategoryRecommendDictionary[] { recommend("골", "1&=15000000") });
		FieldCategoryRecommendManager rread = new FieldCategoryRecommendManager(rfile, false);
		assertEquals("15000000", rread.getFieldRecommendDic("TITLE").getCategoryInfo("골").get(0).getCategory());
		// A field with no dictionary gives null.
		assertNull(rread.getFieldRecommendDic("CONTENT"));
	}
}
