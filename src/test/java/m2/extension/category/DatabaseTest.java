/*
 * Checks that stop categories, field stop categories and category recommendations written to the
 * database tables reach the running server's dictionaries and change what categorize requests
 * return. One server, started in schema() and shared by every test, answers requests on
 * TestServer.PORT, and its collection services are read in this JVM through CoreService. Rows
 * arrive in three ways: through the dic-maker programs run as separate processes, through the
 * handler classes, or through tasks launched with AdminConsole. After each test, clean() wipes the
 * tables and resets each collection's dictionaries so no test sees another's rows.
 */
package m2.extension.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiur.forge.rdbms.ConnectionFactory;
import aiur.stargate.msg.type.DataT;
import m2.core.service.CategoryDictionaryService;
import m2.core.service.CoreService;
import m2.earth.command.AdminServerClient;
import m2.earth.console.AdminConsole;
import m2.extension.category.command.CommandCategorizeRequest;
import m2.extension.category.command.CommandCategoryRecommend;
import m2.extension.category.command.CommandFieldStopcategory;
import m2.extension.category.command.CommandStopcategory;
import m2.extension.category.context.common.SchemaExporterCat;
import m2.extension.category.context.database.handler.CategoryRecommendDB;
import m2.extension.category.context.database.handler.FieldStopcategoryDB;
import m2.extension.category.context.database.handler.StopcategoryDB;
import m2.extension.category.msg.CategoryRecommendDictionary;
import m2.extension.category.msg.management.stopcategory.ExtMessageFieldStopcategoryDicApply;
import m2.extension.category.msg.protocol.CategoryRecommendDicMaker;
import m2.extension.category.msg.protocol.StopcategoryDicMaker;
import m2.extension.category.service.FieldStopcategoryManager;
import m2.space.taskmanager.TaskChannel;
import m2.space.taskmanager.TaskResult;

/**
 * Stop categories and recommendations kept in PostgreSQL (the server home's rdbms properties),
 * made into dictionaries and applied to the running server.
 */
public class DatabaseTest {
	/**
	 * Each test gets a fresh folder, removed afterwards, used as the working folder of the
	 * programs it runs and for its input and output files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Home folder of the shared server; the console runs in task() and in the field dictionary
	 * test start there, so they read the same settings.
	 */
	static File server;

	@BeforeClass
	public static void schema() throws Exception {
		// The server is started once for the class, before the tables are created, and every test
		// talks to that one instance.
		server = TestServer.start();
		// Creates the category tables that the handlers and programs below write to.
		SchemaExporterCat.main(new String[0]);
	}

	/** Empties the tables and the dictionaries every collection of the server uses. */
	@After
	public void clean() throws Exception {
		try (Connection conn = ConnectionFactory.getConnection()) {
			// Each name is prefixed with M2_ below, so INTEGRATED_STOPCATEGORY empties
			// M2_INTEGRATED_STOPCATEGORY; all five tables are emptied on the one connection.
			for (String table : new String[] { "INTEGRATED_STOPCATEGORY", "COLLECTION_STOPCATEGORY", "COLLECTION_FIELDSTOPCATEGORY",
					"INTEGRATED_FIELDSTOPCATEGORY", "CATEGORY_RECOMMEND" })
				conn.createStatement().executeUpdate("DELETE FROM M2_" + table);
		}
		// Deleting rows does not change dictionaries the server has already loaded, so each
		// collection in TestServer.COLLECTIONS also gets an empty stop-category dictionary and an
		// empty recommendation dictionary in memory.
		for (String collection : TestServer.COLLECTIONS) {
			CategoryDictionaryService dics = dictionaries(collection);
			dics.getStopcategory().replace(DictionaryManagerTest.stop());
			dics.getCategoryRecommend().replace(new CategoryRecommendDictionary(1));
		}
	}

	/**
	 * Reaches the dictionaries held in memory by the collection's category manager; the cast
	 * assumes that manager is a CategoryIndexManager.
	 */
	static CategoryDictionaryService dictionaries(String collection) {
		return ((CategoryIndexManager) CoreService.getInstance().getCollectionService(collection).getIndex().getCategoryManager())
				.getDictionaryService();
	}

