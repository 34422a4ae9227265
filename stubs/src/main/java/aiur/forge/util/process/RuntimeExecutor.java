/*
 * Stand-in for the host's aiur.forge.util.process.RuntimeExecutor: runs a command line, echoes its
 * output and waits for it; a failing command is an IOException.
 */
package aiur.forge.util.process;

import java.io.IOException;

public class RuntimeExecutor {

	public static void execute(String command) throws IOException {
		Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
		p.getInputStream().transferTo(System.out);
		try {
			if (p.waitFor() != 0)
				throw new IOException("Command failed (" + p.exitValue() + ") : " + command);
		} catch (InterruptedException e) {
			throw new IOException("Interrupted : " + command, e);
		}
	}
}
