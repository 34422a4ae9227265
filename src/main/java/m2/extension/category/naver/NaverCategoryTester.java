/*
 * Runs a batch of documents through a category search server: it loads a collection setting, reads
 * each document from a data file, joins the text of the configured category index fields, sends it
 * in a category query and writes the document ID followed by the returned categories to an output
 * file. search sets the static host, port, collection, field and size values that searchCategory
 * reads, so searchCategory relies on search having set them first.
 */
package m2.extension.category.naver;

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

public class NaverCategoryTester
{
	public static final int SUCCESS = 0;

	public static String IP;

	public static int PORT;


	public static String categoryFieldID = "";
	public static String settingFile = "";
	public static String collectionID = "";
	public static int resultSize = 0;
	
	public static String ID ;
	
	/**
	 * Arguments are host, port, setting file, category setting ID, ID field, result size, data
	 * file, option and output file, with an optional tenth naming the output encoding, ms949 by
	 * default.
	 */
	public int search(String[] args) throws IOException, ContextException, EarthException, NxException {
	    System.out.println("search");
	    IP = args[0];
        PORT = Integer.parseInt(args[1]);
        settingFile = args[2];
        categoryFieldID = args[3];
        ID = args[4];
        // The stored size is one less than the argument, so an argument of 3 with category setting
        // ID MCAT sends the category value "MCAT 0 2".
        resultSize = Integer.parseInt(args[5]) - 1;
        String dataFile = args[6];
        String option = args[7];
        String outputFile = args[8];
        String encoding = "ms949"; 
        if(args.length >= 10) {
            encoding = args[9];
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), encoding));
	    File f = new File(dataFile);
	    File settingF = new File(settingFile);
	    // The setting file's directory and file name are passed to the manager separately.
	    SingleCollectionSettingManager scsm = new SingleCollectionSettingManager(settingF.getParent(), settingF.getName());
        CollectionSettingType cs = (CollectionSettingType)scsm.getSettingObject();
        collectionID = cs.getId();
        List<CategorySetting> css = cs.getCategorySetting();
        CategorySetting categorySetting = null;
        for(int i = 0; i < css.size(); i++){
            // Setting IDs match case-insensitively and the first match wins.
            if(css.get(i).getId().equalsIgnoreCase(categoryFieldID)){
                categorySetting = css.get(i);
                break;
            }
        }
        List<IndexField> categorizeFields = categorySetting.getIndexField();
        String[] categorizeField = new String[categorizeFields.size()];
        for(int i = 0; i < categorizeField.length; i++) {
            categorizeField[i] = categorizeFields.get(i).getId();
        }
        DocumentSchema schema = new DocumentSchema(cs);
        
        FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
        int[] categorizeFieldIndex = new int[categorizeField.length];
        // Each field's FieldSetting and schema index are resolved once here so the document loop
        // only looks them up by position.
        for(int i =0; i < categorizeField.length; i++) {
            categorizeFieldSetting[i] = schema.get(categorizeField[i]);
            categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
        }        
        FieldSetting idFieldSetting = schema.get(ID);
        int idFieldSettingIdx = schema.indexOf(ID);
        
        FileInputStream fis = new FileInputStream(f);
        // The data file's extension names its charset
        String extension = FileUtil.getUpperExtension(f);        
        Reader r = new InputStreamReader(fis, extension);
        DocumentReader reader = new DocumentReader(f.getAbsolutePath(), schema, r);	        
        Document d = reader.readDocument();
        int searchCount = 0;
        int docCount = 0;
        while(d!= null) {
            String input = null;
            StringBuffer buf = new StringBuffer();
            // Fields are joined with newlines and then trimmed, so fields "A" and "B" give "A\nB"
            // with no trailing newline.
            for(int i = 0; i < categorizeField.length; i++) {
                String field = d.getString(categorizeFieldSetting[i], categorizeFieldIndex[i]);
                buf.append(field).append('\n');
            }
            input = buf.toString().trim();
            String currentID  = d.getString(idFieldSetting, idFieldSettingIdx);            
            String results[] = searchCategory(input, option);
            searchCount++;
            if(searchCount % 1000 == 0) {
                System.out.println("searchCount = " + searchCount);            
            }
            docCount++;
            // Each output line is the ID, a tab, then each result followed by its own tab.
            writer.append(currentID).append('\t');
            
            // When searchCategory returns null after a failed request, the line holds only the ID
            // and a tab.
            for(int i = 0; results != null && i < results.length;i++) {
                writer.append(results[i]);
                writer.append('\t');
            }
            writer.append('\n');
            d = reader.readDocument();
        }
        
        writer.close();
        System.out.println("DOCS : " + docCount);
        reader.close();
	    return 0;
	}
	
	/**
	 * Runs search with nine fixed arguments, so the default output encoding applies and the result
	 * size 3 becomes 2 inside search.
	 */
	public static void main(String[] args) throws ContextException, EarthException, IOException, NxException {
		NaverCategoryTester tester = new NaverCategoryTester();

		IP = "203.0.113.10";
		PORT = 9555;
		settingFile = "E:\\workspace\\categorizer\\categorizer_test\\resources\\naver\\collectionSetting.xml";
		String docFile = "E:\\workspace\\categorizer\\categorizer_test\\resources\\naver\\docs\\naver.trainingset.UTF-8";
		String outputFile = "E:\\workspace\\categorizer\\categorizer_test\\resources\\naver\\docs\\naver.trainingset.output";
		
		categoryFieldID = "MCAT";
		ID = "ID";
		resultSize = 3;
		int option = 2;
		
		String[] params = new String[]{IP, String.valueOf(PORT), settingFile, categoryFieldID, ID, String.valueOf(resultSize), docFile, String.valueOf(option), outputFile};
		tester.search(params);
	}

	/**
	 * Builds a single-query set with search off, debug on and the category result modifier,
	 * passing the static category field and size as the category value and the joined text and
	 * option as catKeyword and catOption.
	 */
	public static String[] searchCategory(String keywords, String option) throws EarthException {
		QuerySet querySet = new QuerySet(1);

		Query query = new Query();

		query.setFrom(collectionID);
				
		query.setValue("search", "false");
		query.setValue("debug", "true");
		query.setResultModifier("category");		
				
		query.setValue("category", categoryFieldID+" 0 "+resultSize);	
		
		query.setValue("catKeyword", keywords);
		query.setValue("catOption", option );

		// Add the query to the query set
		querySet.addQuery(query);

		// Request searching
		CommandSearchRequest command = new CommandSearchRequest(IP, PORT);
		int rval = command.request(querySet);
		// A negative return means the request failed; the caller then writes no categories for
		// that document.
		if (rval < 0) {
			System.out.println("Request Failed");
			return null;
		}

		// Analyze result: get the result set of the search
		ResultSet rs = command.getResultSet();
		Result r = rs.getResult(0);
		String val = r.getValue("catResult");
		// Categories come back as one newline-separated string in catResult of the first result;
		// String.split drops trailing empty strings.
		String[] result = val.split("\n");
		
		return result;
	}
	
}
