/*
 * Stand-in for the host's aiur.forge.util.vector.CharVector: a window (start, length) over a char
 * array, compared and hashed by the chars of its window.
 */
package aiur.forge.util.vector;

public class CharVector {
	public char[] vector;
	public int start;
	public int length;

	public CharVector() {
	}

	public CharVector(char[] vector, int start, int length) {
		init(vector, start, length);
	}

	public CharVector(String s) {
		this(s.toCharArray(), 0, s.length());
	}

	public static CharVector valueOf(char[] c) {
		return new CharVector(c, 0, c.length);
	}

	public void init(char[] vector, int start, int length) {
		this.vector = vector;
		this.start = start;
		this.length = length;
	}

	public char[] toCharArray() {
		char[] c = new char[length];
		System.arraycopy(vector, start, c, 0, length);
		return c;
	}

	public String toString() {
		return new String(vector, start, length);
	}

	public int hashCode() {
		int h = 0;
		for (int i = 0; i < length; i++)
			h = 31 * h + vector[start + i];
		return h;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CharVector))
			return false;
		CharVector cv = (CharVector) o;
		if (cv.length != length)
			return false;
		for (int i = 0; i < length; i++)
			if (vector[start + i] != cv.vector[cv.start + i])
				return false;
		return true;
	}
}
