/*
 * Keeps reusable PLO extractors in a growable stack, so callers can borrow one and hand it back
 * instead of building a new analyzer each time. One shared pool, registered under PLO, is made
 * when the class loads, with PERSON and ORGANIZATION enabled and debug off. Acquire and release
 * are synchronized on the pool instance.
 */
package m2.extension.category.plo;

import aiur.nexus.common.NxException;

import java.util.HashMap;
import java.util.Map;

import m2.core.index.extractor.TermExtractor;

public class PLOExtractorPool {

	public static final String EMPTYSTRING = "";
	public static final String PLO = "PLO";
	
	public static final boolean ploDebug = false;
	public static final byte ploOption = PLOExtractor.PERSON | PLOExtractor.ORGANIZATION;

	public static final PLOExtractorPool PLO_POOL = new PLOExtractorPool(PLO, ploDebug, ploOption);
	public static final Map<String, PLOExtractorPool> poolMap = new HashMap<String, PLOExtractorPool>();
	
	static {
		poolMap.put(PLO, PLO_POOL);
	}
	
	public static PLOExtractorPool getPool(String type) throws NxException {
		// Any letter case of PLO returns the shared pool; other names throw.
		if(PLO.equalsIgnoreCase(type)) {
			return poolMap.get(PLO);
		}
		throw new NxException("PLOExtractorFactory", "[ERROR] create PLOExtractor", "Unknwon PLOExtractor [extractor:" + type + "]");
	}

	
	private static final int INITIAL_POOL_ARRAY_SIZE = 8;

	private final String type;
	private final byte option;
	private final boolean debug;

	private TermExtractor[] pool;

	private int generated;

	private int remained;

	public PLOExtractorPool(String type, boolean debug, byte option) {
		this.type = type;
		this.option = option;
		this.debug = debug;
		pool = new TermExtractor[INITIAL_POOL_ARRAY_SIZE];
		
		generated = 0;
		remained = 0;
	}

	public synchronized TermExtractor acquireExtractor() throws NxException {
		// With nothing pooled, a fresh extractor is built through the factory; otherwise the one
		// released last is handed out first and its slot is cleared.
		if (remained == 0) {
			generated++;
			return PLOExtractorFactory.createPLOExtractor(type, debug, option);
		} else {
			remained--;
			TermExtractor extractor = pool[remained];
			pool[remained] = null;
			
			return extractor;
		}
	}

	public synchronized void releaseExtractor(TermExtractor extractor) {
		// When every slot is full the array doubles, e.g. from 8 to 16, so release never refuses
		// an extractor; pooled extractors are not closed here.
		if (remained == pool.length) {
			TermExtractor[] temp = new TermExtractor[pool.length * 2];
			System.arraycopy(pool, 0, temp, 0, pool.length);
			pool = temp;
		}
		pool[remained] = extractor;
		remained++;
	}
}
