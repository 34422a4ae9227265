/*
 * Stand-in for the host's aiur.nexus.msg.GlobalIdentifier: the name of a node. The stand-in host
 * is a single node, so every identifier names this server.
 */
package aiur.nexus.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

public class GlobalIdentifier extends Transmitable {
	private static final long serialVersionUID = 1L;
	private String name;

	public GlobalIdentifier() {
	}

	public GlobalIdentifier(String name) {
		this.name = name;
	}

	public void serialize(OutputStream out) throws IOException {
		ByteUtil.writeString(out, name);
	}

	public void deserialize(InputStream in) throws IOException {
		name = ByteUtil.readString(in);
	}

	public Transmitable getInstance() {
		return new GlobalIdentifier();
	}

	public boolean equals(Object o) {
		return o instanceof GlobalIdentifier && String.valueOf(name).equals(String.valueOf(((GlobalIdentifier) o).name));
	}

	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	public String toString() {
		return name;
	}
}
