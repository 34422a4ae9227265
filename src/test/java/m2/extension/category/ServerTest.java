/*
 * Starts the test server once for the class and drives the category query side through client
 * command objects, checking return codes, results and written setting files. Tests also read
 * CoreService and CoreSettingService in this JVM and compare that live state with what the
 * commands return. Some steps run a command main or the admin console as a child process in the
 * server folder. Dictionary changes are undone in finally, because every test shares the one
 * server.
 */
package m2.extension.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.QuerySet;
import m2.context.msg.protocol.result.Result;
import m2.context.setting.collection.CategorySetting;
import m2.core.service.CoreService;
import m2.core.service.CoreSettingService;
import m2.earth.command.AdminServerClient;
import m2.earth.command.CommandSearchRequest;
import m2.earth.console.AdminConsole;
import m2.extension.category.command.CommandCategorizeRequest;
import m2.extension.category.command.CommandCategoryKeyList;
import m2.extension.category.command.CommandCategorySetting;
import m2.extension.category.command.CommandCategoryValidationRequest;
import m2.extension.category.command.CommandFeatureInfo;
import m2.extension.category.command.CommandFeatureListRequest;
import m2.extension.category.command.CommandSearchFeatureRequest;
import m2.extension.category.msg.index.FeatureListResT;
import m2.extension.category.msg.index.SearchFeatureResT;

/** The query side through the running stand-in server, each chain from its client command. */
public class ServerTest {
	/**
	 * One client is shared by every test. Each command object below is built on it with the name
	 * super.
	 */
	static AdminServerClient client;
	static File serverDir;

	@BeforeClass
	public static void server() throws Exception {
		// start returns the server's folder, which is later the working folder of child processes
		// and the place the setting XML files are read from.
		serverDir = TestServer.start();
		client = new AdminServerClient("127.0.0.1", TestServer.PORT);
	}

	@Test
	public void theServerOpenedEveryCollectionThroughTheCategoryManager() throws Exception {
		for (String collection : TestServer.COLLECTIONS)
			assertTrue(CoreService.getInstance().getCollectionService(collection).getIndex().getCategoryManager() instanceof CategoryIndexManager);
		// The test expects exactly -60000 for a search sent to PORT + 1.
		assertEquals(-60000, new CommandSearchRequest("127.0.0.1", TestServer.PORT + 1).request(new QuerySet(0)));
	}

	@Test
	public void categorizeRequestsRankThroughTheResultModifier() throws Exception {
		CommandCategorizeRequest cmd = new CommandCategorizeRequest(client, "super");
		// request returns 1 on success, and the order of the two ids is part of the check.
		assertEquals(1, cmd.request("chosun", "CATEGORY", "축구 선수 골 시장", 9, 2));
		CategoryResult[] r = cmd.getResultSet();
		assertArrayEquals(new String[] { "15000000", "04000000" }, CategoryIndexTest.ids(r));

		// The AllCat setting yields three ids here, 04000000 followed by two that share the prefix
		// 04006.
		assertEquals(1, cmd.request("chosun", "AllCat", "금리 주식 투자", 0, 2));
		assertArrayEquals(new String[] { "04000000", "04006000", "04006001" }, CategoryIndexTest.ids(cmd.getResultSet()));

		// A missing category setting or collection gives a code of -100 or below, and for the
		// setting the exception message names it.
		assertTrue(cmd.request("chosun", "NOSUCH", "축구", 9, 2) <= -100);
		assertTrue(cmd.getException().getMessage().contains("NOSUCH"));
		assertTrue(cmd.request("nosuch", "CATEGORY", "축구", 9, 2) <= -100);

		// The same categorizer is reached through a plain search. The result modifier category
		// makes the server read the category, catKeyword and catOption values, and it answers in
		// the result values catResult and catPR, each ending in a newline.
		QuerySet qs = new QuerySet(1);
		Query q = new Query();
		q.setFrom("chosun");
		q.setResultModifier("category");
		q.setValue("category", "SUBJECTMATTER 0 0");
		q.setValue("catKeyword", "국회 법안 정당");
		q.setValue("catOption", "0");
		qs.addQuery(q);
		CommandSearchRequest search = new CommandSearchRequest("127.0.0.1", TestServer.PORT);
		assertEquals(1, search.request(qs));
		Result result = search.getResultSet().getResult(0);
		assertEquals("11003000\n", result.getValue("catResult"));
		// catPR must be digits, a point, two digits and a newline.
		assertTrue(result.getValue("catPR"), result.getValue("catPR").matches("\\d+\\.\\d\\d\n"));

		// Changing only the two numbers after the setting name must make the same reused QuerySet
		// fail.
		q.setValue("category", "SUBJECTMATTER 2 1");
		assertTrue(search.request(qs) <= -100);
	}

