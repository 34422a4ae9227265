/*
 * Stand-in for the host's m2.core.index.extractor.TermExtractorPool: one pool per extractor name,
 * lending extractors made by TermExtractorFactory.
 */
package m2.core.index.extractor;

import java.util.ArrayDeque;
import java.util.HashMap;

import aiur.nexus.common.NxException;

public class TermExtractorPool {
	private static final HashMap<String, TermExtractorPool> pools = new HashMap<String, TermExtractorPool>();
	public static final TermExtractorPool KOREAN_NOUN_POOL = getPool("KOREAN_NOUN", "");

	private final String name;
	private final ArrayDeque<TermExtractor> free = new ArrayDeque<TermExtractor>();

	private TermExtractorPool(String name) {
		this.name = name;
	}

	public static synchronized TermExtractorPool getPool(String name, String searchClass) {
		TermExtractorPool pool = pools.get(name);
		if (pool == null)
			pools.put(name, pool = new TermExtractorPool(name));
		return pool;
	}

	public synchronized TermExtractor acquireExtractor() throws NxException {
		TermExtractor e = free.poll();
		return e != null ? e : TermExtractorFactory.createTermExtractor(name, "", false);
	}

	public synchronized void releaseExtractor(TermExtractor extractor) {
		free.push(extractor);
	}
}
