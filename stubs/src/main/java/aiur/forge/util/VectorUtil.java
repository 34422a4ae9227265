/*
 * Stand-in for the host's aiur.forge.util.VectorUtil: chars to bytes (2 bytes a char, big-endian,
 * so byte order sorts as char order) and 4-byte big-endian ints inside arrays.
 */
package aiur.forge.util;

public class VectorUtil {

	public static byte[] charToByte(char[] c, int start, int len) {
		byte[] b = new byte[len * 2];
		for (int i = 0; i < len; i++) {
			b[i * 2] = (byte) (c[start + i] >>> 8);
			b[i * 2 + 1] = (byte) c[start + i];
		}
		return b;
	}

	public static char[] byteToChar(byte[] b, int start, int len) {
		char[] c = new char[len / 2];
		for (int i = 0; i < c.length; i++)
			c[i] = (char) (((b[start + i * 2] & 0xff) << 8) | (b[start + i * 2 + 1] & 0xff));
		return c;
	}

	public static int readInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
