/*
 * Writes input files in a temporary folder and runs each converter's main as a separate program.
 * It then checks the DQ_DOC text it writes and the summary it prints. The tests cover the generic
 * tag filter DQDocConverter with its ordering rules and the NewsML converters that keep or drop
 * documents by their codes. They also cover the CSV and XML record converters that turn numeric
 * columns into category codes.
 */
package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import m2.extension.category.chosun.ChosunDQDOCConvert;
import m2.extension.category.chosun.ChosunDQDOCConvertToHani;
import m2.extension.category.hani.HaniDQDOCConvert;
import m2.extension.category.hani.HaniDQDOCConvertTestSet;
import m2.extension.category.metrix.MetrixDQDOCConvert;
import m2.extension.category.metrix.MetrixDQDOCConvert2;
import m2.extension.category.metrix.MetrixTestsetDQDOCConvert;
import m2.extension.category.metrix.MetrixXMLtoDQDOCConvert;
import m2.extension.category.metrix.MetrixXMLtoDQDOCConvertEng;
import m2.extension.category.util.DQDocConverter;

/** The converters into DQ_DOC, each run from its main on files made here. */
public class ConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one NewsML file with every element the converters read. Subject and SubjectMatter
	 * carry the codes, and the content can span several lines.
	 */
	static String news(String id, String subject, String matter, String content) {
		return "<NewsML>\n<DateAndTime>20100425T101010</DateAndTime>\n<ProviderId>chosun.example</ProviderId>\n"
				+ "<NewsItemId>" + id + "</NewsItemId>\n<HeadLine>Headline " + id + "</HeadLine>\n"
				+ "<DateLine>2010-04-25 10:10</DateLine>\n<KeywordLine>kw" + id + "</KeywordLine>\n"
				+ "<Comment Type=\"x\">note</Comment>\n"
				+ "<Subject FormalName=\"" + subject + "\"/>\n<SubjectMatter FormalName=\"" + matter + "\"/>\n"
				+ "<Property FormalName=\"SubjectInfo\" Value=\"info " + id + "\"/>\n"
				+ "<DataContent><![CDATA[" + content + "]]></DataContent>\n</NewsML>\n";
	}

	@Test
	public void dqDocConverterKeepsListedTagsInOrderAndFillsMissingOnes() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// Document 1 holds a tag that is not in the list, DROP. Document 2 lacks TITLE.
		ProgramRun.write(new File(in, "docs.UTF-8"), "(DQ_DOC\n(ID\n 1\n)ID\n(DROP\n x\n)DROP\n(TITLE\n 가나\n)TITLE\n)DQ_DOC\n"
				+ "(DQ_DOC\n(ID\n 2\n)ID\n)DQ_DOC\n");
		ProgramRun r = ProgramRun.run(tmp.getRoot(), DQDocConverter.class, in.getPath(), out.getPath(), "ID,TITLE");
		assertEquals(r.out, 0, r.exit);
		// DROP is removed, and document 2 gets an empty TITLE block where the tag was missing.
		assertEquals("(DQ_DOC\n(ID\n 1\n)ID\n(TITLE\n 가나\n)TITLE\n)DQ_DOC\n"
				+ "(DQ_DOC\n(ID\n 2\n)ID\n(TITLE\n\n)TITLE\n)DQ_DOC\n",
				ProgramRun.read(new File(out, "docs.out.UTF-8")));
		assertTrue(r.out.contains("Total 2 documents"));

		ProgramRun missing = ProgramRun.run(tmp.getRoot(), DQDocConverter.class, in.getPath(), out.getPath());
		// Without a tag list the program exits with -2, which appears as the process exit code 254
		// after masking to a byte.
		assertEquals(-2 & 0xff, missing.exit);
		ProgramRun dup = ProgramRun.run(tmp.getRoot(), DQDocConverter.class, in.getPath(), out.getPath(), "ID,ID");
		assertTrue(dup.out.contains("TAG duplicated"));
	}

	@Test
	public void dqDocConverterFillsAGapButRefusesATagOutOfOrder() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		ProgramRun.write(new File(in, "docs.UTF-8"), "(DQ_DOC\n(ID\n 1\n)ID\n(CONTENT\n 본문\n)CONTENT\n)DQ_DOC\n");
		// TITLE is missing between ID and CONTENT, so an empty TITLE is inserted in listed order.
		ProgramRun r = ProgramRun.run(tmp.getRoot(), DQDocConverter.class, in.getPath(), out.getPath(), "ID,TITLE,CONTENT");
		assertEquals(r.out, 0, r.exit);
		assertEquals("(DQ_DOC\n(ID\n 1\n)ID\n(TITLE\n\n)TITLE\n(CONTENT\n 본문\n)CONTENT\n)DQ_DOC\n",
				ProgramRun.read(new File(out, "docs.out.UTF-8")));

		// Here TITLE comes after CONTENT, against the listed order, so the converter reports it
		// instead of reordering.
		ProgramRun.write(new File(in, "docs.UTF-8"), "(DQ_DOC\n(ID\n 1\n)ID\n(CONTENT\n x\n)CONTENT\n(TITLE\n y\n)TITLE\n)DQ_DOC\n");
		r = ProgramRun.run(tmp.getRoot(), DQDocConverter.class, in.getPath(), out.getPath(), "ID,TITLE,CONTENT");
		assertTrue(r.out.contains("tag sequence invalid : TITLE"));
	}

	@Test
	public void chosunConvertersKeepValidCodesOnly() throws Exception {
		File root = tmp.newFolder("조선일보"), sub = new File(root, "2010");
		ProgramRun.write(new File(sub, "a.xml"), news("A1", "15000000", "15077000", "line one\nline two"));
		ProgramRun.write(new File(sub, "b.xml"), news("B2", "04000000", "04011000", "economy"));
		// c.xml sits directly under the root, and its codes appear in none of the code lists.
		ProgramRun.write(new File(root, "c.xml"), news("C3", "99000000", "99099000", "no valid code"));
		File work = tmp.getRoot();
		// The code lists are written into the working directory the converter is run in, under the
		// names it opens there.
		ProgramRun.write(new File(work, "E:\\Development\\Categorizer\\chosun\\category\\lcat.txt"), "15000000\n04000000\n");
		// The spaces around the middle code must be trimmed for 15077000 to match.
		ProgramRun.write(new File(work, "E:\\Development\\Categorizer\\chosun\\category\\mcat.txt"), " 15077000 \n");
		ProgramRun.write(new File(work, "E:\\Development\\Categorizer\\chosun\\category\\scat.txt"), "");

		File out = new File(work, "chosun.UTF-8");
		ProgramRun r = ProgramRun.run(work, ChosunDQDOCConvert.class, root.getPath(), out.getPath());
		assertEquals(r.out, 0, r.exit);
		// Two of the three files have a listed top code and are kept. c.xml is dropped.
		assertTrue(r.out.contains("2 / 3"));
		String doc = ProgramRun.read(out);
		// The file name is written relative to the root folder, with a leading slash.
		assertTrue(doc.contains("(FILENAME\n /2010/a.xml\n)FILENAME\n"));
		assertTrue(doc.contains("(SUBJECTMATTER\n 15077000\n)SUBJECTMATTER\n"));
		// b.xml's matter code 04011000 is not in the list, so its SUBJECTMATTER is left blank.
		assertTrue(doc.contains("(SUBJECTMATTER\n \n)SUBJECTMATTER\n"));
		// The dateline 2010-04-25 10:10 loses its separators and becomes 201004251010.
		assertTrue(doc.contains("(DATELINE\n 2010042510:10\n".replace(":", "")));
		// Each content line is written on its own line, with a leading space.
		assertTrue(doc.contains("(CONTENT\n line one\n line two\n)CONTENT\n"));
		assertFalse(doc.contains("C3"));

		File hani = new File(work, "hani.UTF-8");
		r = ProgramRun.run(work, ChosunDQDOCConvertToHani.class, root.getPath(), hani.getPath());
		assertEquals(r.out, 0, r.exit);
		// The ToHani variant joins the SubjectInfo property value and the keyword line into
		// SUBJECTINFO.
		assertTrue(ProgramRun.read(hani).contains("(SUBJECTINFO\n info A1\nkwA1\n)SUBJECTINFO\n"));
	}

	@Test
	public void haniConvertersSkipOrKeepUncodedFiles() throws Exception {
		File root = tmp.newFolder("hani");
		ProgramRun.write(new File(root, "a.xml"), news("A1", "15000000", "15077000", "sports"));
		ProgramRun.write(new File(root, "b.xml"), news("B2", "04000000", "04011000", "economy"));
		// c.xml has no Subject or SubjectMatter, so it carries no codes.
		ProgramRun.write(new File(root, "c.xml"), "<NewsItemId>C3</NewsItemId>\n<HeadLine>none</HeadLine>\n");
		File out = new File(tmp.getRoot(), "hani.UTF-8");
		ProgramRun r = ProgramRun.run(tmp.getRoot(), HaniDQDOCConvert.class, root.getPath(), out.getPath());
		// The plain converter keeps only the two coded files.
		assertTrue(r.out, r.out.contains("2 / 3"));
		String doc = ProgramRun.read(out);
		assertTrue(doc.contains("(FILENAME\n a.xml\n)FILENAME\n(NEWSITEMID\n A1\n)NEWSITEMID\n(HEADLINE\n Headline A1\n)HEADLINE\n"
				+ "(SUBJECT\n 15000000\n)SUBJECT\n(SUBJECTMATTER\n 15077000\n)SUBJECTMATTER\n"));
		assertFalse(doc.contains("C3"));

		r = ProgramRun.run(tmp.getRoot(), HaniDQDOCConvertTestSet.class, root.getPath(), out.getPath());
		// The test set converter keeps all three, including the uncoded one.
		assertTrue(r.out, r.out.contains("3 / 3"));
		assertTrue(ProgramRun.read(out).contains("(NEWSITEMID\n C3\n)NEWSITEMID\n"));
	}

	@Test
	public void metrixCsvRowsBecomeCodedDocuments() throws Exception {
		// A CSV row has 26 columns. Only the title, body, sub text and the numeric code columns
		// 10, 11 and 13 are filled.
		String[] row = new String[26];
		java.util.Arrays.fill(row, "");
		// The @ in the title comes out as a comma in TITLE.
		row[1] = "title@one";
		row[2] = "body";
		row[7] = "sub";
		row[10] = "0";
		row[13] = "-2";
		// Joining 26 nulls gives null,null,…, so replacing null yields a 26-column header of h.
		String header = String.join(",", new String[26]).replace("null", "h");
		String row1 = String.join(",", row);
		row[1] = "title two";
		row[10] = "";
		row[11] = "3";
		row[13] = "";
		File in = new File(tmp.getRoot(), "in.csv"), out = new File(tmp.getRoot(), "out.UTF-8");
		ProgramRun.write(in, header + "\n" + row1 + "\n" + String.join(",", row) + "\n");

		ProgramRun r = ProgramRun.run(tmp.getRoot(), MetrixDQDOCConvert.class, in.getPath(), out.getPath());
		assertEquals(r.out, 0, r.exit);
		String doc = ProgramRun.read(out);
		assertTrue(doc, doc.contains("(TITLE\n title,one\n)TITLE\n"));
		assertTrue(doc.contains("(SUBJECT\n 01000000\n)SUBJECT\n(SUBJECTMATTER\n 00010000\t\n)SUBJECTMATTER\n"
				+ "(SUBJECTDETAIL\n 00010100\n)SUBJECTDETAIL\n(SUBJECTDISA\n 01000001\t00010103\n)SUBJECTDISA\n"));
		// The second row sets column 11 to 3, and its SUBJECT comes out as 02000000.
		assertTrue(doc.contains("(SUBJECT\n 02000000\n)SUBJECT\n"));

		r = ProgramRun.run(tmp.getRoot(), MetrixDQDOCConvert2.class, in.getPath(), out.getPath());
		assertEquals(r.out, 0, r.exit);
		// The second converter writes a SUBJECT of 00000000 for one of the rows.
		assertTrue(ProgramRun.read(out).contains("(SUBJECT\n 00000000\n)SUBJECT\n"));
	}

	@Test
	public void metrixXmlRecordsBecomeDocuments() throws Exception {
		// The first record carries code elements. The second has none and an empty SUBCONTENT.
		String records = "<MATRIX>\n<TITLE>first</TITLE>\n<CONTENT>one</CONTENT>\n<SUBCONTENT>s</SUBCONTENT>\n"
				+ "<SUBJECTL02>1</SUBJECTL02>\n<SUBJECTM01>2</SUBJECTM01>\n<SUBJECTM02>0</SUBJECTM02>\n<SUBJECTS01>-1</SUBJECTS01>\n</MATRIX>\n"
				+ "<MATRIX>\n<TITLE>second</TITLE>\n<CONTENT>two</CONTENT>\n<SUBCONTENT></SUBCONTENT>\n</MATRIX>\n";
		File in = new File(tmp.getRoot(), "in.xml"), out = new File(tmp.getRoot(), "out.UTF-8");
		ProgramRun.write(in, records);

		ProgramRun r = ProgramRun.run(tmp.getRoot(), MetrixXMLtoDQDOCConvert.class, in.getPath(), out.getPath());
		assertEquals(r.out, 0, r.exit);
		String doc = ProgramRun.read(out);
		// IDs are numbered from 1 in record order.
		assertTrue(doc, doc.contains("(ID\n 1\n)ID\n(TITLE\n first\n)TITLE\n"));
		assertTrue(doc.contains("(SUBJECT\n 02000000\n)SUBJECT\n"));
		assertTrue(doc.contains("(SUBJECTDETAIL\n 02010100\n)SUBJECTDETAIL\n"));
		// Two matter codes derived from one record are joined by a tab in one block.
		assertTrue(doc, doc.contains("(SUBJECTMATTER\n 02010000\t02020000\n)SUBJECTMATTER\n"));
		assertTrue(doc.contains("(ID\n 2\n)ID\n(TITLE\n second\n)TITLE\n"));

		r = ProgramRun.run(tmp.getRoot(), MetrixXMLtoDQDOCConvertEng.class, in.getPath(), out.getPath());
		assertEquals(r.out, 0, r.exit);
		assertTrue(ProgramRun.read(out).contains("(TITLE\n second\n)TITLE\n"));

		r = ProgramRun.run(tmp.getRoot(), MetrixTestsetDQDOCConvert.class, in.getPath(), out.getPath());
		assertEquals(r.out, 0, r.exit);
		// The test set variant writes exactly ID, TITLE, CONTENT and SUBCONTENT, with no code
		// blocks. An empty SUBCONTENT becomes a line holding one space.
		assertEquals("(DQ_DOC\n(ID\n 1\n)ID\n(TITLE\n first\n)TITLE\n(CONTENT\n one\n)CONTENT\n(SUBCONTENT\n s\n)SUBCONTENT\n)DQ_DOC\n"
				+ "(DQ_DOC\n(ID\n 2\n)ID\n(TITLE\n second\n)TITLE\n(CONTENT\n two\n)CONTENT\n(SUBCONTENT\n \n)SUBCONTENT\n)DQ_DOC\n",
				ProgramRun.read(out));
	}
}
