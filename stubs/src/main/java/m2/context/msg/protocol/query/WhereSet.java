/*
 * Stand-in for the host's m2.context.msg.protocol.query.WhereSet: a search condition on an index
 * (field, operation, keywords and weights), or an operation alone such as a bracket or AND. The
 * operation codes are those of the protocol (HASALL 0x31, HASANY 0x32, SEMIHASANY 0x38, with the
 * SYNONYM flag 0x40).
 */
package m2.context.msg.protocol.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;

public class WhereSet extends ProtocolSet {
	static final byte HASALL = 0x31, HASANY = 0x32, SEMIHASANY = 0x38, SYNONYM = 0x40;
	private final boolean isOperation;
	private final byte operation;
	private final char[] field;
	private final char[][] keywords;
	private final int[] weight;

	public WhereSet(byte operation) {
		this(true, operation, null, new char[0][], new int[0]);
	}

	public WhereSet(String field, byte operation, String keyword) {
		this(field, operation, new String[] { keyword });
	}

	public WhereSet(String field, byte operation, String[] keywords) {
		this(field, operation, keywords, new int[keywords.length]);
	}

	public WhereSet(String field, byte operation, String[] keywords, int[] weight) {
		this(false, operation, field.toCharArray(), chars(keywords), weight);
	}

	private WhereSet(boolean isOperation, byte operation, char[] field, char[][] keywords, int[] weight) {
		this.isOperation = isOperation;
		this.operation = operation;
		this.field = field;
		this.keywords = keywords;
		this.weight = weight;
	}

	private static char[][] chars(String[] s) {
		char[][] c = new char[s.length][];
		for (int i = 0; i < s.length; i++)
			c[i] = s[i].toCharArray();
		return c;
	}

	/** The operation without the synonym flag is HASALL. */
	public static boolean isHasAll(byte operation) {
		return (operation & ~SYNONYM) == HASALL;
	}

	public static boolean isHasAny(byte operation) {
		return (operation & ~SYNONYM) == HASANY;
	}

	public static boolean isSemiHasAny(byte operation) {
		return (operation & ~SYNONYM) == SEMIHASANY;
	}

	/** The synonym flag is set. */
	public static boolean isSynonymExtend(byte operation) {
		return (operation & SYNONYM) == SYNONYM;
	}

	public boolean isOperation() {
		return isOperation;
	}

	public byte getOperation() {
		return operation;
	}

	public char[] getField() {
		return field;
	}

	public char[][] getKeywords() {
		return keywords;
	}

	public int[] getWeight() {
		return weight;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeBoolean(out, isOperation);
		ByteUtil.writeByte(out, operation);
		ByteUtil.writeChars(out, field);
		ByteUtil.writeVbInt(out, keywords.length);
		for (int i = 0; i < keywords.length; i++) {
			ByteUtil.writeChars(out, keywords[i]);
			ByteUtil.writeInt(out, weight[i]);
		}
	}

	public static WhereSet deserialize(InputStream in) throws IOException {
		boolean isOperation = ByteUtil.readBoolean(in);
		byte operation = ByteUtil.readByte(in);
		char[] field = ByteUtil.readChars(in);
		int n = ByteUtil.readVbInt(in);
		char[][] keywords = new char[n][];
		int[] weight = new int[n];
		for (int i = 0; i < n; i++) {
			keywords[i] = ByteUtil.readChars(in);
			weight[i] = ByteUtil.readInt(in);
		}
		return new WhereSet(isOperation, operation, field, keywords, weight);
	}

}
