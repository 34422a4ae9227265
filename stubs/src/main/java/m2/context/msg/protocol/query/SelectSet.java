/*
 * Stand-in for the host's m2.context.msg.protocol.query.SelectSet: a field to return, with an
 * option and a summary size.
 */
package m2.context.msg.protocol.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;

public class SelectSet extends ProtocolSet {
	private final char[] field;
	private final byte option;
	private final int summarySize;

	public SelectSet(String field) {
		this(field, (byte) 0);
	}

	public SelectSet(String field, byte option) {
		this(field, option, 0);
	}

	public SelectSet(String field, byte option, int summarySize) {
		this(field == null ? null : field.toCharArray(), option, summarySize);
	}

	public SelectSet(char[] field, byte option) {
		this(field, option, 0);
	}

	private SelectSet(char[] field, byte option, int summarySize) {
		this.field = field;
		this.option = option;
		this.summarySize = summarySize;
	}

	public char[] getField() {
		return field;
	}

	public byte getOption() {
		return option;
	}

	public int getSummarySize() {
		return summarySize;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeChars(out, field);
		ByteUtil.writeByte(out, option);
		ByteUtil.writeInt(out, summarySize);
	}

	public static SelectSet deserialize(InputStream in) throws IOException {
		return new SelectSet(ByteUtil.readChars(in), ByteUtil.readByte(in), ByteUtil.readInt(in));
	}

}
