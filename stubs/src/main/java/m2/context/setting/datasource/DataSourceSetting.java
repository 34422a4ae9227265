/*
 * Stand-in for the host's setting class m2.context.setting.datasource.DataSourceSetting: the server's data source, its JDBC url.
 * The host's DB watcher is not here; the setting only names what it is for.
 */
package m2.context.setting.datasource;

public class DataSourceSetting {
	private final String name;

	public DataSourceSetting(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
