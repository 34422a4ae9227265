/*
 * Runs the programs of the kisti package, which read and write fixed file names, with a temporary
 * folder as the working folder. The test writes their inputs there and reads their outputs back.
 * paper() builds one DQ_DOC record with DQ_ID, DDC, KATS and TERMS fields.
 */
package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import m2.extension.category.kisti.DocumentReader;
import m2.extension.category.kisti.KistiCategoryRecommendDicMaker;
import m2.extension.category.kisti.PaperDataOld;

/** The KISTI file programs, run in a folder that holds the files their fixed names name. */
public class KistiFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String paper(String id, String ddc, String kats, String terms) {
		return "(DQ_DOC\n(DQ_ID\n" + id + "\n)DQ_ID\n(DDC\n" + ddc + "\n)DDC\n(KATS\n" + kats + "\n)KATS\n(TERMS\n" + terms
				+ "\n)TERMS\n)DQ_DOC\n";
	}

	@Test
	public void documentReaderNormalizesTheTrainingSet() throws Exception {
		File work = tmp.getRoot();
		ProgramRun.write(new File(work, "E:\\apps\\categorizer\\data\\kisti\\tranningSet.paper.UTF-8"),
				paper("P1", "004", "KA01", "신경망,(학습);분류") + paper("P2", "530", "KB02", "양자 역학"));
		ProgramRun r = ProgramRun.run(work, DocumentReader.class);
		assertEquals(r.out, 0, r.exit);
		// Each value gains a leading space and the terms are split apart: in 신경망,(학습);분류 the comma
		// and both parentheses become spaces and the semicolon becomes a tab.
		assertEquals("(DQ_DOC\n(DQ_ID\n P1\n)DQ_ID\n(DDC\n 004\n)DDC\n(KATS\n KA01\n)KATS\n(TERMS\n 신경망  학습 \t분류\n)TERMS\n)DQ_DOC\n"
				+ "(DQ_DOC\n(DQ_ID\n P2\n)DQ_ID\n(DDC\n 530\n)DDC\n(KATS\n KB02\n)KATS\n(TERMS\n 양자 역학\n)TERMS\n)DQ_DOC\n",
				ProgramRun.read(new File(work, "E:\\apps\\categorizer\\data\\kisti\\tranningSet.paper.norm.UTF-8")));
	}

	@Test
	public void recommendDicMakerPicksTheMostFrequentKatsOfEachDdc() throws Exception {
		File work = tmp.getRoot();
		ProgramRun.write(new File(work, "E:\\apps\\categorizer\\data\\kisti\\trainingset.kisti.paper.UTF-8"),
				paper("P1", "004", "KA01", "a") + paper("P2", "004", "KA02", "b") + paper("P3", "004", "KA02", "c")
						+ paper("P4", "530", "KB02", "d"));
		ProgramRun r = ProgramRun.run(work, KistiCategoryRecommendDicMaker.class);
		assertEquals(r.out, 0, r.exit);
		// One DDC and KATS line per record, in input order, with duplicates kept.
		assertEquals("004\tKA01\t\n004\tKA02\t\n004\tKA02\t\n530\tKB02\t\n",
				ProgramRun.read(new File(work, "E:\\apps\\categorizer\\data\\kisti\\ddc2kcas.UTF-8")));
		String sql = ProgramRun.read(new File(work, "E:\\apps\\categorizer\\script\\kisti.recommend.UTF-8"));
		// For DDC 004, KA02 appears twice and KA01 once, so the statement for 004 names KA02.
		assertTrue(sql, sql.contains("VALUES(\"KISTI\", \"CAT_KATS\", \"004\", \"KA02\", 1349950487726, 1349950487726);\n"));
		assertTrue(sql, sql.contains("\"530\", \"KB02\""));
	}

	@Test
	public void paperLoaderParsesRecordsUpToTheOracleConnection() throws Exception {
		// Fields are separated by the character with code 14, and each record ends with #.
		String sep = String.valueOf((char) 14);
		StringBuilder first = new StringBuilder(), second = new StringBuilder();
		for (int i = 0; i < 48; i++) {
			first.append("A").append(i).append(sep);
			// The second record has a line break inside field 20 and still counts as one record,
			// so two records are read.
			second.append("B").append(i).append(i == 20 ? "\n" : "").append(sep);
		}
		ProgramRun.write(new File(tmp.getRoot(), "D:\\project\\temp\\KSCI\\07_NTIS_제공자료_논문정보(2010)_part4.txt"),
				first + "last#\n" + second + "end#\n");
		ProgramRun r = ProgramRun.run(tmp.getRoot(), PaperDataOld.class);
		assertTrue(r.out, r.out.contains("dataArr.size()===2"));
		assertTrue(r.out, r.out.contains("ART_SEQ========  A0"));
		// Parsing finishes first; the run then stops when loading the database driver class, which
		// is not on the classpath.
		assertTrue(r.out, r.out.contains("ClassNotFoundException: oracle.jdbc.driver.OracleDriver"));

		PaperDataOld paper = new PaperDataOld();
		String[] record = new String[49];
		for (int i = 0; i < record.length; i++)
			record[i] = "A" + i;
		paper.dataArr.add(record);
		// Without a connection, saveData ends in a NullPointerException after it has filled qArr.
		try {
			paper.saveData();
		} catch (NullPointerException noConnectionToClose) {
		}
		// Field 47 of the record goes to index 22 of the query row.
		assertEquals("the publication date goes to PUBYEAR", "A47", paper.qArr.get(0)[22]);
	}
}
