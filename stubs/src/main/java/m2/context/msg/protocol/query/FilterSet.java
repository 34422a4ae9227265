/*
 * Stand-in for the host's m2.context.msg.protocol.query.FilterSet: a filter on a field (operation,
 * keywords and a weight).
 */
package m2.context.msg.protocol.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;

public class FilterSet extends ProtocolSet {
	private final byte operation;
	private final char[] field;
	private final char[][] keyword;
	private final int weight;

	public FilterSet(byte operation, String field, String[] keywords) {
		this(operation, field, keywords, 0);
	}

	public FilterSet(byte operation, String field, String[] keywords, int weight) {
		this(operation, field.toCharArray(), new char[keywords.length][], weight);
		for (int i = 0; i < keywords.length; i++)
			keyword[i] = keywords[i] == null ? null : keywords[i].toCharArray();
	}

	private FilterSet(byte operation, char[] field, char[][] keyword, int weight) {
		this.operation = operation;
		this.field = field;
		this.keyword = keyword;
		this.weight = weight;
	}

	public byte getOperation() {
		return operation;
	}

	public char[] getField() {
		return field;
	}

	public char[][] getKeyword() {
		return keyword;
	}

	public int getWeight() {
		return weight;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeByte(out, operation);
		ByteUtil.writeChars(out, field);
		ByteUtil.writeVbInt(out, keyword.length);
		for (char[] k : keyword)
			ByteUtil.writeChars(out, k);
		ByteUtil.writeInt(out, weight);
	}

	public static FilterSet deserialize(InputStream in) throws IOException {
		byte operation = ByteUtil.readByte(in);
		char[] field = ByteUtil.readChars(in);
		char[][] keyword = new char[ByteUtil.readVbInt(in)][];
		for (int i = 0; i < keyword.length; i++)
			keyword[i] = ByteUtil.readChars(in);
		return new FilterSet(operation, field, keyword, ByteUtil.readInt(in));
	}
}
