/*
 * Stand-in for the host's aiur.stargate.msg.type.LongT: a long as a Transmitable.
 */
package aiur.stargate.msg.type;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongT extends Transmitable {
	private static final long serialVersionUID = 1L;
	public long value;

	public LongT() {
	}

	public LongT(long value) {
		this.value = value;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeLong(out, value);
	}

	public void deserialize(InputStream in) throws IOException {
		value = ByteUtil.readLong(in);
	}

	public Transmitable getInstance() {
		return new LongT();
	}
}
