/*
 * Stand-in for the host's aiur.nexus.msg.FutureData: a reply awaited by a runnable. A reply
 * completes it with a positive error code and the reply's body, a failure with a negative code;
 * a time-out leaves the code at 0 and no data.
 */
package aiur.nexus.msg;

import aiur.stargate.msg.Message;

public class FutureData {
	private final String name;
	private final int index;
	private int errorCode;
	private Message data;
	private boolean done;

	public FutureData(String name, int index) {
		this.name = name;
		this.index = index;
	}

	synchronized void complete(int code, Message body) {
		if (done)
			return;
		done = true;
		errorCode = code;
		data = body;
		notifyAll();
	}

	public synchronized void take() throws InterruptedException {
		while (!done)
			wait();
	}

	public synchronized void take(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (long left = ms; !done && left > 0; left = end - System.currentTimeMillis())
			wait(left);
	}

	public static void take(FutureData[] futures) throws InterruptedException {
		for (FutureData f : futures)
			f.take();
	}

	public static void take(FutureData[] futures, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (FutureData f : futures)
			f.take(Math.max(1, end - System.currentTimeMillis()));
	}

	public synchronized int errorCode() {
		return errorCode;
	}

	public synchronized Message extractData() {
		return data;
	}

	public String toString() {
		return name + "[" + index + "]";
	}
}