	@Test
	public void stopwordsAndRecommendationsApplyToCategorizeRequests() throws Exception {
		// The dictionary service is taken from the live manager, so replacing its dictionaries
		// changes the server's next answers.
		m2.core.service.CategoryDictionaryService dics = ((CategoryIndexManager) CoreService.getInstance()
				.getCollectionService("chosun").getIndex().getCategoryManager()).getDictionaryService();
		CommandCategorizeRequest cmd = new CommandCategorizeRequest(client, "super");
		try {
			// With 축구 and 골 stopped, the result is expected to be 11000000 alone.
			dics.getStopcategory().replace(DictionaryManagerTest.stop("축구", "골"));
			cmd.request("chosun", "CATEGORY", "축구 골 선거", 9, 2);
			assertArrayEquals(new String[] { "11000000" }, CategoryIndexTest.ids(cmd.getResultSet()));
			// A recommend entry for 선거 then puts 04000000 ahead of 11000000.
			dics.getCategoryRecommend().replace(DictionaryManagerTest.recommend("선거", "1&=04000000"));
			cmd.request("chosun", "CATEGORY", "축구 골 선거", 9, 2);
			assertArrayEquals(new String[] { "04000000", "11000000" }, CategoryIndexTest.ids(cmd.getResultSet()));
		} finally {
			// The stop list is reset to empty and the recommend dictionary replaced even if an
			// assertion failed, so later tests see the original ranking.
			dics.getStopcategory().replace(DictionaryManagerTest.stop());
			dics.getCategoryRecommend().replace(new m2.extension.category.msg.CategoryRecommendDictionary(1));
		}
	}

	@Test
	public void validationFeatureLookupAndFeatureListAnswerFromTheIndex() throws Exception {
		CommandCategoryValidationRequest validation = new CommandCategoryValidationRequest(client, "super");
		// The setting name is passed padded and in lower case and must still be found.
		assertEquals(1, validation.request("chosun", " category ", "04000000"));
		assertTrue(validation.getResult());
		validation.request("chosun", "CATEGORY", "55555555");
		assertFalse(validation.getResult());
		assertTrue(validation.request("nosuch", "CATEGORY", "04000000") <= -100);

		CommandSearchFeatureRequest feature = new CommandSearchFeatureRequest(client, "super");
		assertEquals(1, feature.request("chosun", "CATEGORY", "축구"));
		assertEquals("축구", feature.getTerm());
		// df 2 means 축구 is expected in two documents of the sample data.
		assertEquals(2, feature.getDf());
		// The xq that crosses the wire must equal the manager's own value exactly.
		assertEquals(((CategoryIndexManager) CoreService.getInstance().getCollectionService("chosun").getIndex().getCategoryManager())
				.getFeatureResult("CATEGORY", "축구").getXq(), feature.getXq(), 0f);
		CommandFeatureInfo info = new CommandFeatureInfo("127.0.0.1", TestServer.PORT);
		// A term with no entry still returns 1, with df -1 in the result.
		assertEquals(1, info.request("chosun", "CATEGORY", "없음"));
		assertEquals(-1, info.getResult().getDf());
		// The console is given a command class, a method name and that method's arguments. Its
		// output must be the return code and then one feature=..., xq=..., df=2 line.
		ProgramRun r = ProgramRun.run(serverDir, AdminConsole.class, "127.0.0.1", "" + TestServer.PORT, "super",
				CommandFeatureInfo.class.getName(), "request", "chosun", "CATEGORY", "축구");
		assertTrue(r.out, r.out.startsWith("1\nfeature=축구, xq=") && r.out.endsWith(", df=2\n"));

		CommandFeatureListRequest list = new CommandFeatureListRequest(client, "super");
		// A page from 0 of size 3 returns three terms, and getMaxSize reports more in total. The
		// lower-case setting name is accepted here too.
		assertEquals(1, list.request("chosun", "category", 0, 3));
		assertEquals(3, list.getTerms().length);
		assertTrue(list.getMaxSize() > 3);
		// The left operand is read before the helper runs. Fetching one term from offset 1 must
		// give the second term of the first page, so both requests see one order.
		assertEquals(list.getTerms()[1], featureListPage(list, 1));
		assertTrue(list.request("chosun", "NOSUCH", 0, 3) <= -100);
	}

	/**
	 * Reuses list, so it overwrites the command's last result; callers must read earlier terms
	 * first.
	 */
	private static String featureListPage(CommandFeatureListRequest list, int start) throws Exception {
		list.request("chosun", "CATEGORY", start, 1);
		return list.getTerms()[0];
	}