	/**
	 * Sends a categorize request as super to the local server and returns the category ids it
	 * gives back, in result order, through CategoryIndexTest.ids.
	 */
	static String[] categorize(String collection, String text) throws Exception {
		CommandCategorizeRequest cmd = new CommandCategorizeRequest(new AdminServerClient("127.0.0.1", TestServer.PORT), "super");
		// chosun is asked with the CATEGORY setting and any other collection with SIMPLE.
		cmd.request(collection, collection.equals("chosun") ? "CATEGORY" : "SIMPLE", text, 9, 2);
		return CategoryIndexTest.ids(cmd.getResultSet());
	}

	/**
	 * Turns handler rows into strings with toString, so they compare equal to keyword lists such
	 * as List.of("GOAL", "축구"); an empty input gives an empty list.
	 */
	static List<String> keywords(List<?> rows) {
		List<String> k = new ArrayList<String>();
		for (Object o : rows)
			k.add(o.toString());
		return k;
	}

	/** Runs a command method through the console and waits for the task's result. */
	static TaskResult task(String command, String method, String... args) throws Exception {
		// Builds the console arguments: host, port, super, the command class and method, then the
		// method's own arguments. For task(cmd, "applyRecommends", "apply all"), the array has six
		// entries.
		String[] all = new String[5 + args.length];
		String[] head = { "127.0.0.1", "" + TestServer.PORT, "super", command, method };
		System.arraycopy(head, 0, all, 0, 5);
		System.arraycopy(args, 0, all, 5, args.length);
		// The console runs as its own program in the server's folder.
		ProgramRun r = ProgramRun.run(server, AdminConsole.class, all);
		// The console prints true once the task is accepted; any other output fails the test and
		// is shown as the message.
		assertEquals(r.out, "true\n", r.out);
		// The task runs in the server, which lives in this JVM, so its result is taken from this
		// JVM's TaskChannel, waiting up to 30000 ms.
		return TaskChannel.getInstance().takeTaskResult(30000);
	}

	/**
	 * The per-dictionary exporters leave a recommendation table without match_prob. Only
	 * SchemaExporterCat, which prints its CREATE TABLE statements, gives that table match_prob,
	 * and afterwards the integrated field stop-category table has a field column.
	 */
	@Test
	public void schemaExportersCreateTheTables() throws Exception {
		ProgramRun r = ProgramRun.run(tmp.getRoot(), m2.extension.category.dic.stopcategory.ExtSchemaExport.class);
		assertEquals(r.out, 0, r.exit);
		r = ProgramRun.run(tmp.getRoot(), m2.extension.category.dic.recommend.ExtSchemaExport.class);
		assertEquals(r.out, 0, r.exit);
		try (Connection conn = ConnectionFactory.getConnection()) {
			assertTrue(columns(conn, "m2_collection_stopcategory").contains("keyword"));
			assertFalse(columns(conn, "m2_category_recommend").contains("match_prob"));
			r = ProgramRun.run(tmp.getRoot(), SchemaExporterCat.class);
			assertTrue(r.out, r.out.contains("CREATE TABLE M2_CATEGORY_RECOMMEND"));
			assertTrue(columns(conn, "m2_category_recommend").contains("match_prob"));
			assertTrue(columns(conn, "m2_integrated_fieldstopcategory").contains("field"));
		}
	}

	/**
	 * Lists a table's column names from the JDBC metadata; null catalog and schema match any, and
	 * callers pass the lower-case table names under which these tables are found.
	 */
	static List<String> columns(Connection conn, String table) throws Exception {
		List<String> c = new ArrayList<String>();
		try (ResultSet rs = conn.getMetaData().getColumns(null, null, table, null)) {
			while (rs.next())
				c.add(rs.getString("COLUMN_NAME"));
		}
		return c;
	}

