/*
 * Stand-in for the host's aiur.nexus.setting.client.SettingManagerClient: the server's names and
 * folder, as the server was started.
 */
package aiur.nexus.setting.client;

import java.io.File;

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

	public String[] getServerNames() {
		return new String[] { serverName };
	}

	/** The server dir. */
	public String getAbsolutePrefix() {
		return prefix;
	}
}
