/*
 * Categorizes each document of a data file through a remote categorizer and writes one result line
 * per document. search reads its settings from a positional argument array into static fields,
 * loads the collection setting to find which index fields feed the chosen category, reads
 * documents with DocumentReader, joins those fields into one text and calls searchCategory for it.
 * searchCategory reads the same static fields, so search must set them before the first request.
 */
package m2.extension.category.metrix;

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
import m2.core.repository.DocumentReader;
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;
import m2.core.schema.FieldSetting;
import m2.earth.command.CommandSearchRequest;
import m2.earth.util.EarthException;

public class MetrixCategoryTester {
	public static final int SUCCESS = 0;
	public static String categoryFieldID = "";
	public static String settingFile = "";
	public static String collectionID = "";
	public static int resultSize = 0;
	public static String IP;
	public static int PORT;
	public static String ID;
	
	/**
	 * Expects at least nine arguments: host, port, setting file, category id, id field, result
	 * count, data file, option and output file, with an optional tenth giving the output encoding.
	 */
	public int search(String[] args) throws IOException, ContextException, EarthException, NxException {
		System.out.println("search");
		
		IP = args[0]; 			// IP
		PORT = Integer.parseInt(args[1]); 		// "5053"; PORT

		settingFile = args[2]; 				// "setting.1/categorySetting1.xml";   categorizer
											// setting file
		categoryFieldID = args[3]; 			// "category1"; categorizer
		ID = args[4]; 						// "ID";	doc ID field
		// Stored one less than given, so asking for the top 3 of category DCAT sends the
		// "category" value "DCAT 0 2".
		resultSize = Integer.parseInt(args[5]) - 1; 			// "1"; top n doc
		String dataFile = args[6]; 			// "docs.txt";
		String option = args[7]; 				// "2";
		String outputFile = args[8]; 		// "output_category";
		
		
		String encoding = "ms949";
		// main passes only nine arguments, so its runs always write ms949.
		if(args.length >= 10){
			encoding = args[9];
		}
		BufferedWriter writer = 
			new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile),encoding));
		
		File f = new File(dataFile);
		File settingF = new File(settingFile);
		
		SingleCollectionSettingManager s = new SingleCollectionSettingManager(
				settingF.getParent(), settingF.getName());

		CollectionSettingType cs = (CollectionSettingType) s
				.getSettingObject();
		collectionID = cs.getId();

		// Get Field Setting

		List<CategorySetting> css = cs.getCategorySetting();
		CategorySetting categorySetting = null;
		for (int i = 0; i < css.size(); i++) {
			// The id match ignores case; if no category setting matches, categorySetting stays
			// null and reading its index fields fails.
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
		// Setting and position are looked up once per field here and reused for every document.
		for (int i = 0; i < categorizeField.length; i++) {
			categorizeFieldSetting[i] = schema.get(categorizeField[i]);
			categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
		}

		FieldSetting idFieldSetting = schema.get(ID);
		int idFieldSettingIdx = schema.indexOf(ID);

		FileInputStream fis = new FileInputStream(f);
		String extension = FileUtil.getUpperExtension(f);

		// The charset name given to InputStreamReader is taken from the data file's name through
		// FileUtil.getUpperExtension; a name the JVM does not support makes this line throw.
		Reader r = new InputStreamReader(fis, extension);
		DocumentReader reader = new DocumentReader(f.getAbsolutePath(), schema, r);
		Document d = reader.readDocument();

		int searchCount = 0;
		int docCount = 0;
		while (d != null) {
			String input = null;
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < categorizeField.length; i++) {
				String field = d.getString(categorizeFieldSetting[i], categorizeFieldIndex[i]);
				buf.append(field).append('\n');
			}
			// Fields are joined with newlines and outer whitespace is trimmed, e.g. a title field
			// and an abstract field become "title\nabstract".
			input = buf.toString().trim();

			String currentID = d.getString(idFieldSetting, idFieldSettingIdx);
			String[] results = searchCategory(input, option);
			searchCount++;
			if (searchCount % 1000 == 0)
				System.out.println("searchCount = " + searchCount);
			docCount++;
			// Each line is the document id, a tab, then every result followed by a tab; when the
			// request fails results is null and the line holds only the id and its tab.
			writer.append(currentID).append('\t');
			for (int i = 0; results != null && i < results.length; i++) {
				writer.append(results[i]);
				writer.append('\t');
			}
			writer.append('\n');
			d = reader.readDocument();
		}
		writer.close();
		System.out.println("DOCS : " + docCount);
		reader.close();		
		return SUCCESS;
	}

	public static void main(String[] args) throws ContextException,
			EarthException, IOException, NxException {
		
		//디버그용
		MetrixCategoryTester tester = new MetrixCategoryTester();
		// These values are overwritten when search parses params, and resultSize 3 becomes 2
		// there.
		IP = "127.0.0.1";
		PORT = 5555;
		settingFile = "F:\\DQSOLUTION\\categorizer\\servers\\adminServer\\setting\\matrix\\collectionSetting.xml";
		String docFile = "E:\\Development\\Categorizer\\BMT-20091103\\testset.matrix.UTF-8";
		String outputFile = "E:\\Development\\Categorizer\\BMT-20091103\\testset.matrix.output";
		categoryFieldID = "DCAT";
		ID = "ID";
		resultSize = 3;
		int option = 2;
		
		String[] params = new String[]{
				IP, String.valueOf(PORT), settingFile, categoryFieldID, ID, String.valueOf(resultSize), docFile,
				String.valueOf(option), outputFile};
		tester.search(params);
	}

	public static String[] searchCategory(String keywords, String option)
			throws EarthException {
		// Builds one query with search switched off and the category result modifier, carrying the
		// text in catKeyword and the option in catOption.
		QuerySet querySet = new QuerySet(1);
		Query query = new Query();
		query.setFrom(collectionID);
		query.setValue("search", "false");
		query.setValue("debug", "true");
		query.setResultModifier("category");
		query.setValue("category", categoryFieldID + " 0 " + resultSize);
		query.setValue("catKeyword", keywords);
		query.setValue("catOption", option);
		querySet.addQuery(query);

		CommandSearchRequest command = new CommandSearchRequest(IP, PORT);

		int rval = command.request(querySet);
		// A negative return counts as failure and yields null rather than an exception.
		if (rval < 0) {
			System.out.println("Request Failed");
			return null;
		}

		ResultSet rs = command.getResultSet();
		Result r = rs.getResult(0);
		String val = r.getValue("catResult");

		// The catResult value holds one category per line; splitting on newlines gives the array
		// written after the id.
		String[] result = val.split("\n");

		return result;
	}
}
