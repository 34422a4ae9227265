/*
 * Creates email, feature-set and category-info data, either through a class's main or in memory,
 * and writes it to files with writeTo. Each file is then read back in two ways: with readFrom in
 * this JVM and by running the class's main on it in a child process. It also checks how EmailInfo
 * assigns ids and how FeatureSet keeps only its highest-xq terms.
 */
package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiur.forge.util.vector.CharVector;
import m2.extension.category.repository.EmailInfo;
import m2.extension.category.repository.FeatureSet;

/** The files the repository classes write with writeTo, read back by their mains. */
public class RepositoryFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void emailInfoWritesReadsAndLooksUp() throws Exception {
		String file = new File(tmp.getRoot(), "email.info").getPath();
		// The first argument chooses what the main does with the file: 0 writes its built-in
		// entries and prints done~, while 1 and 2 read that file back.
		ProgramRun w = ProgramRun.run(tmp.getRoot(), EmailInfo.class, "0", file);
		assertTrue(w.out, w.out.contains("done~"));
		EmailInfo info = EmailInfo.readFrom(new FileInputStream(file));
		assertEquals(4, info.getEmailSize());
		// The padded upper-case address is expected to match the stored lower-case one, so the
		// lookup trims and ignores case.
		assertTrue(info.containsEmail(" CC@mail.example "));
		assertTrue(info.containsCategory("444444444"));

		ProgramRun r = ProgramRun.run(tmp.getRoot(), EmailInfo.class, "1", file);
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, r.out.contains("cc@mail.example") && r.out.contains("555555555"));
		ProgramRun c = ProgramRun.run(tmp.getRoot(), EmailInfo.class, "2", file);
		assertTrue(c.out, c.out.contains("OKOK"));
	}

	@Test
	public void emailInfoGivesRepeatsNoNewId() {
		EmailInfo info = new EmailInfo();
		assertEquals(0, info.insertEmail("a@x", "1"));
		assertEquals(1, info.insertEmail("b@x", "1"));
		assertEquals(0, info.insertEmail("b@x", "1"));
		assertEquals(2, info.insertEmail("b@x", "2"));
	}

	@Test
	public void featureSetKeepsTheHighestXqFirstAndReadsBack() throws Exception {
		// Capacity 2 with three terms: adding mid (xq 1.0) drops low (xq 0.5), leaving high and
		// mid in order of falling xq.
		FeatureSet fs = new FeatureSet(2);
		fs.addTerm("low".toCharArray(), 0.5f, 3);
		fs.addTerm("high".toCharArray(), 2.5f, 7);
		fs.addTerm("mid".toCharArray(), 1.0f, 1);
		assertFalse("the dropped term", fs.contains(new CharVector("low")));
		FeatureSet kept = new FeatureSet(2);
		kept.addTerm("high".toCharArray(), 2.5f, 7);
		kept.addTerm("mid".toCharArray(), 1.0f, 1);
		// The trimmed set must report the same approxSize as one built from only the two kept
		// terms, so the dropped term leaves no size behind.
		assertEquals(kept.approxSize(), fs.approxSize());
		File file = new File(tmp.getRoot(), "category.c.fs");
		fs.writeTo(new FileOutputStream(file));

		ProgramRun r = ProgramRun.run(tmp.getRoot(), FeatureSet.class, file.getPath());
		// The main prints the term count and then only the first term.
		assertEquals(r.out, "2\nhigh\n", r.out);
		FeatureSet back = FeatureSet.readFrom(new FileInputStream(file));
		assertEquals("mid", new String(back.getTerms()[1]));
		assertEquals(1.0f, back.getXqs()[1], 0f);
		// df 7 belongs to high, which is now at index 0.
		assertEquals(7, back.getDfs()[0]);
	}

	@Test
	public void categoryInfoReadsWhatItWrote() throws Exception {
		CategoryInfo ci = new CategoryInfo();
		int sports = ci.insertCategory("sports");
		ci.insertCategory("economy");
		// Incrementing sports once gives it df 2 while economy keeps 1, so each inserted category
		// starts at 1. build is called before writeTo.
		ci.incrementCategoryDF("sports", sports);
		ci.incrementDocSize();
		ci.build();
		File file = new File(tmp.getRoot(), "category.c.info");
		ci.writeTo(new FileOutputStream(file));

		ProgramRun r = ProgramRun.run(tmp.getRoot(), CategoryInfo.class, file.getPath());
		assertEquals(r.out, 0, r.exit);
		CategoryInfo back = CategoryInfo.readFrom(new FileInputStream(file));
		assertEquals(2, back.getDF("sports"));
		assertEquals(1, back.getDF("economy"));
		assertEquals(1, back.getDocSize());
		assertEquals(2, back.getCategorySize());
	}
}
