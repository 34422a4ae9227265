/*
 * Stand-in for the host's aiur.nexus.network.NetworkManager: the nodes of the network. The
 * stand-in host is one node, which is also the admin node and every named server.
 */
package aiur.nexus.network;

import aiur.nexus.msg.GlobalIdentifier;

public class NetworkManager {
	private static final NetworkManager instance = new NetworkManager();
	private GlobalIdentifier myGid = new GlobalIdentifier("localhost");

	public static NetworkManager getInstance() {
		return instance;
	}

	public void setMyName(String serverName) {
		myGid = new GlobalIdentifier(serverName);
	}

	public GlobalIdentifier getMyGid() {
		return myGid;
	}

	public GlobalIdentifier getAdminGid() {
		return myGid;
	}

	public GlobalIdentifier getServerGid(String serverName) {
		return myGid;
	}
}
