/*
 * Stand-in for the host's m2.context.msg.status.IndexingStatus: a collection's indexing step (2
 * collect, 4 index, 5 send, 6 change, 7 done, 8 failed), kept in memory.
 */
package m2.context.msg.status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IndexingStatus {
	private static final Map<String, IndexingStatus> statuses = new ConcurrentHashMap<String, IndexingStatus>();
	private int state;
	private int progress;
	private long time;
	private boolean cancel;

	public static IndexingStatus getInstance(String collection) {
		return statuses.computeIfAbsent(collection, c -> new IndexingStatus());
	}

	public synchronized void set(int state, int progress, long time) {
		this.state = state;
		this.progress = progress;
		this.time = time;
	}

	public synchronized void setIndexCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
