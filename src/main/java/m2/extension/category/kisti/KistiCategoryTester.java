/*
 * Sends each document of a data file to a categorization server and writes the returned categories
 * per document to an output file. main picks one argument array, loads the collection setting to
 * find the category's index fields and the id field, and reads documents with the core
 * DocumentReader. It joins the index field values into keyword text and passes that text to
 * searchCategory, which sends a category-only query to IP:PORT and splits the result on newlines.
 * searchCategory reads the static fields that main sets, so main must fill them first.
 */
package m2.extension.category.kisti;

import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.List;

import m2.context.common.ContextException;
import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.QuerySet;
import m2.context.msg.protocol.result.Result;
import m2.context.msg.protocol.result.ResultSet;
import m2.context.setting.collection.CategorySetting;
import m2.context.setting.collection.CollectionSettingType;
import m2.context.setting.collection.IndexField;
import m2.context.setting.manager.SingleCollectionSettingManager;
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;
import m2.core.schema.FieldSetting;
import m2.earth.command.CommandSearchRequest;
import m2.earth.util.EarthException;

public class KistiCategoryTester {

	public static String categoryFieldID = "";
	public static String settingFile = "";
	public static String collectionID = "";
	/**
	 * Holds the last rank to return, which is the wanted count minus one.
	 */
	public static int resultSize = 0; // 0-N
	
	public static String IP;
	public static int PORT;
	public static String ID;

