package m2.extension.category;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main in its own JVM, in a given working folder, the way a user starts it,
 * and keeps its exit code and output (standard error included).
 */
public class ProgramRun {
	public final int exit;
	public final String out;

	private ProgramRun(int exit, String out) {
		this.exit = exit;
		this.out = out;
	}

	public static ProgramRun run(File dir, Class<?> main, String... args) throws Exception {
		return run(dir, null, main, args);
	}

	/** As run, with the given text on standard input. */
	public static ProgramRun run(File dir, String input, Class<?> main, String... args) throws Exception {
		return run(dir, input, new String[0], main, args);
	}

	/** As run, with these options for the JVM. */
	public static ProgramRun run(File dir, String input, String[] jvmOptions, Class<?> main, String... args) throws Exception {
		File log = File.createTempFile("run", ".out");
		Process p = start(dir, log, jvmOptions, main, args);
		if (input != null)
			p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		if (!p.waitFor(300, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		log.delete();
		return new ProgramRun(p.exitValue(), out);
	}

	/**
	 * Starts the program in the background, its output going to log. A server is started as the
	 * README starts it, without -Dm2.home.
	 */
	public static Process start(File dir, File log, String[] jvmOptions, Class<?> main, String... args) throws Exception {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", cp));
		if (System.getProperty("m2.home") != null && main != m2.space.server.m2server.M2Server.class)
			cmd.add("-Dm2.home=" + System.getProperty("m2.home"));
		cmd.addAll(Arrays.asList(jvmOptions));
		cmd.add(main.getName());
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
	}

	public static void write(File f, String text) throws Exception {
		f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
