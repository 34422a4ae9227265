/*
 * Times 100000 puts of random 14-character keys into MemoryCharToIntArrayMap, each with an int
 * array whose length cycles from 0 to 99, then prints the map's estimated size next to the
 * measured growth in used heap, in KB. The baseline is read after the map is constructed, so its
 * initial allocation is not part of the measured difference.
 */
package m2.extension.category.bulk;

import aiur.forge.util.vector.CharVector;

import test.m2.core.structure.btree.RandomStringGenerator;

public class MemoryCharToIntArrayBulkPerformanceTester {

	public static void main(String[] args) throws Exception {
		int iteration = 100000;
		int termSize = 100;
		RandomStringGenerator r = new RandomStringGenerator();
		runGC();
		MemoryCharToIntArrayMap map = new MemoryCharToIntArrayMap(4096);
		long firstMemory = usedMemory();
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < iteration; i++) {
			// The length is i%100, so rounds 0, 100, 200 and so on store an empty array.
			int[] tfs = new int[i%termSize];
			CharVector term = new CharVector(r.generateString(14));
			for(int j=0; j<i%termSize; j++)
				tfs[j] = (i + j + 17) % 13;
			
			map.put(term, tfs);
			
			if(i%1000 == 0)
				System.out.println(i);
		}
		long elipsed = System.currentTimeMillis() - startTime;
		// map is still referenced, so GC keeps everything it holds.
		runGC();
		long endMemory = usedMemory();
		long approxSize = map.approximateSize()/1024;
		long actual = (endMemory - firstMemory)/1024;
		System.out.println(termSize + "\t" + iteration + "\t" + termSize + "\t" + elipsed + "ms\t" +approxSize + "K\t" + actual + "K");
	}

	private static final Runtime s_runtime = Runtime.getRuntime();
	
	private static void runGC() throws Exception {
		// Four _runGC rounds give objects released in one round a chance to be collected in the
		// next.
		for (int r = 0; r < 4; ++r)
			_runGC();
	}

	// repeats GC until the used memory stops shrinking (at most 500 rounds)
	private static void _runGC() throws Exception {
		long usedMem1 = usedMemory(), usedMem2 = Long.MAX_VALUE;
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
