/*
 * Runs two server processes built from copies of the sample server: a master on 5601 that names a
 * mirror on 5602, and the mirror, which names the master as its admin server; both load the
 * category result modifier. On the master, SIMPLE is set to use the mirror and CAT_TEST01 to use
 * the DB watcher. build() starts the category index build through AdminConsole and reads its
 * outcome from the master's log, and each test then categorizes through either process. Both
 * processes live for the whole class, so each test sees the builds and setting changes of the
 * tests before it.
 */
package m2.extension.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import m2.earth.command.AdminServerClient;
import m2.earth.console.AdminConsole;
import m2.extension.category.command.CommandCategorizeRequest;
import m2.extension.category.command.CommandCategorySetting;
import m2.extension.category.command.CommandIndexDBManagementExt;
import m2.space.server.m2server.M2Server;

/**
 * The category index build job through the admin console, on a server started as a program
 * (adminServer) with a mirror (mirrorServer) for the collection SIMPLE; CAT_TEST01 collects its
 * documents through the DB watcher.
 */
public class IndexBuildTest {
	/**
	 * The master's properties point at the mirror's port, and the mirror's point at the master's.
	 */
	static final int MASTER = 5601, MIRROR = 5602;
	static File master, mirror, masterLog, mirrorLog;
	static Process masterProcess, mirrorProcess;

	@BeforeClass
	public static void servers() throws Exception {
		master = SampleCollection.copyServer(Files.createTempDirectory("master").toFile());
		mirror = SampleCollection.copyServer(Files.createTempDirectory("mirror").toFile());
		ProgramRun.write(new File(master, "setting/server.properties"), "port=" + MASTER + "\nserver.mirrorServer=127.0.0.1:" + MIRROR
				+ "\nresultModifier.category=m2.extension.category.ResultModifierFactory\n");
		ProgramRun.write(new File(mirror, "setting/server.properties"), "port=" + MIRROR + "\nserver.adminServer=127.0.0.1:" + MASTER
				+ "\nresultModifier.category=m2.extension.category.ResultModifierFactory\n");
		edit(new File(master, "setting/SIMPLE/collectionSetting.xml"), "<mirrorSetting><useMirror>true</useMirror>"
				+ "<mirror><name>mirrorServer</name><hasRepository>true</hasRepository></mirror></mirrorSetting>");
		edit(new File(master, "setting/CAT_TEST01/collectionSetting.xml"), "<useDBWatcher>true</useDBWatcher>");
		masterLog = new File(master, "server.log");
		mirrorLog = new File(mirror, "server.log");
		// start() waits for each log to report listening, so the mirror is up before the master
		// starts.
		mirrorProcess = start(mirror, mirrorLog, "mirrorServer");
		masterProcess = start(master, masterLog, "adminServer");
	}

	/**
	 * Inserts the element before every <bTreePageSize> tag in the setting file; a file without
	 * that tag is left unchanged.
	 */
	static void edit(File setting, String element) throws Exception {
		ProgramRun.write(setting, ProgramRun.read(setting).replace("<bTreePageSize>", element + "\n  <bTreePageSize>"));
	}

	static Process start(File dir, File log, String name) throws Exception {
		// Runs M2Server in the folder above the server copy, with its output going to the log.
		Process p = ProgramRun.start(dir.getParentFile(), log, new String[0], M2Server.class, "A", name, dir.getPath());
		// Polls every 100 ms, up to 200 times, for listens in the log; the process is returned
		// even if that word never appears.
		for (int i = 0; i < 200 && !(log.exists() && ProgramRun.read(log).contains("listens")); i++)
			Thread.sleep(100);
		return p;
	}

	@AfterClass
	public static void stop() {
		masterProcess.destroy();
		mirrorProcess.destroy();
	}

	/** Registers the build through the console and gives the task's result line from the server's output. */
	static String build(String collection) throws Exception {
		// Counts the markers before the build. split with limit -1 keeps trailing empty parts, so
		// a log with two TaskResult markers always gives three parts.
		int before = ProgramRun.read(masterLog).split("TaskResult", -1).length;
		ProgramRun r = ProgramRun.run(master, AdminConsole.class, "127.0.0.1", "" + MASTER, "super",
				CommandIndexDBManagementExt.class.getName(), "indexBuildCategory", "db", collection, "admin", "build " + collection, "0", "0");
		assertEquals(r.out, "true\n", r.out);
		// Waits up to 300 polls of 100 ms for a new marker and returns the rest of its line, such
		// as " ExtMessageIndexBuildCategory OK : Full index finished." with its leading space; if
		// none appears, it returns no result.
		for (int i = 0; i < 300; i++) {
			String[] parts = ProgramRun.read(masterLog).split("TaskResult", -1);
			if (parts.length > before)
				return parts[parts.length - 1].split("\n")[0];
			Thread.sleep(100);
		}
		return "no result";
	}

	static String[] simple(int port, String text) throws Exception {
		CommandCategorizeRequest cmd = new CommandCategorizeRequest(new AdminServerClient("127.0.0.1", port), "super");
		cmd.request("SIMPLE", "SIMPLE", text, 9, 2);
		return CategoryIndexTest.ids(cmd.getResultSet());
	}

