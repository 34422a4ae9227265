/*
 * Stand-in for the host's m2.space.taskmanager.TaskResult: how a task ended.
 */
package m2.space.taskmanager;

public class TaskResult {
	private final AbstractTaskExtDBMessage task;
	private final boolean success;
	private final String message;

	public TaskResult(AbstractTaskExtDBMessage task, boolean success, String message) {
		this.task = task;
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String toString() {
		return "TaskResult " + task.getClass().getSimpleName() + " " + (success ? "OK" : "FAILED") + " : " + message;
	}
}