	@Test
	public void stopcategoryDicMakerMovesKeywordsBetweenFilesTablesAndTheServer() throws Exception {
		File in = new File(tmp.getRoot(), "stop.txt"), out = new File(tmp.getRoot(), "out.txt");
		// The file has three non-blank lines, but only 축구 and goal, which come before the blank
		// line, end up in the table.
		ProgramRun.write(in, "축구\n goal \n\nignored\n");
		String port = "" + TestServer.PORT;
		// Arguments are host, port, collection, type and file. Type 3 imports the file into the
		// collection's table, trimming and upper-casing each word, so " goal " is stored as GOAL.
		ProgramRun r = ProgramRun.run(tmp.getRoot(), StopcategoryDicMaker.class, "127.0.0.1", port, "chosun", "3", in.getPath());
		assertTrue(r.out, r.out.contains("Success : 2 is imported"));
		try (Connection conn = ConnectionFactory.getConnection()) {
			assertEquals(List.of("GOAL", "축구"), keywords(new StopcategoryDB().getCollectionStopcategoryKeywordList(conn, "chosun")));
		}
		// Type 4 writes chosun's table back to the file, one keyword per line.
		ProgramRun.run(tmp.getRoot(), StopcategoryDicMaker.class, "127.0.0.1", port, "chosun", "4", out.getPath());
		assertEquals("GOAL\n축구\n", ProgramRun.read(out));

		// With - in place of a collection, types 5 and 6 make the same round trip and give the
		// same two keywords.
		ProgramRun.run(tmp.getRoot(), StopcategoryDicMaker.class, "127.0.0.1", port, "-", "5", in.getPath());
		ProgramRun.run(tmp.getRoot(), StopcategoryDicMaker.class, "127.0.0.1", port, "-", "6", out.getPath());
		assertEquals("GOAL\n축구\n", ProgramRun.read(out));

		ProgramRun.write(in, "축구\n골\n");
		// Type 2 applies the file's words to chosun in the server; with 축구 and 골 stopped, only
		// 11000000 is returned for the text.
		r = ProgramRun.run(tmp.getRoot(), StopcategoryDicMaker.class, "127.0.0.1", port, "chosun", "2", in.getPath());
		assertTrue(r.out, r.out.contains("Success"));
		assertArrayEquals(new String[] { "11000000" }, categorize("chosun", "축구 골 선거"));

		ProgramRun.write(in, "축구\n봄\n");
		// Type 1 with an empty collection stops 봄 for SIMPLE. chosun then returns 15000000 again,
		// so 골 is no longer stopped there.
		r = ProgramRun.run(tmp.getRoot(), StopcategoryDicMaker.class, "127.0.0.1", port, "", "1", in.getPath());
		assertTrue(r.out, r.out.contains("Success"));
		assertArrayEquals(new String[] { "11000000", "15000000" }, categorize("chosun", "축구 골 선거"));
		assertArrayEquals(new String[] { "FOOD" }, categorize("SIMPLE", "봄 사과"));

		// Any other type number is refused, with the number in the message.
		r = ProgramRun.run(tmp.getRoot(), StopcategoryDicMaker.class, "127.0.0.1", port, "chosun", "7", in.getPath());
		assertTrue(r.out, r.out.contains("Illegal type : 7"));
	}

	@Test
	public void categoryRecommendDicMakerChecksLinesAndApplies() throws Exception {
		File in = new File(tmp.getRoot(), "recommend.txt");
		// Each line holds a term, a number and a category separated by tabs; a term may join words
		// with a comma.
		ProgramRun.write(in, "축구,골\t2\t04000000\n선거\t3\t15000000\n승리\t1\t11000000\nnasa\t1\t04000000\n");
		String port = "" + TestServer.PORT;
		// Type 2, here with the setting in lower case, reports the 선거 line as a parse error and
		// still puts the other three rows in the table.
		ProgramRun r = ProgramRun.run(tmp.getRoot(), CategoryRecommendDicMaker.class, "127.0.0.1", port, "chosun", "category", "2", in.getPath());
		assertTrue(r.out, r.out.contains("[parse error line] : 선거\t3\t15000000"));
		try (Connection conn = ConnectionFactory.getConnection()) {
			assertEquals(3, new CategoryRecommendDB().getRecommendList(conn, "chosun").size());
		}
		// Type 1 with CATEGORY imports the same three rows. Afterwards 축구 골 puts 04000000 first,
		// 축구 선거 without 골 does not, and the lower-case nasa entry still matches NASA in the text.
		r = ProgramRun.run(tmp.getRoot(), CategoryRecommendDicMaker.class, "127.0.0.1", port, "chosun", "CATEGORY", "1", in.getPath());
		assertTrue(r.out, r.out.contains("Success : 3 is imported"));
		assertEquals("04000000", categorize("chosun", "축구 골 선거")[0]);
		assertEquals("15000000", categorize("chosun", "축구 선거")[0]);
		assertEquals("04000000", categorize("chosun", "축구 NASA")[0]);
	}

