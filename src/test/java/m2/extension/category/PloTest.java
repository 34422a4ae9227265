/*
 * Checks named-entity extraction in two ways. The extractor's tester main reads lines from
 * standard input, with a names file placed under the temporary root. The sample collection is also
 * built with a PLO_3 option spliced into its category setting XML. The query-time option is
 * compared against an unchanged manager over the same index. The external option is judged by
 * which terms reach the feature index.
 */
package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import m2.context.setting.collection.CollectionSetting;
import m2.extension.category.plo.PLOExtractorTest;

/**
 * The named-entity extractor: its own tester, and the PLO_ extractor option of a category setting
 * (the tagger's names are those of the sample server home, stubs/server/plot/names.txt).
 */
public class PloTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testerPrintsTheEntitiesOfEachLine() throws Exception {
		// The names file is written under the temporary root, while the process runs in its child
		// folder work.
		ProgramRun.write(new File(tmp.getRoot(), "plot/names.txt"), "홍길동\tPERSON\n서울\tLOCATION\n");
		File work = tmp.newFolder("work");
		ProgramRun r = ProgramRun.run(work, "홍길동 서울 도착\n아무 이름 없음\n", PLOExtractorTest.class);
		assertEquals(r.out, 0, r.exit);
		// For the first input line the tester prints NE 2, each entity with its tag, then the
		// entity words alone. The second line has no names and gives NE 0, and > separates the
		// outputs as shown.
		assertTrue(r.out, r.out.contains("NE 2\n홍길동\tPERSON\n서울\tLOCATION\n홍길동\n서울\n>NE 0\n>"));
	}

	@Test
	public void ploOptionCountsNamedEntitiesAtQueryTime() throws Exception {
		SampleCollection c = new SampleCollection(tmp.newFolder("server"));
		// 1 << 20 gives a buffer size of 1048576.
		c.buildIndex(1 << 20);
		// The plain manager is built from the setting read before the XML is rewritten, and both
		// managers open the same index folder, so they differ only in the setting they were given.
		CategoryIndexManager plain = new CategoryIndexManager(c.setting, "adminServer", c.baseDir + "/index/", false);
		plain.open(false);
		File xml = new File(c.serverDir, "setting/chosun/collectionSetting.xml");
		ProgramRun.write(xml, ProgramRun.read(xml).replace("<extractor>KOREAN</extractor>",
				"<extractor>KOREAN</extractor><extractorOption>PLO_3</extractorOption>"));
		CollectionSetting ploSetting = c.readSetting();
		CategoryIndexManager plo = new CategoryIndexManager(ploSetting, "adminServer", c.baseDir + "/index/", false);
		plo.open(false);

		// Only the text containing 리그 is expected to score differently under the option. The other
		// text must score exactly the same, with a delta of 0.
		char[] withName = "리그 금리".toCharArray(), without = "골 금리".toCharArray();
		assertNotEquals(plain.getCategory("CATEGORY".toCharArray(), withName, 0, 0, 2, false, false)[0].prob,
				plo.getCategory("CATEGORY".toCharArray(), withName, 0, 0, 2, false, false)[0].prob, 0.001f);
		assertEquals(plain.getCategory("CATEGORY".toCharArray(), without, 0, 0, 2, false, false)[0].prob,
				plo.getCategory("CATEGORY".toCharArray(), without, 0, 0, 2, false, false)[0].prob, 0f);
	}

	@Test
	public void ploExternalOptionIndexesNamesInsideWords() throws Exception {
		File server = SampleCollection.copyServer(tmp.newFolder("server"));
		File data = new File(server, "collections/chosun/data/insert/sample.UTF-8");
		// Turning 리그 into 프로리그 in the input data places the name inside a longer word, so the
		// index shows whether it was split out.
		ProgramRun.write(data, ProgramRun.read(data).replace("리그", "프로리그"));
		File xml = new File(server, "setting/chosun/collectionSetting.xml");
		ProgramRun.write(xml, ProgramRun.read(xml).replace("<extractor>KOREAN</extractor>",
				"<extractor>KOREAN</extractor><externalOption>PLO_3</externalOption>"));
		SampleCollection c = new SampleCollection(server, "chosun");
		c.buildIndex(1 << 20);
		CategoryIndexManager cm = new CategoryIndexManager(c.setting, "adminServer", c.baseDir + "/index/", false);
		cm.open(false);
		// 리그 must become a feature with a positive df, while 프로 must be absent, which the manager
		// reports as a df of -1.
		assertTrue(cm.getFeatureResult("CATEGORY", "리그").getDf() > 0);
		assertEquals(-1, cm.getFeatureResult("CATEGORY", "프로").getDf());
	}
}
