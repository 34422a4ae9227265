/*
 * Stand-in for the host's aiur.forge.util.vector.ByteVector: a window (start, length) over a byte array.
 */
package aiur.forge.util.vector;

public class ByteVector {
	public byte[] vector;
	public int start;
	public int length;

	public ByteVector() {
	}

	public ByteVector(byte[] vector, int start, int length) {
		this.vector = vector;
		this.start = start;
		this.length = length;
	}
}
