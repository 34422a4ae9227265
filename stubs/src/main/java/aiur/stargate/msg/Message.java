/*
 * Stand-in for the host's aiur.stargate.msg.Message: a Transmitable of numbered slots, each a
 * Transmitable (strings, numbers and booleans are kept as the types of aiur.stargate.msg.type).
 */
package aiur.stargate.msg;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.type.BooleanT;
import aiur.stargate.msg.type.IntegerT;
import aiur.stargate.msg.type.LongT;
import aiur.stargate.msg.type.StringT;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Message extends Transmitable {
	private static final long serialVersionUID = 1L;

	private Transmitable[] slots;

	public Message() {
		this(0);
	}

	public Message(int size) {
		slots = new Transmitable[size];
	}

	public void set(int i, Transmitable t) {
		slots[i] = t;
	}

	public Transmitable get(int i) {
		return slots[i];
	}

	public void setString(int i, String s) {
		set(i, new StringT(s));
	}

	public String getString(int i) {
		return slots[i] == null ? null : ((StringT) slots[i]).value;
	}

	public void setInt(int i, int v) {
		set(i, new IntegerT(v));
	}

	public int getInt(int i) {
		return ((IntegerT) slots[i]).value;
	}

	public void setLong(int i, long v) {
		set(i, new LongT(v));
	}

	public long getLong(int i) {
		return ((LongT) slots[i]).value;
	}

	public void setBoolean(int i, boolean v) {
		set(i, new BooleanT(v));
	}

	public boolean getBoolean(int i) {
		return ((BooleanT) slots[i]).value;
	}

	public void setArray(int i, Transmitable[] array) {
		set(i, array == null ? null : new ArrayT(array));
	}

	public Transmitable[] getArray(int i) {
		return slots[i] == null ? null : ((ArrayT) slots[i]).array;
	}

	public void serialize(OutputStream out) throws IOException {
		writeArray(slots, out);
	}

	public void deserialize(InputStream in) throws IOException {
		slots = readArray(in);
	}

	/** The count of the Transmitables, then each with its type header. */
	static void writeArray(Transmitable[] array, OutputStream out) throws IOException {
		ByteUtil.writeVbInt(out, array.length);
		for (Transmitable t : array)
			writeTo(t, out);
	}

	static Transmitable[] readArray(InputStream in) throws IOException {
		Transmitable[] array = new Transmitable[ByteUtil.readVbInt(in)];
		for (int i = 0; i < array.length; i++)
			array[i] = readFrom(in);
		return array;
	}

	public Transmitable getInstance() {
		return new Message();
	}

	/** A slot that holds an array of Transmitables. */
	public static class ArrayT extends Transmitable {
		private static final long serialVersionUID = 1L;
		Transmitable[] array;

		public ArrayT() {
		}

		ArrayT(Transmitable[] array) {
			this.array = array;
		}

		public void serialize(OutputStream out) throws IOException {
			writeArray(array, out);
		}

		public void deserialize(InputStream in) throws IOException {
			array = readArray(in);
		}

		public Transmitable getInstance() {
			return new ArrayT();
		}
	}
}