	@Test
	public void stopcategoryTasksApplyTheTablesToOneOrEveryCollection() throws Exception {
		try (Connection conn = ConnectionFactory.getConnection()) {
			StopcategoryDB db = new StopcategoryDB();
			db.push(conn, "chosun", "축구");
			db.push(conn, "chosun", "골");
			db.push(conn, "SIMPLE", "봄");
			// push with a collection writes that collection's table; push with only a keyword, as
			// for 여름, writes the integrated one.
			db.push(conn, "여름");
		}
		String command = CommandStopcategory.class.getName();
		// The first argument after the method names the task and the next names the collection;
		// with only a name, as for apply all, every collection is applied.
		TaskResult result = task(command, "applyCollectionStopcategorys", "apply chosun", "chosun");
		assertTrue(result.toString(), result.isSuccess());
		// With 축구 and 골 stopped in chosun, 11000000 is the only category left.
		assertArrayEquals(new String[] { "11000000" }, categorize("chosun", "축구 골 선거"));

		result = task(command, "applyCollectionStopcategorys", "apply all");
		assertTrue(result.toString(), result.isSuccess());
		assertArrayEquals(new String[] { "FOOD" }, categorize("SIMPLE", "봄 사과"));

		// After the integrated apply, SIMPLE stops 여름, and chosun returns 15000000 again, now
		// ahead of 11000000.
		result = task(command, "applyIntegratedStopcategorys", "apply integrated");
		assertTrue(result.toString(), result.isSuccess());
		assertArrayEquals(new String[] { "FOOD" }, categorize("SIMPLE", "여름 사과"));
		assertArrayEquals(new String[] { "15000000", "11000000" }, categorize("chosun", "축구 골 선거"));
	}

	@Test
	public void fieldStopcategoryTasksAndReadyDictionariesReachEveryCollection() throws Exception {
		try (Connection conn = ConnectionFactory.getConnection()) {
			FieldStopcategoryDB db = new FieldStopcategoryDB();
			// push takes the collection, the keyword and the field.
			db.push(conn, "chosun", "속보", "TITLE");
			db.push(conn, "SIMPLE", "특가", "TITLE");
		}
		String command = CommandFieldStopcategory.class.getName();
		// apply all writes each collection's field stop-category file, which fieldStops reads
		// back.
		TaskResult result = task(command, "applyCollectionFieldStopcategory", "apply all");
		assertTrue(result.toString(), result.isSuccess());
		assertTrue(fieldStops("chosun").find("TITLE", "속보"));
		assertTrue(fieldStops("SIMPLE").find("TITLE", "특가"));

		// With a collection given, the same task applies only SIMPLE.
		result = task(command, "applyCollectionFieldStopcategory", "apply SIMPLE", "SIMPLE");
		assertTrue(result.toString(), result.isSuccess());

		// A DataT maps each field name to its dictionary. Written to a file and sent with an empty
		// collection, it reaches kisti, a collection with no rows in the table, and the console
		// prints 1.
		DataT fields = new DataT(1);
		fields.put("CONTENT", DictionaryManagerTest.stop("기자"));
		File dic = new File(tmp.getRoot(), "field.dic");
		try (FileOutputStream out = new FileOutputStream(dic)) {
			fields.writeTo(out);
		}
		ProgramRun r = ProgramRun.run(server, AdminConsole.class, "127.0.0.1", "" + TestServer.PORT, "super",
				ExtMessageFieldStopcategoryDicApply.class.getName(), "", dic.getPath());
		assertEquals(r.out, "1\n", r.out);
		assertTrue(fieldStops("kisti").find("CONTENT", "기자"));
	}

	/**
	 * Reads the collection's dic/fieldStopcategory.dic from disk with a new manager, so the checks
	 * see what the server wrote rather than an earlier copy.
	 */
	static FieldStopcategoryManager fieldStops(String collection) throws Exception {
		return new FieldStopcategoryManager(new File(CoreService.getInstance().getCollectionService(collection).getBaseDirectory(),
				"dic/fieldStopcategory.dic"), false);
	}

