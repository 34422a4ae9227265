/*
 * Stand-in for the host's aiur.nexus.service.dispatcher.Dispatcher: delivers messages. One for
 * another server goes there (NetworkManager); here, a reply completes its waiting future (a
 * failure message with a negative code), and any other message runs its runnable on a worker
 * thread; when that fails, the job waiting for it gets a failure instead of waiting on.
 */
package aiur.nexus.service.dispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.FutureFailMsg;
import aiur.nexus.msg.FutureResMsg;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.network.NetworkManager;

public class Dispatcher {
	private static final Dispatcher instance = new Dispatcher();
	private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "dispatcher");
		t.setDaemon(true);
		return t;
	});

	public static Dispatcher getInstance() {
		return instance;
	}

	public static void putMessageIfAvailable(NxMessage message) {
		instance.put2Queue(message);
	}

	public void put2Queue(NxMessage message) {
		NetworkManager network = NetworkManager.getInstance();
		if (network.isRemote(message.getDestination())) {
			if (!network.forward(message))
				FailOverRunnable.complete(message.getJobInfo(), -1, null);
		} else if (message instanceof FutureFailMsg) {
			FailOverRunnable.complete(message.getJobInfo(), -1, null);
		} else if (message instanceof FutureResMsg) {
			FailOverRunnable.complete(message.getJobInfo(), 1, message.getBody());
		} else {
			FailOverRunnable runnable = message.extractNxRunnable();
			workers.execute(() -> {
				if (!runnable.runAndFinalize() && message.getJobInfo() != null)
					put2Queue(new FutureFailMsg(message.getDestination(), message.getSource(), message.getJobInfo()));
			});
		}
	}

	/** Runs a runnable on a worker thread. */
	public void execute(Runnable runnable) {
		workers.execute(runnable);
	}
}
