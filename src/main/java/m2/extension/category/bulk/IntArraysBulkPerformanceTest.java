/*
 * Times about five million synthetic IntArrays.put calls and prints approximateSize next to the
 * measured growth in used heap, both in bytes. Every offset list handed to put has a count of 1,
 * and tfSum equals tf, so each put either adds 1000 to prtf or appends an entry.
 */
package m2.extension.category.bulk;

public class IntArraysBulkPerformanceTest {

	public static void main(String[] args) throws Exception {
		int iteration = 5000000;
		int termSize = 10;
		runGC();
		long firstUsed = usedMemory();
		IntArrays arrays = new IntArrays(4096, 1.2f); 
		long startTime = System.currentTimeMillis();
		// Starting at 1 makes 4999999 rounds.
		for (int i = 1; i < iteration; i++) {
			// When ss is 1 the inner loop does not run.
			int ss = i%termSize + 1;  //1<=ss<=termSize
			int[] array = new int[ss];
			// With the count fixed at 1, put checks only the single offset in array[1], so each
			// call scans at most one entry.
			array[0] = 1;

			//<catId, tf, tfSum>
			for(int aa=0; aa<ss-1; aa++){
				array[aa+1] = aa;
				arrays.put(array, aa, aa+1, aa+1);
			}
			
			if(i%100000 == 0)
				System.out.println(i);
		}
		long elipsed = System.currentTimeMillis() - startTime;
		runGC();
		long endUsed = usedMemory();
		long approxSize = arrays.approximateSize();
		long actual = (endUsed - firstUsed);
		System.out.println(termSize + "\t" + iteration + "\t" + termSize + "\t" + elipsed + "ms\t" +approxSize + "Bytes\t" + actual + "Bytes");
	}

	private static final Runtime s_runtime = Runtime.getRuntime();
	
	private static void runGC() throws Exception {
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