	@Test
	public void keyListAndKeyDocumentList() throws Exception {
		CommandCategoryKeyList cmd = new CommandCategoryKeyList(client, "super");
		// 축구 must be the first key returned for 축, with a limit of 2.
		assertEquals(1, cmd.request("chosun", "CATEGORY", "축", 0, 2));
		assertEquals("축구", cmd.getKeyList()[0]);
		assertTrue(cmd.request("nosuch", "CATEGORY", "축", 0, 2) <= -100);

		// Of the two documents for 축구, only one is returned as a row. Its values end with the
		// requested SUBJECT value 15000000.
		assertEquals(1, cmd.search(CoreSettingService.getInstance().getCollectionSetting("chosun"), "CATEGORY", "축구", 0, 1, 10, new String[] { "SUBJECT" }));
		Result r = cmd.getSearchResult().getResult(0);
		assertEquals(2, r.getTotalSize());
		assertEquals(1, r.getRows().size());
		assertArrayEquals(new String[] { "1", "축구 대표팀 승리", "축구 대표팀 승리", "축구 대표팀 선수 골 경기 승리 리그 감독 이적 시장",
				"축구 대표팀 선수 골 경기 승리 리그 감독 이적 시장", "15000000" }, r.getRows().get(0));
		// An unknown setting makes search return -1.
		assertEquals(-1, cmd.search(CoreSettingService.getInstance().getCollectionSetting("chosun"), "NOSUCH", "축구", 0, 1, 10, null));
		assertEquals(1, cmd.search(CoreSettingService.getInstance().getCollectionSetting("chosun"), "CATEGORY", "NASA", 0, 0, 10, new String[] { "SUBJECT" }));
		assertEquals(2, cmd.getSearchResult().getResult(0).getTotalSize());
	}

	@Test
	public void categorySettingsAreListedAddedModifiedAndRemovedOnTheServer() throws Exception {
		// Adds, modifies and removes SIMPLE2 in that order, each step relying on the one before.
		// The collection starts with one category setting.
		CommandCategorySetting cmd = new CommandCategorySetting(client, "super", "SIMPLE");
		assertEquals(1, cmd.getAllCategorySetting().size());
		assertTrue(cmd.addCategorySetting("SIMPLE2", "added", "SIMPLE", 50, new String[] { "TITLE" }, "KOREAN", "", null,
				false, true, false, false, false, false));
		// The new setting is appended at index 1, and the XML on disk already names it.
		CategorySetting added = (CategorySetting) CoreSettingService.getInstance().getCollectionSetting("SIMPLE").getCategorySetting().get(1);
		assertEquals("SIMPLE2", added.getId());
		assertTrue(ProgramRun.read(new File(serverDir, "setting/SIMPLE/collectionSetting.xml")).contains("<id>SIMPLE2</id>"));

		// A new command object is made for the modify step.
		cmd = new CommandCategorySetting(client, "super", "SIMPLE");
		assertTrue(cmd.modifyCategorySetting("SIMPLE2", "changed", "SIMPLE", 70, new String[] { "TITLE" }, "KOREAN", "", null,
				false, true, false, false, false, false));
		// The feature size 70 must show in the live setting at once.
		assertEquals(70, ((CategorySetting) CoreSettingService.getInstance().getCollectionSetting("SIMPLE").getCategorySetting().get(1)).getFeatureSize());

		// The remove runs through the admin console in a child process that prints true.
		// Afterwards the live list is back to one entry and the XML no longer names SIMPLE2.
		ProgramRun r = ProgramRun.run(serverDir, AdminConsole.class, "127.0.0.1", "" + TestServer.PORT, "super",
				CommandCategorySetting.class.getName(), "removeCategorySetting", "SIMPLE", "SIMPLE2");
		assertEquals(r.out, "true\n", r.out);
		assertEquals(1, CoreSettingService.getInstance().getCollectionSetting("SIMPLE").getCategorySetting().size());
		assertFalse(ProgramRun.read(new File(serverDir, "setting/SIMPLE/collectionSetting.xml")).contains("SIMPLE2"));
	}

	@Test
	public void commandMainsRunAgainstTheSampleServer() throws Exception {
		ProgramRun r = ProgramRun.run(serverDir, CommandCategorizeRequest.class);
		assertEquals(r.out, 0, r.exit);
		r = ProgramRun.run(serverDir, CommandCategoryKeyList.class);
		assertTrue(r.out, r.out.contains("resCode =1\ntotalSize = 1"));
		r = ProgramRun.run(serverDir, CommandCategoryValidationRequest.class);
		assertTrue(r.out, r.out.contains("true"));
		r = ProgramRun.run(serverDir, CommandFeatureListRequest.class);
		assertTrue(r.out, r.out.contains("[0]"));
		r = ProgramRun.run(serverDir, CommandSearchFeatureRequest.class);
		assertTrue(r.out, r.out.contains("term : 반지갑"));
		r = ProgramRun.run(serverDir, FeatureListResT.class);
		assertTrue(r.out, r.out.contains("max : 50000\naa\t0\t100\nbb\t10\t233"));
		r = ProgramRun.run(serverDir, SearchFeatureResT.class);
		assertTrue(r.out, r.out.contains("Term : null\nXq : 4.0\nDf : 10"));
	}
}
