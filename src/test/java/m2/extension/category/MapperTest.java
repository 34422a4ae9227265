/*
 * Runs each category-code mapper's main in a child process against a small tab-separated table
 * written where that mapper reads it, then checks the printed lines, the exit code and any file
 * the main writes. The module mapper reads a name relative to its working folder. Two others read
 * fixed absolute paths, so runWithTable creates such a table only when it is absent and removes
 * only what it created. The last test calls a mapper's static lookup directly in this JVM instead
 * of through a process.
 */
package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import m2.extension.category.chosun.ChosunCategoryMapper;
import m2.extension.category.metrix.MetrixCategoryMapper;
import m2.extension.category.module.CategoryMapper;
import m2.extension.category.naver.NaverCategoryMapper;

/** The code-to-name tables, each read by its main from the file its code names. */
public class MapperTest {
	/**
	 * A fresh folder for each test, used as the child's working folder so that relative table
	 * names resolve inside it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the mapper with its table at the absolute path the code names, made for the run. */
	private ProgramRun runWithTable(Class<?> mapper, String path, String table) throws Exception {
		File f = new File(path);
		// Keeping whether the file was absent means an existing table on the machine is neither
		// overwritten nor deleted, and the finally removes a created table even when the run
		// throws.
		boolean made = !f.exists();
		if (made)
			ProgramRun.write(f, table);
		try {
			return ProgramRun.run(tmp.getRoot(), mapper);
		} finally {
			if (made)
				f.delete();
		}
	}

	@Test
	public void moduleMapperJoinsRepeatedCodesAndWritesKoreanNames() throws Exception {
		File work = tmp.getRoot();
		// The table is created as a child of the working folder, and the child process runs there,
		// so it finds the table under the same name.
		ProgramRun.write(new File(work, "F:\\DQSOLUTION\\categorizer\\resources\\korean\\data\\chosun_category.txt"),
				"10013000\tSports\t스포츠\n10013000\tGolf\t골프\n04015000\tEconomy\t경제\n");
		ProgramRun r = ProgramRun.run(work, CategoryMapper.class);
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, r.out.startsWith("3\nSports | Golf/스포츠 | 골프\nEconomy/경제\nunknown/unknown\n"));
		assertTrue(r.out.endsWith("\n2\n"));
		// The second file holds one Korean name per table row, in row order, so both names of the
		// repeated code appear.
		assertEquals("스포츠\n골프\n경제\n", ProgramRun.read(
				new File(work, "F:\\DQSOLUTION\\categorizer\\resources\\korean\\data\\chosun_category_ko.txt")));
	}

	@Test
	public void chosunMetrixAndNaverMappersReadTheirTables() throws Exception {
		ProgramRun r = runWithTable(ChosunCategoryMapper.class, "/home/someuser/categorizer/webManager/category/chosun_category.txt",
				"15077000\tGolf\t골프\n04000000\tEconomy\t경제\n");
		assertTrue(r.out, r.out.startsWith("Golf\n골프\n2\n"));
		assertTrue(r.out.contains("04000000\tEconomy\t경제\n"));

		r = runWithTable(MetrixCategoryMapper.class, "/home/user/categorizer/webManager/category/metrix_category.txt",
				"02000000\t정치\n01000000\t경제\n");
		assertTrue(r.out, r.out.startsWith("정치\n2\n"));

		// This mapper reads a path relative to its working folder, so its table is written
		// straight into the temporary root.
		ProgramRun.write(new File(tmp.getRoot(), "testdata/categorizer/naver/naver_category.txt"), "01000000\t사회\n02000000\t문화\n");
		r = ProgramRun.run(tmp.getRoot(), NaverCategoryMapper.class);
		assertTrue(r.out, r.out.startsWith("문화\n2\n"));
	}

	@Test
	public void metrixMapperMapsSentimentCodesToTheirBase() throws Exception {
		File f = new File("/home/user/categorizer/webManager/category/metrix_category.txt");
		boolean made = !f.exists();
		if (made)
			ProgramRun.write(f, "02010100\t정치 세부\n");
		try {
			// The test expects 02010103 to resolve to the entry of 02010100 and an absent code to
			// yield unknown.
			assertEquals("정치 세부", MetrixCategoryMapper.getCategory("02010103").ko);
			assertEquals("unknown", MetrixCategoryMapper.getCategory("09000000").ko);
		} finally {
			if (made)
				f.delete();
		}
	}
}
