/*
 * Runs the category programs through their main methods against the server that TestServer starts
 * once on port 5555. Each test checks the program's printed output and the result files it writes,
 * and several then pass those result files to a verifier whose tab-separated rows are parsed by
 * rows. The static server folder and the setting and testset paths are set once in server() and
 * shared by every test. Each test gets its own temporary folder, which serves as the runs' working
 * folder and holds their inputs and outputs.
 */
package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import m2.extension.category.app.CategorySearch;
import m2.extension.category.app.CategoryTester;
import m2.extension.category.app.CategoryTester2;
import m2.extension.category.app.CategoryTester2Verifier;
import m2.extension.category.app.CategoryTester3;
import m2.extension.category.app.CategoryTesterVerifier;
import m2.extension.category.app.ShrinkageCategoryTester;
import m2.extension.category.kisti.KistiCategoryTester;
import m2.extension.category.kisti.KistiCategoryTesterVerifier;
import m2.extension.category.kisti.KistiDBUpload;
import m2.extension.category.metrix.MetrixCategoryTester;
import m2.extension.category.metrix.ResultMaker;
import m2.extension.category.naver.NaverCategoryTester;
import m2.space.server.m2server.M2Server;

/** The testers and verifiers, each from its main, against the running stand-in server. */
public class TesterTest {
	/**
	 * Each test gets a new folder, so files such as out2.txt written in one test are never seen by
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled by server(); copy, setting and testset all resolve against it, so they are valid only
	 * after that method has run.
	 */
	static File server;
	static String setting;
	static String testset;

	@BeforeClass
	public static void server() throws Exception {
		// TestServer.start is synchronized and builds the server folder only while its static dir
		// is null, so every test class in the same JVM reuses one server.
		server = TestServer.start();
		setting = new File(server, "setting/chosun/collectionSetting.xml").getPath();
		testset = new File(server, "testset/testset.chosun.UTF-8").getPath();
	}

