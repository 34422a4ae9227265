package m2.extension.category;

import java.io.File;
import java.nio.file.Files;

import m2.space.server.m2server.M2Server;

/**
 * The stand-in server of the tests: a copy of the sample server dir with every collection's
 * category index built, started once for the test run with M2Server main on port 5555.
 */
public class TestServer {
	public static final String[] COLLECTIONS = { "chosun", "CAT_TEST01", "SIMPLE", "matrix", "kisti" };
	public static final int PORT = 5555;
	private static File dir;

	public static synchronized File start() throws Exception {
		if (dir == null) {
			File d = SampleCollection.copyServer(Files.createTempDirectory("server").toFile());
			for (String collection : COLLECTIONS)
				new SampleCollection(d, collection).buildIndex(1 << 20);
			M2Server.main(new String[] { "A", "adminServer", d.getPath() });
			dir = d;
		}
		return dir;
	}
}
