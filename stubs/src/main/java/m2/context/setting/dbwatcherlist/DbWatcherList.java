/*
 * Stand-in for the host's setting class m2.context.setting.dbwatcherlist.DbWatcherList: how many
 * threads a collection's DB watchers run on.
 */
package m2.context.setting.dbwatcherlist;

public class DbWatcherList {
	private final int thread;

	public DbWatcherList(int thread) {
		this.thread = thread;
	}

	public int getThread() {
		return thread;
	}
}
