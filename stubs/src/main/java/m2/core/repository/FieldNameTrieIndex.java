/*
 * Stand-in for the host's m2.core.repository.FieldNameTrieIndex: names to numbers, -1 for an
 * unknown name.
 */
package m2.core.repository;

import java.util.HashMap;

public class FieldNameTrieIndex {
	private final HashMap<String, Integer> map = new HashMap<String, Integer>();

	public void put(String id, int index) {
		map.put(id, index);
	}

	public int get(String id) {
		Integer i = map.get(id);
		return i == null ? -1 : i;
	}

	public int get(char[] id) {
		return get(new String(id));
	}
}
