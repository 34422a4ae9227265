/*
 * Stand-in for the host's setting class m2.context.setting.dbwatcher.DbWatcherSetting: a collection's DB watcher.
 * The host's DB watcher is not here; the setting only names what it is for.
 */
package m2.context.setting.dbwatcher;

public class DbWatcherSetting {
	private final String name;

	public DbWatcherSetting(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