	@Test
	public void buildsSwitchToTheNewIndexAndReachTheMirror() throws Exception {
		File base = new File(master, "collections/SIMPLE");
		// Before the first build, SIMPLE on the master returns nothing for this text.
		assertEquals(0, simple(MASTER, "사과 김치").length);
		// A new document in the insert folder tags its text with the SIMPLE category SPORT.
		ProgramRun.write(new File(base, "data/insert/more.UTF-8"), "(DQ_DOC\n(ID\n 5\n)ID\n(TITLE\n 축구 야구 경기\n)TITLE\n(SIMPLE\n SPORT\n)SIMPLE\n)DQ_DOC\n");
		assertEquals(" ExtMessageIndexBuildCategory OK : Full index finished.", build("SIMPLE"));
		assertArrayEquals(new String[] { "SPORT" }, simple(MASTER, "축구 경기"));
		assertArrayEquals(new String[] { "SPORT" }, simple(MIRROR, "축구 경기"));
		// The build has also copied the repository file to the mirror.
		assertTrue(new File(mirror, "collections/SIMPLE/repository/" + m2.core.repository.RepositoryFile.FILE_NAME).length() > 0);

		// the collect script writes one more document before the second build
		ProgramRun.write(new File(base, "category_collect.sh"), "printf '(DQ_DOC\\n(ID\\n 6\\n)ID\\n(TITLE\\n 노래 음악\\n)TITLE\\n(SIMPLE\\n MUSIC\\n)SIMPLE\\n)DQ_DOC\\n' > "
				+ new File(base, "data/insert/script.UTF-8").getPath() + "\n");
		assertTrue(build("SIMPLE").contains("OK"));
		assertArrayEquals(new String[] { "MUSIC" }, simple(MASTER, "노래 음악"));
		// The second build keeps the first document, so both SPORT and MUSIC are served.
		assertArrayEquals(new String[] { "SPORT" }, simple(MASTER, "축구 경기"));
		assertArrayEquals(new String[] { "MUSIC" }, simple(MIRROR, "노래 음악"));
		// The build leaves neither an index1 folder nor the lock file behind.
		assertFalse(new File(base, "index1").exists());
		assertFalse(new File(base, ".lock").exists());
	}

	@Test
	public void theDbWatcherBranchCollectsForItsCollection() throws Exception {
		assertTrue(build("CAT_TEST01").contains("OK"));
		// This collection's build goes through the DB watcher, which the log names.
		assertTrue(ProgramRun.read(masterLog).contains("DB watcher of CAT_TEST01"));
		CommandCategorizeRequest cmd = new CommandCategorizeRequest(new AdminServerClient("127.0.0.1", MASTER), "super");
		cmd.request("CAT_TEST01", "CATEGORY_LMS", "가죽 반지갑", 0, 2);
		assertEquals("B30020101 패션잡화 > 지갑 > 남성지갑 > 반지갑", cmd.getResultSet()[0].catID);
	}

	@Test
	public void aBuildAfterSettingChangesServesTheCurrentSettings() throws Exception {
		// Adds the TITLECAT setting on TITLE and removes SCAT before building chosun; after the
		// build, a TITLECAT request is answered.
		CommandCategorySetting settings = new CommandCategorySetting(new AdminServerClient("127.0.0.1", MASTER), "super", "chosun");
		assertTrue(settings.addCategorySetting("TITLECAT", "added", "SUBJECT", 50, new String[] { "TITLE" }, "KOREAN", "", null,
				false, true, false, false, false, false));
		assertTrue(new CommandCategorySetting(new AdminServerClient("127.0.0.1", MASTER), "super", "chosun").removeCategorySetting("SCAT"));
		assertTrue(build("chosun").contains("OK"));
		CommandCategorizeRequest cmd = new CommandCategorizeRequest(new AdminServerClient("127.0.0.1", MASTER), "super");
		cmd.request("chosun", "TITLECAT", "축구 대표팀", 0, 2);
		assertEquals("15000000", cmd.getResultSet()[0].catID);
	}

	@Test
	public void aBuildThatCannotStartFailsAndLeavesTheLocksAsTheyWere() throws Exception {
		// A build of an unknown collection fails without creating a folder for it.
		assertEquals(" ExtMessageIndexBuildCategory FAILED : Full Index failed.", build("nosuch"));
		assertFalse(new File(master, "collections/nosuch").exists());
		// another process is indexing kisti and holds its lock
		File lock = new File(master, "collections/kisti/.lock");
		// A lock file made beforehand makes the build fail, and the build leaves that lock in
		// place.
		assertTrue(lock.createNewFile());
		assertEquals(" ExtMessageIndexBuildCategory FAILED : Full Index failed.", build("kisti"));
		assertTrue(lock.exists());
	}

	@Test
	public void aFailingCollectScriptReleasesTheLockForTheNextBuild() throws Exception {
		File base = new File(master, "collections/matrix");
		// A collect script that exits with 3 fails the build but removes the lock, so the next
		// build, with exit 0, succeeds.
		ProgramRun.write(new File(base, "category_collect.sh"), "exit 3\n");
		assertEquals(" ExtMessageIndexBuildCategory FAILED : Full Index failed.", build("matrix"));
		assertFalse(new File(base, ".lock").exists());
		ProgramRun.write(new File(base, "category_collect.sh"), "exit 0\n");
		assertEquals(" ExtMessageIndexBuildCategory OK : Full index finished.", build("matrix"));
	}
}
