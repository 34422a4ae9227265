/*
 * Stand-in for the host's aiur.nexus.network.NetworkManager: the servers of the network. This
 * server is also the admin node; other servers are those the server setting names
 * (server.<name>=<ip>:<port>), reached over their request port. Without any, every name is this
 * server.
 */
package aiur.nexus.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.ldt.LdtSenderFactory;
import aiur.stargate.client.ExternalClientPool;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;

public class NetworkManager {
	private static final NetworkManager instance = new NetworkManager();
	private final Map<String, ServerInfo> servers = new ConcurrentHashMap<String, ServerInfo>();
	private GlobalIdentifier myGid = new GlobalIdentifier("localhost");

	public static NetworkManager getInstance() {
		return instance;
	}

	public void setMyName(String serverName) {
		myGid = new GlobalIdentifier(serverName);
	}

	public void addServer(String name, String ip, int port) {
		servers.put(name, new ServerInfo(ip, port));
	}

	public String[] getOtherServerNames() {
		return servers.keySet().toArray(new String[0]);
	}

	public GlobalIdentifier getMyGid() {
		return myGid;
	}

	public GlobalIdentifier getAdminGid() {
		return myGid;
	}

	public GlobalIdentifier getServerGid(String serverName) {
		return servers.containsKey(serverName) ? new GlobalIdentifier(serverName) : myGid;
	}

	public ServerInfo getServer(GlobalIdentifier gid) {
		ServerInfo info = gid == null ? null : servers.get(gid.toString());
		return info != null ? info : new ServerInfo("127.0.0.1", 0);
	}

	public boolean isRemote(GlobalIdentifier gid) {
		return gid != null && !gid.equals(myGid) && servers.containsKey(gid.toString());
	}

	/** Sends a message to the server it is for; false when that server can't take it. */
	public boolean forward(NxMessage message) {
		ServerInfo info = servers.get(message.getDestination().toString());
		ExtResponse response = ExternalClientPool.getInstance(info.getIp(), info.getPort())
				.invoke(new ExtRequest(RemoteMessage.class.getName(), message));
		return response != null && response.getErrorCode() > 0;
	}

	public LdtSenderFactory getLdtSenderFactory() {
		return new LdtSenderFactory();
	}
}
