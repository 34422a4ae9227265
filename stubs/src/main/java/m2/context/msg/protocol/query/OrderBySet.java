/*
 * Stand-in for the host's m2.context.msg.protocol.query.OrderBySet: a field to order by, ascending
 * or not, with an operation (NONE, 99, when none is given).
 */
package m2.context.msg.protocol.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;

public class OrderBySet extends ProtocolSet {
	private final boolean order;
	private final char[] field;
	private final byte operation;

	public OrderBySet(boolean order, String field) {
		this(order, field, (byte) 99);
	}

	public OrderBySet(boolean order, String field, byte operation) {
		this(order, field.toCharArray(), operation);
	}

	private OrderBySet(boolean order, char[] field, byte operation) {
		this.order = order;
		this.field = field;
		this.operation = operation;
	}

	public boolean getOrder() {
		return order;
	}

	public char[] getField() {
		return field;
	}

	public byte getOperation() {
		return operation;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeBoolean(out, order);
		ByteUtil.writeChars(out, field);
		ByteUtil.writeByte(out, operation);
	}

	public static OrderBySet deserialize(InputStream in) throws IOException {
		return new OrderBySet(ByteUtil.readBoolean(in), ByteUtil.readChars(in), ByteUtil.readByte(in));
	}
}
