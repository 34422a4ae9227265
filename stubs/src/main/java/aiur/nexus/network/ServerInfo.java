/*
 * Stand-in for the host's description of a server of the network: its address.
 */
package aiur.nexus.network;

public class ServerInfo {
	private final String ip;
	private final int port;

	public ServerInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
