/*
 * Stand-in for the host's aiur.nexus.setting.client.SettingManagerClient: the server's names and
 * folder, as the server was started.
 */
package aiur.nexus.setting.client;

import java.io.File;

import aiur.nexus.network.NetworkManager;

public class SettingManagerClient {
	private static final SettingManagerClient instance = new SettingManagerClient();
	private String serverName = "adminServer";
	private String prefix = new File(".").getAbsolutePath();

	public static SettingManagerClient getInstance() {
		return instance;
	}

	public void init(String serverName, String serverDir) {
		this.serverName = serverName;
		this.prefix = new File(serverDir).getAbsolutePath();
	}

	/** This server and the others of the network. */
	public String[] getServerNames() {
		String[] others = NetworkManager.getInstance().getOtherServerNames();
		String[] names = new String[others.length + 1];
		names[0] = serverName;
		System.arraycopy(others, 0, names, 1, others.length);
		return names;
	}

	/** The server dir. */
	public String getAbsolutePrefix() {
		return prefix;
	}
}
