/*
 * Stand-in for the host's aiur.stargate.msg.Transmitable: an object that goes over the wire.
 * writeTo writes a type header (the class name, or null for a null object) and serialize;
 * readFrom reads the header, creates that class and hands the rest to its deserialize.
 */
package aiur.stargate.msg;

import aiur.forge.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class Transmitable implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void serialize(OutputStream out) throws IOException;

	public abstract void deserialize(InputStream in) throws IOException;

	public abstract Transmitable getInstance();

	public boolean isNull() {
		return false;
	}

	public void writeTo(OutputStream out) throws IOException {
		writeTo(this, out);
	}

	public static void writeTo(Transmitable t, OutputStream out) throws IOException {
		if (t == null || t.isNull()) {
			ByteUtil.writeString(out, null);
			return;
		}
		ByteUtil.writeString(out, t.getClass().getName());
		t.serialize(out);
	}

	public static Transmitable readFrom(InputStream in) throws IOException {
		String type = ByteUtil.readString(in);
		if (type == null)
			return null;
		Transmitable t;
		try {
			t = ((Transmitable) Class.forName(type).getDeclaredConstructor().newInstance()).getInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("Unknown type " + type, e);
		}
		t.deserialize(in);
		return t;
	}
}
