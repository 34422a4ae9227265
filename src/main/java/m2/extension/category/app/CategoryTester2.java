/*
 * Classifies every document of a data file through a category server, always against the single
 * category setting named on the command line, and writes one tab-separated line per document: its
 * ID, then the returned categories. main loads the collection setting and schema and finds that
 * setting's index fields. For each document read, it joins those fields' values into one
 * newline-separated keyword string and passes it to searchCategory. searchCategory builds its
 * request from static fields main set earlier, so they must be assigned before the first call.
 */
package m2.extension.category.app;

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

public class CategoryTester2 {

    /**
     * These statics pass the configuration from main to searchCategory.
     */
    public static String categoryFieldID="";
    public static String settingFile="";
    public static String collectionID="";
    public static int resultSize=0;
    public static String IP;
    public static int PORT;

    public static String ID; 
    
    public static void main(String[] args) throws NxException, ContextException, EarthException, IOException {
        System.out.println("search");

	    IP = args[0];
	    PORT = Integer.parseInt(args[1]);
	    settingFile = args[2];
	    categoryFieldID = args[3];
	    ID = args[4]; // field for doc id
        // Stored one lower, so an argument of 10 becomes "<field> 0 9" in each request.
        resultSize = Integer.parseInt(args[5]) -1;
	    String dataFile = args[6];
	    String option = args[7];
        String outputFile = args[8];
        // The output charset defaults to ms949 unless a tenth argument gives another.
        String encoding = "ms949";
        if( args.length >= 10 ){
            encoding = args[9];
        }
        // The output file is opened and truncated before the setting or the data file is read.
        BufferedWriter writer =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), encoding));

	    File f = new File(dataFile);

	    File settingF = new File(settingFile);
	    SingleCollectionSettingManager scsm =
            new SingleCollectionSettingManager( settingF.getParent() , settingF.getName() );

	    CollectionSettingType cs = (CollectionSettingType)scsm.getSettingObject();
	    collectionID = cs.getId();
	    List<CategorySetting> css = cs.getCategorySetting();
	    CategorySetting categorySetting = null;
	    // The setting ID is matched ignoring case and the first match is kept; with no match,
	    // categorySetting stays null and the next statement throws NullPointerException.
	    for (int i = 0; i < css.size(); i++) {
		    if (css.get(i).getId().equalsIgnoreCase(categoryFieldID)) {
			    categorySetting = css.get(i);
			    break;
		    }
	    }

	    List<IndexField> categorizeFields = categorySetting.getIndexField();
	    String[] categorizeField = new String[categorizeFields.size()];

	    for (int i = 0; i< categorizeField.length; i++) {
		    categorizeField[i] = categorizeFields.get(i).getId();
	    }

	    DocumentSchema schema = new DocumentSchema(cs);
	    FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
	    int[] categorizeFieldIndex = new int[categorizeField.length];

	    // Each field's setting and position are looked up once and reused for every document.
	    for (int i = 0; i < categorizeField.length; i++) {
		    categorizeFieldSetting[i] = schema.get(categorizeField[i]);
		    categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
	    }
        
        FieldSetting idFieldSetting = schema.get(ID);
        int idFieldSettingIdx = schema.indexOf(ID);

	    FileInputStream fis = new FileInputStream(f);
	    String extension = FileUtil.getUpperExtension(f);
	    // The extension value is the charset name for reading the data file, so it must name a
	    // charset the JVM supports or InputStreamReader throws UnsupportedEncodingException.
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
           // Trimming removes the newline after the last field, so field values "A" and "B" become
           // "A\nB".
           input = buf.toString().trim();

           String currentID = d.getString(idFieldSetting, idFieldSettingIdx);
           
           String[] results = searchCategory(input, option);

           searchCount += 1;
           if ((searchCount % 1000 == 0)) {
               System.out.println("searchCount = " + searchCount);
           }
           
           
           // Each line is the ID, a tab, then each category followed by a tab; a null result from
           // a failed request writes only the ID and a tab, so every document still gets exactly
           // one line.
           writer.append(currentID).append('\t');
           for(int i=0; results != null && i<results.length; i++){
               writer.append(results[i]);
                writer.append('\t');
            }
           writer.append('\n');
           
           // Every document is counted, so the final DOCS figure equals the number of requests
           // sent.
           docCount++;
           
           d = reader.readDocument();
        }
        writer.close();
        System.out.println("DOCS : " + docCount);
        reader.close();
    }

    /**
     * Returns the "catResult" value split on newlines, or null when the request code is negative.
     */
    public static String[] searchCategory(String keywords, String option) throws EarthException{
		QuerySet querySet = new QuerySet(1);
		Query query = new Query();
		query.setFrom(collectionID);
        query.setValue("search", "false");
        query.setValue("debug", "true");
		query.setResultModifier("category");
		// The category setting ID from the command line is always the field named in the request.
		query.setValue("category", categoryFieldID + " 0 " + resultSize);
		query.setValue("catKeyword", keywords);
		query.setValue("catOption",option);

		querySet.addQuery(query);
		
		CommandSearchRequest command = new CommandSearchRequest(IP, PORT);
		int rval = command.request(querySet);
		
		if (rval < 0 ) {
			System.out.println("Request Failed");
			return null;
		}

		ResultSet rs = command.getResultSet();
		Result r = rs.getResult(0);

		String val = r.getValue("catResult");

		String[] result = val.split("\n");

		return result;
    }
}
