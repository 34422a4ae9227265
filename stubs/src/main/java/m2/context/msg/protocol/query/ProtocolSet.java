/*
 * Part of the stand-in for the host's query protocol sets: each set is compared, hashed and sized
 * by its serialized form.
 */
package m2.context.msg.protocol.query;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class ProtocolSet {

	public abstract void serialize(OutputStream out) throws IOException;

	private byte[] bytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			serialize(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The size of the serialized form in bytes. */
	public int size() {
		return bytes().length;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && Arrays.equals(bytes(), ((ProtocolSet) o).bytes());
	}

	public int hashCode() {
		return Arrays.hashCode(bytes());
	}
}
