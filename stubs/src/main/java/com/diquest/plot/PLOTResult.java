/*
 * Stand-in for the named-entity tagger's result: the entities found, with four pattern slots each,
 * the first holding the entity's type.
 */
package com.diquest.plot;

public class PLOTResult {
	private final String[] ne;
	private final String[] pattern;

	PLOTResult(String[] ne, String[] pattern) {
		this.ne = ne;
		this.pattern = pattern;
	}

	public int getNENum() {
		return ne.length;
	}

	public String[] getNE() {
		return ne;
	}

	public String[] getPattern() {
		return pattern;
	}

	public static String print(PLOTResult r) {
		StringBuilder b = new StringBuilder("NE ").append(r.ne.length);
		for (int i = 0; i < r.ne.length; i++)
			b.append("\n").append(r.ne[i]).append("\t").append(r.pattern[i * 4]);
		return b.toString();
	}
}
