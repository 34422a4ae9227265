package m2.extension.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import m2.extension.category.bulk.BulkPerformanceTester;
import m2.extension.category.bulk.IntArraysBulkPerformanceTest;
import m2.extension.category.bulk.MemoryCharToIntArrayBulkPerformanceTester;

/** The bulk memory testers run and print their figures; the estimates count what was inserted. */
public class BulkPerformanceTest {

	/** The estimated size (the fifth column) of the last line a tester prints. */
	private static long estimate(ProgramRun r) {
		String[] lines = r.out.trim().split("\n");
		return Long.parseLong(lines[lines.length - 1].split("\t")[4].replaceAll("[^0-9]", ""));
	}

	@Test
	public void testersPrintSizesOfWhatTheyInserted() throws Exception {
		ProgramRun r = ProgramRun.run(new java.io.File("."), BulkPerformanceTester.class);
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, estimate(r) > 0);

		r = ProgramRun.run(new java.io.File("."), IntArraysBulkPerformanceTest.class);
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, estimate(r) > 100L << 20);

		r = ProgramRun.run(new java.io.File("."), MemoryCharToIntArrayBulkPerformanceTester.class);
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, estimate(r) > 20000);
	}
}
