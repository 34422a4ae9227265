/*
 * Stand-in for the host's aiur.stargate.msg.type.ThrowableT: an exception (or null) as a
 * Transmitable, sent as its Java serialized form.
 */
package aiur.stargate.msg.type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class ThrowableT extends Transmitable {
	private static final long serialVersionUID = 1L;
	private Throwable throwable;

	public ThrowableT() {
	}

	public ThrowableT(Throwable throwable) {
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(b)) {
			o.writeObject(throwable);
		}
		ByteUtil.writeInt(out, b.size());
		out.write(b.toByteArray());
	}

	public void deserialize(InputStream in) throws IOException {
		byte[] b = new byte[ByteUtil.readInt(in)];
		for (int i = 0; i < b.length; i++)
			b[i] = ByteUtil.readByte(in);
		try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(b))) {
			throwable = (Throwable) o.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	public Transmitable getInstance() {
		return new ThrowableT();
	}
}
