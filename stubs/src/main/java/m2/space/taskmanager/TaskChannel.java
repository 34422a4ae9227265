/*
 * Stand-in for the host's m2.space.taskmanager.TaskChannel: where tasks put their results. Each
 * result is printed on the server's output and queued for whoever watches the channel.
 */
package m2.space.taskmanager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskChannel {
	private static final TaskChannel instance = new TaskChannel();
	private final LinkedBlockingQueue<TaskResult> results = new LinkedBlockingQueue<TaskResult>();

	public static TaskChannel getInstance() {
		return instance;
	}

	public void putTaskResult(TaskResult result) {
		System.out.println(result);
		results.add(result);
	}

	/** The next result, or null when none comes within the time. */
	public TaskResult takeTaskResult(long ms) throws InterruptedException {
		return results.poll(ms, TimeUnit.MILLISECONDS);
	}
}
