/*
 * Stand-in for the host's aiur.nexus.network.ldt.LdtSender: a stream of values and file contents
 * to a receiving server, in the encodings of ByteUtil.
 */
package aiur.nexus.network.ldt;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import aiur.forge.util.ByteUtil;

public class LdtSender {
	private final String ip;
	private final int port;
	private Socket socket;
	private OutputStream out;

	public LdtSender(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/** The stream to the receiver, connected on the first write. */
	private OutputStream out() throws IOException {
		if (out == null) {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), 5000);
			out = new BufferedOutputStream(socket.getOutputStream());
		}
		return out;
	}

	public void writeChar(char c) throws IOException {
		ByteUtil.writeChar(out(), c);
	}

	public void writeInt(int v) throws IOException {
		ByteUtil.writeInt(out(), v);
	}

	public void writeLong(long v) throws IOException {
		ByteUtil.writeLong(out(), v);
	}

	public void writeString(String s) throws IOException {
		ByteUtil.writeString(out(), s);
	}

	/** The file's bytes (their count was written before). */
	public void send(String path) throws IOException {
		Files.copy(Paths.get(path), out());
	}

	public void close() throws IOException {
		out().flush();
		socket.close();
	}
}
