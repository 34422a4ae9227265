/*
 * Stand-in for the host's setting class m2.context.setting.affilter.DbWatcherFilterSetting: a DB watcher's filter.
 * The host's DB watcher is not here; the setting only names what it is for.
 */
package m2.context.setting.affilter;

public class DbWatcherFilterSetting {
	private final String name;

	public DbWatcherFilterSetting(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