	/**
	 * Copies a file from the server folder into a test's folder, replacing any file already there,
	 * which Files.copy would otherwise refuse with FileAlreadyExistsException.
	 */
	static void copy(String from, File to) throws Exception {
		// On a system whose separator is '/', a target such as "F:\\...\\collectionSetting.xml" is
		// one file name inside the work folder, so this call then makes only that folder.
		to.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(new File(server, from).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The verifier rows: category to {real, searched, zero, returned}. */
	static Map<String, int[]> rows(String out) {
		Map<String, int[]> rows = new HashMap<String, int[]>();
		for (String line : out.split("\n")) {
			String[] c = line.split("\t");
			// Only five-column lines are kept, and SUM is skipped because CategoryTester2Verifier
			// prints its total as a five-column row ("SUM\t4\t5\t4\t0"); for example
			// "15000000\t2\t2\t0\t1" becomes {2, 2, 0, 1}. A repeated category overwrites the
			// earlier row, and a non-numeric column throws NumberFormatException.
			if (c.length == 5 && !c[0].equals("SUM"))
				rows.put(c[0], new int[] { Integer.parseInt(c[1]), Integer.parseInt(c[2]), Integer.parseInt(c[3]), Integer.parseInt(c[4]) });
		}
		return rows;
	}

	/** How often each category stands in the result file (columns after the document id). */
	static Map<String, Integer> returned(String resultFile, int skip) {
		Map<String, Integer> n = new HashMap<String, Integer>();
		for (String line : resultFile.split("\n")) {
			// trim drops a trailing tab or '\r', so "T1\t15000000\t" with skip 1 counts 15000000
			// once, while "T1\t" or an empty line counts nothing.
			String[] c = line.trim().split("\t");
			for (int i = skip; i < c.length; i++)
				n.merge(c[i], 1, Integer::sum);
		}
		return n;
	}

	@Test
	public void categorySearchPrintsTheCategoriesOfEachQueryLine() throws Exception {
		File queries = new File(tmp.getRoot(), "queries.txt");
		ProgramRun.write(queries, "축구 선수 골\n\n금리 주식 투자\n");
		// The queries file's second line is empty, yet the third line is reported as [3], so
		// numbering follows the file's line positions.
		ProgramRun r = ProgramRun.run(tmp.getRoot(), CategorySearch.class, "127.0.0.1", "5555", "chosun", "CATEGORY", "2", "2", queries.getPath());
		assertTrue(r.out, r.out.contains("[1] 0 : 15000000 ("));
		assertTrue(r.out, r.out.contains("[3] 0 : 04000000 ("));
		assertTrue(r.out, r.out.contains("end..."));

		r = ProgramRun.run(tmp.getRoot(), CategorySearch.class, "127.0.0.1", "5555", "nochosun", "CATEGORY", "2", "2", queries.getPath());
		assertTrue(r.out, r.out.contains("end...") && !r.out.contains("[1] 0 :"));
	}

	@Test
	public void testersWriteResultFilesAndVerifiersCountThem() throws Exception {
		File out2 = new File(tmp.getRoot(), "out2.txt");
		ProgramRun r = ProgramRun.run(tmp.getRoot(), CategoryTester2.class, "127.0.0.1", "5555", setting, "SUBJECT", "ID", "2", testset, "2", out2.getPath(), "UTF-8");
		// The testset holds four documents, and out2 gets one result line per document.
		assertTrue(r.out, r.out.contains("DOCS : 4"));
		String results = ProgramRun.read(out2);
		assertTrue(results, results.startsWith("T1\t15000000\t"));
		assertEquals(4, results.split("\n").length);

		ProgramRun v = ProgramRun.run(tmp.getRoot(), CategoryTester2Verifier.class, setting, "SUBJECT", out2.getPath(), testset);
		// The second column counts 5 because each document can carry more than one category while
		// the first column counts 4 documents.
		assertTrue(v.out, v.out.contains("SUM\t4\t5\t4\t0"));
		assertEquals(2, rows(v.out).get("15000000")[1]);

		ProgramRun v1 = ProgramRun.run(tmp.getRoot(), CategoryTesterVerifier.class, setting, "SUBJECT", out2.getPath(), testset);
		Map<String, int[]> rows = rows(v1.out);
		// The document ids in the result file must not turn into category rows.
		assertFalse(v1.out, rows.containsKey("T1"));
		assertEquals(2, rows.get("15000000")[0]);
		assertEquals(2, rows.get("15000000")[1]);
		// Each category's returned column must equal the number of times it appears in out2 after
		// the id column.
		for (Map.Entry<String, Integer> e : returned(results, 1).entrySet())
			assertEquals(e.getKey(), (int) e.getValue(), rows.get(e.getKey())[3]);
		assertTrue(v1.out, v1.out.contains("SUM\t4\t4\t0"));

		File single = new File(tmp.getRoot(), "single/collectionSetting.xml");
		// Removes the multiple flag from SUBJECT in a copied setting, and the verifier must still
		// total the four documents.
		ProgramRun.write(single, ProgramRun.read(new File(setting)).replace("<id>SUBJECT</id><multiple>true</multiple>", "<id>SUBJECT</id>"));
		ProgramRun v2 = ProgramRun.run(tmp.getRoot(), CategoryTesterVerifier.class, single.getPath(), "SUBJECT", out2.getPath(), testset);
		assertTrue(v2.out, v2.out.contains("SUM\t4\t"));
	}

	@Test
	public void aDocumentTheServerRefusesKeepsAnEmptyResultLine() throws Exception {
		File other = new File(tmp.getRoot(), "other/collectionSetting.xml"), out2 = new File(tmp.getRoot(), "out2.txt");
		// The setting's collection id becomes one the server does not hold, so every document
		// fails but still gets its id and a tab with no category.
		ProgramRun.write(other, ProgramRun.read(new File(setting)).replace("<id>chosun</id>", "<id>nochosun</id>"));
		ProgramRun r = ProgramRun.run(tmp.getRoot(), CategoryTester2.class, "127.0.0.1", "5555", other.getPath(), "SUBJECT", "ID", "2", testset, "2", out2.getPath(), "UTF-8");
		assertTrue(r.out, r.out.contains("DOCS : 4"));
		assertTrue(ProgramRun.read(out2), ProgramRun.read(out2).startsWith("T1\t\nT2\t\n"));
	}

	@Test
	public void testerOneSwitchesSettingsBySubjectInfoAndTesterThreeNumbersDocuments() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		// The same arguments given to CategoryTester3 below give T2 04000000 instead of 04006000,
		// and each line is prefixed with a running number.
		ProgramRun r = ProgramRun.run(tmp.getRoot(), CategoryTester.class, "127.0.0.1", "5555", setting, "SUBJECT", "SUBJECTMATTER", "ID", "1", testset, "2", out.getPath(), "UTF-8", "true");
		assertTrue(r.out, r.out.contains("DOCS : 4"));
		String[] lines = ProgramRun.read(out).split("\n");
		assertEquals("T1\t15000000\t", lines[0]);
		assertEquals("T2\t04006000\t", lines[1]);
		assertEquals("T3\t11000000\t", lines[2]);

		// Overwrites the out file written by the previous run.
		r = ProgramRun.run(tmp.getRoot(), CategoryTester3.class, "127.0.0.1", "5555", setting, "SUBJECT", "SUBJECTMATTER", "ID", "1", testset, "2", out.getPath(), "UTF-8", "true");
		lines = ProgramRun.read(out).split("\n");
		assertEquals("1\tT1\t15000000\t", lines[0]);
		assertEquals("2\tT2\t04000000\t", lines[1]);
	}

	@Test
	public void shrinkageMergesTheThreeLevels() throws Exception {
		ProgramRun r = ProgramRun.run(tmp.getRoot(), ShrinkageCategoryTester.class, setting, "SUBJECTDETAIL", "2", testset);
		assertTrue(r.out, r.out.contains("DOCS : 4"));
		Map<String, int[]> rows = rows(r.out);
		// Index 0 is the real count and index 1 the searched count, both 1 for this category.
		assertEquals(r.out, 1, rows.get("15054001")[0]);
		assertEquals(r.out, 1, rows.get("15054001")[1]);
		int returned = 0;
		for (int[] row : rows.values())
			returned += row[3];
		// 4 documents times the "2" argument: the test expects every document to get exactly two
		// categories.
		assertEquals(4 * 2, returned);
	}

	@Test
	public void metrixTesterAndResultMaker() throws Exception {
		File work = tmp.getRoot();
		// MetrixCategoryTester takes no arguments, so its inputs are placed at these fixed
		// Windows-style names under the work folder.
		copy("setting/matrix/collectionSetting.xml", new File(work, "F:\\DQSOLUTION\\categorizer\\servers\\adminServer\\setting\\matrix\\collectionSetting.xml"));
		copy("testset/testset.matrix.UTF-8", new File(work, "E:\\Development\\Categorizer\\BMT-20091103\\testset.matrix.UTF-8"));
		ProgramRun r = ProgramRun.run(work, MetrixCategoryTester.class);
		assertTrue(r.out, r.out.contains("DOCS : 3"));
		// The tester's output is decoded as MS949 and must begin with document 11 and a category
		// starting with 01.
		String results = new String(Files.readAllBytes(new File(work, "E:\\Development\\Categorizer\\BMT-20091103\\testset.matrix.output").toPath()), "MS949");
		assertTrue(results, results.startsWith("11\t01"));

		File f2 = new File(work, "f2.UTF-8"), summary = new File(work, "summary.UTF-8");
		r = ProgramRun.run(work, ResultMaker.class, "127.0.0.1", "5555", f2.getPath(), summary.getPath(),
				new File(server, "setting/matrix/collectionSetting.xml").getPath(), new File(server, "testset/testset.matrix.UTF-8").getPath());
		assertTrue(r.out, r.out.contains("\t01000000\t2\t0\t1\t1\n"));
		assertTrue(ProgramRun.read(summary), ProgramRun.read(summary).endsWith("doccount\t3\tzero\t0"));
		// ResultMaker's f2 file must match the tester's output exactly when both are decoded as
		// MS949.
		assertEquals(results, new String(Files.readAllBytes(f2.toPath()), "MS949"));
	}

	@Test
	public void naverTesterReachesThisMachineThroughTheClientSetting() throws Exception {
		// A second server copy is built in its own folder and moved to port 9555, so it does not
		// collide with the shared server on 5555.
		File dir = SampleCollection.copyServer(tmp.newFolder("naver"));
		ProgramRun.write(new File(dir, "setting/server.properties"), ProgramRun.read(new File(dir, "setting/server.properties")).replace("5555", "9555"));
		new SampleCollection(dir, "chosun").buildIndex(1 << 20);
		File log = new File(dir, "server.log");
		Process p = ProgramRun.start(dir, log, new String[0], M2Server.class, "A", "naverServer", dir.getPath());
		try {
			// Polls the log for "listens" at most 100 times, 100 ms apart, which is about 10
			// seconds, and goes on even if the word never appears.
			for (int i = 0; i < 100 && !ProgramRun.read(log).contains("listens"); i++)
				Thread.sleep(100);
			File work = tmp.newFolder("work");
			copy("setting/chosun/collectionSetting.xml", new File(work, "E:\\workspace\\categorizer\\categorizer_test\\resources\\naver\\collectionSetting.xml"));
			copy("testset/testset.chosun.UTF-8", new File(work, "E:\\workspace\\categorizer\\categorizer_test\\resources\\naver\\docs\\naver.trainingset.UTF-8"));
			// The host comes from a JVM system property, passed as a -D option to the child run.
			ProgramRun r = ProgramRun.run(work, null, new String[] { "-Dm2.server.host=127.0.0.1" }, NaverCategoryTester.class);
			assertTrue(r.out, r.out.contains("DOCS : 4"));
			assertTrue(ProgramRun.read(new File(work, "E:\\workspace\\categorizer\\categorizer_test\\resources\\naver\\docs\\naver.trainingset.output")).startsWith("T1\t15054000\t"));
		} finally {
			// Runs in finally so that the extra server process stops even when an assertion fails.
			p.destroy();
		}
	}

	@Test
	public void kistiTesterVerifierAndUploadLoad() throws Exception {
		File work = tmp.getRoot();
		String dir = "E:\\apps\\categorizer\\data\\kisti\\";
		copy("setting/kisti/collectionSetting.xml", new File(work, "E:\\apps\\categorizer\\servers\\adminServer\\setting\\kisti\\collectionSetting.xml"));
		File report = new File(work, dir + "testset.kisti.report.UTF-8");
		copy("testset/testset.kisti.UTF-8", report);
		// Appends a document T5 whose fields are all blank; it still gets a result line with no
		// category, while DOCS reports 3.
		ProgramRun.write(report, ProgramRun.read(report) + "(DQ_DOC\n(DQ_ID\n T5\n)DQ_ID\n(TITLE\n \n)TITLE\n(TERMS\n \n)TERMS\n(DDC\n \n)DDC\n(KATS\n \n)KATS\n)DQ_DOC\n");
		ProgramRun r = ProgramRun.run(work, KistiCategoryTester.class);
		assertTrue(r.out, r.out.contains("DOCS : 3"));
		String results = ProgramRun.read(new File(work, dir + "testset.kisti.report.out.UTF-8"));
		assertEquals("T1\tEE05\t\nT2\tND01\t\nT4\tLA02\t\nT5\t\n", results);

		copy("testset/testset.kisti.UTF-8", new File(work, dir + "trainningset.kisti.paper.UTF-8"));
		// A result file is written by hand with T2 set to LA02 instead of ND01: ND01 then has 1
		// real and 0 searched, and LA02 is returned twice.
		ProgramRun.write(new File(work, dir + "trainningset.kisti.paper.out.UTF-8"), "T1\tEE05\t\nT2\tLA02\t\nT4\tLA02\t\n");
		r = ProgramRun.run(work, KistiCategoryTesterVerifier.class);
		Map<String, int[]> rows = rows(r.out);
		assertEquals(1, rows.get("ND01")[0]);
		assertEquals(0, rows.get("ND01")[1]);
		assertEquals(2, rows.get("LA02")[3]);
		assertTrue(r.out, r.out.contains("SUM\t3\t2\t0"));

		r = ProgramRun.run(work, KistiDBUpload.class);
		assertTrue(r.out, r.out.contains("nMatched: 3"));
	}
}
