/*
 * Times how long CategoryMemoryIndex takes to absorb 20000 batches of 100 random 14-character
 * terms, then compares the index's own approximateSize estimate with the measured growth in used
 * heap, both in KB. Each batch gets tf values derived from the loop counters and a category id
 * from a Random seeded with 0, so the category sequence repeats between runs. GC is forced before
 * both memory readings.
 */
package m2.extension.category.bulk;

import aiur.forge.util.vector.CharVector;

import java.util.Random;

import test.m2.core.structure.btree.RandomStringGenerator;

public class BulkPerformanceTester {

	public static void main(String[] args) throws Exception {
		int iteration = 20000;
		int termSize = 100;
		RandomStringGenerator r = new RandomStringGenerator();
		Random rand = new Random(0);
		runGC();
		long firstMemory = usedMemory();
		CategoryMemoryIndex bulkIndex = new CategoryMemoryIndex(4096);
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < iteration; i++) {
			CharVector[] terms = new CharVector[termSize];
			int[] tfs = new int[termSize];
			int tfSum = 0;
			for (int j = 0; j < termSize; j++) {
				terms[j] = new CharVector(r.generateString(14));
				// tf cycles through 0..12; for i=0, j=0 it is 17%13 = 4.
				tfs[j] = (i + j + 17) % 13;
				tfSum += tfs[j];
			}
			// nextInt()%300 lies in -299..299, so the absolute value is a category id in 0..299.
			int catID = Math.abs(rand.nextInt() % 300);
			bulkIndex.insert(catID, terms, tfs, tfSum);
			if(i%1000 == 0)
				System.out.println(i);
			terms = null;
		}
		long elipsed = System.currentTimeMillis() - startTime;
		// Only the generators are dropped; bulkIndex stays referenced so the final reading still
		// includes it.
		r = null;
		rand = null;
		runGC();
		long endMemory = usedMemory();
		long approxSize = bulkIndex.approximateSize()/1024;
		long actual = (endMemory - firstMemory)/1024;
		// Columns are termSize, iteration, termSize again, elapsed ms, estimated KB and measured
		// KB.
		System.out.println(termSize + "\t" + iteration + "\t" + termSize + "\t" + elipsed + "ms\t" +approxSize + "K\t" + actual + "K");
	}

	private static final Runtime s_runtime = Runtime.getRuntime();

	private static void runGC() throws Exception {
		// Four rounds of _runGC let objects freed by finalization in one round be collected in the
		// next.
		for (int r = 0; r < 4; ++r)
			_runGC();
	}

	// repeats GC until the used memory stops shrinking (at most 500 rounds)
	private static void _runGC() throws Exception {
		long usedMem1 = usedMemory(), usedMem2 = Long.MAX_VALUE;
		// usedMem2 starts at Long.MAX_VALUE so the first round always runs.
		for (int i = 0; (usedMem1 < usedMem2) && (i < 500); ++i) {
			s_runtime.runFinalization();
			s_runtime.gc();
			Thread.currentThread().yield();

			usedMem2 = usedMem1;
			usedMem1 = usedMemory();
		}
	}

	private static long usedMemory() {
		return s_runtime.totalMemory() - s_runtime.freeMemory();
	}
}
