/*
 * Stand-in for the host's aiur.stargate.client.ExternalClientPool: sends a request to a server
 * over TCP and returns its answer, or null when the server can't be reached. The system property
 * m2.server.host, when set, names the machine to connect to in place of the given address.
 */
package aiur.stargate.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;

public class ExternalClientPool {
	private static final Map<String, ExternalClientPool> pools = new HashMap<String, ExternalClientPool>();
	private final String ip;
	private final int port;
	private int waitTimeout = 0;

	private ExternalClientPool(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public static synchronized ExternalClientPool getInstance(String ip, int port) {
		String host = System.getProperty("m2.server.host", ip);
		String key = host + ":" + port;
		ExternalClientPool pool = pools.get(key);
		if (pool == null)
			pools.put(key, pool = new ExternalClientPool(host, port));
		return pool;
	}

	/** Sets the answer time-out in milliseconds (0 waits without end); the pool sizes are not kept. */
	public boolean setProps(int waitTimeout, int min, int max) {
		this.waitTimeout = waitTimeout;
		return true;
	}

	public ExtResponse invoke(ExtRequest request) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, port), 5000);
			socket.setSoTimeout(waitTimeout);
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			request.writeTo(out);
			out.flush();
			return (ExtResponse) Transmitable.readFrom(new BufferedInputStream(socket.getInputStream()));
		} catch (IOException e) {
			return null;
		}
	}
}
