/*
 * Stand-in for the host's aiur.forge.util.ByteUtil: stream encodings of the project's files and
 * messages. Ints and floats are 4 bytes big-endian, chars 2 bytes, variable ints 7 bits a byte;
 * a char array or string is a variable int (length + 1, 0 for null) and its chars.
 */
package aiur.forge.util;

import aiur.forge.util.vector.CharVector;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteUtil {

	public static byte readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return (byte) b;
	}

	public static void writeByte(OutputStream out, int b) throws IOException {
		out.write(b);
	}

	public static boolean readBoolean(InputStream in) throws IOException {
		return readByte(in) != 0;
	}

	public static void writeBoolean(OutputStream out, boolean b) throws IOException {
		out.write(b ? 1 : 0);
	}

	public static int readInt(InputStream in) throws IOException {
		int v = 0;
		for (int i = 0; i < 4; i++)
			v = (v << 8) | (readByte(in) & 0xff);
		return v;
	}

	public static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	public static long readLong(InputStream in) throws IOException {
		return ((long) readInt(in) << 32) | (readInt(in) & 0xffffffffL);
	}

	public static void writeLong(OutputStream out, long v) throws IOException {
		writeInt(out, (int) (v >>> 32));
		writeInt(out, (int) v);
	}

	public static int readVbInt(InputStream in) throws IOException {
		int v = 0;
		for (int shift = 0;; shift += 7) {
			int b = readByte(in);
			v |= (b & 0x7f) << shift;
			if ((b & 0x80) == 0)
				return v;
		}
	}

	public static void writeVbInt(OutputStream out, int v) throws IOException {
		while ((v & ~0x7f) != 0) {
			out.write((v & 0x7f) | 0x80);
			v >>>= 7;
		}
		out.write(v);
	}

	public static float readFloat(InputStream in) throws IOException {
		return Float.intBitsToFloat(readInt(in));
	}

	public static void writeFloat(OutputStream out, float f) throws IOException {
		writeInt(out, Float.floatToIntBits(f));
	}

	public static char readChar(InputStream in) throws IOException {
		return (char) (((readByte(in) & 0xff) << 8) | (readByte(in) & 0xff));
	}

	public static void writeChar(OutputStream out, char c) throws IOException {
		out.write(c >>> 8);
		out.write(c);
	}

	public static char[] readChars(InputStream in) throws IOException {
		int len = readVbInt(in) - 1;
		if (len < 0)
			return null;
		char[] c = new char[len];
		for (int i = 0; i < len; i++)
			c[i] = readChar(in);
		return c;
	}

	public static void writeChars(OutputStream out, char[] c) throws IOException {
		if (c == null)
			writeVbInt(out, 0);
		else
			writeChars(out, new CharVector(c, 0, c.length));
	}

	public static void writeChars(OutputStream out, CharVector cv) throws IOException {
		if (cv == null) {
			writeVbInt(out, 0);
			return;
		}
		writeVbInt(out, cv.length + 1);
		for (int i = 0; i < cv.length; i++)
			writeChar(out, cv.vector[cv.start + i]);
	}

	public static String readString(InputStream in) throws IOException {
		char[] c = readChars(in);
		return c == null ? null : new String(c);
	}

	public static void writeString(OutputStream out, String s) throws IOException {
		writeChars(out, s == null ? null : s.toCharArray());
	}
}