	@Test
	public void recommendTasksReachOneOrEveryCollection() throws Exception {
		try (Connection conn = ConnectionFactory.getConnection()) {
			CategoryRecommendDB db = new CategoryRecommendDB();
			// push takes the collection, the setting, the term, a number and the category.
			db.push(conn, "chosun", "CATEGORY", "선거", 1, "04000000");
			db.push(conn, "SIMPLE", "SIMPLE", "사과", 1, "SEASON");
		}
		String command = CommandCategoryRecommend.class.getName();
		// Applying chosun alone makes its 선거 entry put 04000000 first for 축구 선거; applying all then
		// brings in SIMPLE's 사과 entry.
		TaskResult result = task(command, "applyRecommends", "apply chosun", "chosun");
		assertTrue(result.toString(), result.isSuccess());
		assertEquals("04000000", categorize("chosun", "축구 선거")[0]);

		result = task(command, "applyRecommends", "apply all");
		assertTrue(result.toString(), result.isSuccess());
		assertEquals("SEASON", categorize("SIMPLE", "사과 김치")[0]);
	}

	@Test
	public void readFile2DbLoadsExtractedTermsIntoTheCollectionTable() throws Exception {
		File work = tmp.getRoot();
		// ReadFile2DB works from this fixed path under its working folder, so a copy of the sample
		// server is placed there.
		File dir = new File(work, "C:/searchsuite/categorizer/servers/adminServer");
		SampleCollection.copyServer(dir);
		// The copy gets a port 11 above the running server's port.
		ProgramRun.write(new File(dir, "setting/server.properties"), "port=" + (TestServer.PORT + 11) + "\n");
		ProgramRun r = ProgramRun.run(work, m2.extension.category.util.ReadFile2DB.class);
		// The program extracts terms into chosun's dic/test.txt and loads them into chosun's
		// stop-category table.
		assertTrue(r.out, r.out.contains("insert txt to db OK!!"));
		assertTrue(ProgramRun.read(new File(dir, "collections/chosun/dic/test.txt")).contains("옴니아\n"));
		try (Connection conn = ConnectionFactory.getConnection()) {
			List<String> k = keywords(new StopcategoryDB().getCollectionStopcategoryKeywordList(conn, "chosun"));
			assertTrue(k.toString(), k.contains("옴니아") && k.contains("TOUCHWIZ"));
		}
	}

	@Test
	public void handlersKeepCreationTimesAndOtherCollectionsRows() throws Exception {
		try (Connection conn = ConnectionFactory.getConnection()) {
			CategoryRecommendDB recommend = new CategoryRecommendDB();
			recommend.push(conn, "chosun", "CATEGORY", "nasa", 1, "abc");
			java.util.Date created = recommend.get(conn, "chosun", "CATEGORY", "nasa").getCreated();
			// The pause gives a later clock reading, so a creation time reset by modify would
			// differ from the first one.
			Thread.sleep(5);
			// modify renames nasa to space for the same collection and setting, and the creation
			// time stays the same.
			recommend.modify(conn, "chosun", "CATEGORY", "space", "abc");
			assertEquals(created, recommend.get(conn, "chosun", "CATEGORY", "space").getCreated());

			FieldStopcategoryDB field = new FieldStopcategoryDB();
			field.push(conn, "chosun", "골", "TITLE");
			field.push(conn, "SIMPLE", "골", "TITLE");
			// Moving chosun's rows to the integrated table leaves SIMPLE's row for the same
			// keyword and field in place.
			field.moveCollection2Integrated(conn, "chosun");
			assertEquals(0, field.getCollectionFieldStopcategoryList(conn, "chosun").size());
			assertEquals(1, field.getCollectionFieldStopcategoryList(conn, "SIMPLE").size());
		}
	}

	/**
	 * setOrder accepts only column names it knows, so a name carrying more SQL is refused with
	 * IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void handlersRefuseUnknownOrderColumns() {
		new StopcategoryDB().setOrder("KEYWORD; DROP TABLE X", "ASC");
	}
}