	public static void main(String[] args) throws NxException, ContextException, EarthException, IOException {
		String HOME = "E:\\apps\\categorizer\\";
		String SERVER = HOME + "servers\\adminServer\\setting\\";
		String SETTING = SERVER + "kisti\\collectionSetting.xml";
		
		String DATA_DIR = HOME + "data\\kisti\\";
		
		// Array layout: host, port, setting file, category id, id field, result count, data file,
		// catOption value, output file.
		String[] trainning_paper = {"localhost", "5555", SETTING, "CAT_KATS", "DQ_ID", "1", DATA_DIR + KistiConst.FILE.TRANNINGSET_PAPER, "2", DATA_DIR + KistiConst.FILE.TRANNINGSET_OUT_PAPER};
		String[] trainning_project = {"localhost", "5555", SETTING, "CAT_KATS", "DQ_ID", "1", DATA_DIR + KistiConst.FILE.TRANNINGSET_PROJECT, "2", DATA_DIR + KistiConst.FILE.TRANNINGSET_OUT_PROJECT};
		
		String[] paper = {"localhost", "5555", SETTING, "CAT_KATS", "DQ_ID", "1", DATA_DIR + KistiConst.FILE.TESTSET_PAPER, "2", DATA_DIR + KistiConst.FILE.TESTSET_OUT_PAPER};
		String[] project = {"localhost", "5555", SETTING, "CAT_KATS", "DQ_ID", "1", DATA_DIR + KistiConst.FILE.TESTSET_PROJECT, "2", DATA_DIR + KistiConst.FILE.TESTSET_OUT_PROJECT};
		String[] report = {"localhost", "5555", SETTING, "CAT_KATS", "DQ_ID", "1", DATA_DIR + KistiConst.FILE.TESTSET_REPORT, "2", DATA_DIR + KistiConst.FILE.TESTSET_OUT_REPORT};
		
		String[] target = report;
		
		IP = target[0];
		PORT = Integer.parseInt(target[1]);
		settingFile = target[2];
		categoryFieldID = target[3];
		ID = target[4];
		// For example, a count of "1" gives 0, which is sent as "CAT_KATS 0 0".
		resultSize = Integer.parseInt(target[5]) - 1; // 0-N
		
		String dataFile = target[6];
		String option = target[7];
		String outputFile = target[8];
		String encoding = "UTF-8";
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), encoding));
		
		File f = new File(dataFile);
		
		File settingF = new File(settingFile);
		SingleCollectionSettingManager scsm = new SingleCollectionSettingManager(
				settingF.getParent(), settingF.getName());
		CollectionSettingType cs = (CollectionSettingType) scsm.getSettingObject();
		
		collectionID = cs.getId();
		
		List<CategorySetting> css = cs.getCategorySetting();
		CategorySetting categorySetting = null;
		
		// The category id is matched case-insensitively. If nothing matches, categorySetting stays
		// null and the next statement throws NullPointerException.
		for (int i = 0; i < css.size(); i++) {
			if (css.get(i).getId().equalsIgnoreCase(categoryFieldID)) {
				categorySetting = css.get(i);
				break;
			}
		}
		
		List<IndexField> categorizeFields = categorySetting.getIndexField();
		
		String[] categorizeField = new String[categorizeFields.size()];
		for (int i = 0; i < categorizeField.length; i++) {
			categorizeField[i] = categorizeFields.get(i).getId();
		}
		
		DocumentSchema schema = new DocumentSchema(cs);
		
		FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
		int[] categorizeFieldIndex = new int[categorizeField.length];
		// Each index field's setting and position are looked up once here so every document can
		// read its values by both.
		for (int i = 0; i < categorizeField.length; i++) {
			categorizeFieldSetting[i] = schema.get(categorizeField[i]);
			categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
		}
		
		FieldSetting idFieldSetting = schema.get(ID);
		int idFieldSettingIdx = schema.indexOf(ID);
		
		FileInputStream fis = new FileInputStream(f);
		// The data file's upper-cased extension is used as the charset name.
		String extension = FileUtil.getUpperExtension(f);
		Reader r = new InputStreamReader(fis, extension);
		m2.core.repository.DocumentReader reader = new m2.core.repository.DocumentReader(f.getAbsolutePath(), schema, r);
		Document d = reader.readDocument();
		
		int searchCount = 0;
		int docCount = 0;
		
		while(d != null){
			String input = null;
			
			StringBuffer buf = new StringBuffer();
			// Field values are joined by newlines. A document whose joined text is empty after
			// trimming gets a line with its id alone, so the verifier stays aligned, and is not
			// searched or counted.
			for(int i=0; i<categorizeField.length; i++){
				String field = d.getString(categorizeFieldSetting[i], categorizeFieldIndex[i]);
				buf.append(field).append('\n');
			}
			
			input = buf.toString().trim();
			if(input.length() == 0){
				writer.append(d.getString(idFieldSetting, idFieldSettingIdx)).append("\t\n");
				d = reader.readDocument();
				continue;
			}
			
			String currentID = d.getString(idFieldSetting, idFieldSettingIdx);
			
			// results is null when the request failed, and the line then holds only the id and a
			// tab.
			String results[] = searchCategory(input, option);
			searchCount++;
			if(searchCount % 1000 == 0){
				System.out.println("searchCount = " + searchCount);
			}
			docCount++;
			
			// Output line format: the id, then each category, each followed by a tab, for example
			// "D1\tA\tB\t".
			writer.append(currentID).append('\t');
			for(int i=0; results != null && i<results.length; i++){
				writer.append(results[i]);
				writer.append('\t');
			}
			writer.append('\n');
			
			d = reader.readDocument();
		}
		
		
		writer.close();
		
		System.out.println("DOCS : " + docCount);
		
		reader.close();
	}
	
	/**
	 * Builds a single query with search=false and the category result modifier, so only the
	 * category result is requested. It returns null when request reports a negative code.
	 */
	public static String[] searchCategory(String keywords, String option) throws EarthException {
	
		QuerySet querySet = new QuerySet(1);
		
		Query query = new Query();
		query.setFrom(collectionID);
		query.setValue("search", "false");
		query.setValue("debug", "true");
		query.setResultModifier("category");
		query.setValue("category", categoryFieldID + " 0 " + resultSize); // 0위에서 부터 resultSize 만큼
		query.setValue("catKeyword", keywords);
		query.setValue("catOption", option);
		
		querySet.addQuery(query);

		CommandSearchRequest command = new CommandSearchRequest(IP, PORT);
		int rval = command.request(querySet);

		if (rval < 0) {

			System.out.println("Request Failed");
			return null;
		}

		ResultSet rs = command.getResultSet();

		Result r = rs.getResult(0);
		String val = r.getValue("catResult");
		// String.split drops trailing empty strings, so a trailing newline in catResult adds no
		// empty category.
		String[] result = val.split("\n");
		
		return result;
	}
}
