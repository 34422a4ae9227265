/*
 * Stand-in for the host's DB watcher, which collects a collection's documents from database tables
 * into its data/insert folder. The watcher is not here: run reports what was registered and
 * collects nothing, so the documents already in data/insert are built.
 */
package m2.core.dbwatcher.multi;

import java.util.ArrayList;
import java.util.List;

import m2.context.setting.dbwatcher.DbWatcherSetting;
import m2.core.schema.DocumentSchema;

public class MultiDbWatcherRunner {
	public enum Type {
		FULL
	}

	private final String collection;
	private final List<DbWatcherSetting> watchers = new ArrayList<DbWatcherSetting>();

	public MultiDbWatcherRunner(String collection, int threads, Type type, String baseDir) {
		this.collection = collection;
	}

	@SuppressWarnings("rawtypes")
	public void register(DbWatcherSetting setting, String baseDir, DocumentSchema schema, List dataSources, List filters) {
		watchers.add(setting);
	}

	public void run() {
		System.out.println("DB watcher of " + collection + " : " + watchers + " registered, no database table is watched here.");
	}
}
