/*
 * Stand-in for the host's m2.space.taskmanager.IndexPossibility: collections that wait for an
 * index run, kept in memory; clean takes one off.
 */
package m2.space.taskmanager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IndexPossibility {
	private static final IndexPossibility instance = new IndexPossibility();
	private final Set<String> waiting = ConcurrentHashMap.newKeySet();

	public static IndexPossibility getInstance() {
		return instance;
	}

	public void clean(String collection) {
		waiting.remove(collection);
	}
}
