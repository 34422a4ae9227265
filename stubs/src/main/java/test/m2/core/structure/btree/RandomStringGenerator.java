/*
 * Stand-in for the host's test helper test.m2.core.structure.btree.RandomStringGenerator: random
 * strings of lower-case letters.
 */
package test.m2.core.structure.btree;

import java.util.Random;

public class RandomStringGenerator {
	private final Random random = new Random();

	public String generateString(int len) {
		char[] c = new char[len];
		for (int i = 0; i < len; i++)
			c[i] = (char) ('a' + random.nextInt(26));
		return new String(c);
	}
}
