/*
 * Classifies every document of a data file through a category server and writes one tab-separated
 * line per document: its ID, then the returned categories. main loads the collection setting,
 * finds the chosen category setting and its index fields, and reads documents with the matching
 * schema. For each document it joins those fields' values into one newline-separated keyword
 * string and passes it to searchCategory. searchCategory takes the collection ID, result size,
 * host and port from static fields, so main must set them before the first call. When the optional
 * twelfth argument is true, a document whose SUBJECTINFO has fewer than three comma-separated
 * entries is sent against the second category field instead.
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

public class CategoryTester {

    /**
     * These statics carry the settings from main into searchCategory; they hold no per-document
     * state.
     */
    public static String categoryFieldID="";
    public static String categoryFieldID2="";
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
	    categoryFieldID2 = args[4];
	    ID = args[5]; // field for doc id
        // Stored one lower, so an argument of 5 becomes "<field> 0 4" in each request.
        resultSize = Integer.parseInt(args[6]) -1;
	    String dataFile = args[7];
	    String option = args[8];
        String outputFile = args[9];
        // The output is written in ms949 unless an eleventh argument names another charset.
        String encoding = "ms949";
        if( args.length >= 11 ){
            encoding = args[10];
        }
        boolean useSubjectInfo = false;
        if( args.length >= 12 ){
            useSubjectInfo = Boolean.parseBoolean(args[11]);
        }
        // The output file is opened and truncated before any setting or data is read.
        BufferedWriter writer =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), encoding));

	    File f = new File(dataFile);

	    File settingF = new File(settingFile);
	    SingleCollectionSettingManager scsm =
            new SingleCollectionSettingManager( settingF.getParent() , settingF.getName() );

	    CollectionSettingType cs = (CollectionSettingType)scsm.getSettingObject();
	    collectionID = cs.getId();
	    List<CategorySetting> css = cs.getCategorySetting();
	    CategorySetting categorySetting = null;
	    // The setting ID is matched ignoring case and the first match wins; if none matches,
	    // categorySetting stays null and the next statement throws NullPointerException.
	    for (int i = 0; i < css.size(); i++) {
		    if (css.get(i).getId().equalsIgnoreCase(categoryFieldID)) {
			    categorySetting = css.get(i);
			    break;
		    }
	    }

	    // Only this setting's index fields supply the query text; the second category field is
	    // used only as a name in the request.
	    List<IndexField> categorizeFields = categorySetting.getIndexField();
	    String[] categorizeField = new String[categorizeFields.size()];

	    for (int i = 0; i< categorizeField.length; i++) {
		    categorizeField[i] = categorizeFields.get(i).getId();
	    }

	    DocumentSchema schema = new DocumentSchema(cs);
	    FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
	    int[] categorizeFieldIndex = new int[categorizeField.length];

	    // Each field's setting and schema position are looked up once here rather than for every
	    // document.
	    for (int i = 0; i < categorizeField.length; i++) {
		    categorizeFieldSetting[i] = schema.get(categorizeField[i]);
		    categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
	    }
        
        FieldSetting idFieldSetting = schema.get(ID);
        int idFieldSettingIdx = schema.indexOf(ID);
        // SUBJECTINFO is looked up and read for every document, whether or not useSubjectInfo is
        // set.
        FieldSetting subJectInfoSetting = schema.get("SUBJECTINFO");
        int subjectInfoSettingIdx = schema.indexOf("SUBJECTINFO");

	    FileInputStream fis = new FileInputStream(f);
	    String extension = FileUtil.getUpperExtension(f);
	    // The extension value is used as the reader's charset name, so it must name a charset the
	    // JVM supports, or InputStreamReader throws UnsupportedEncodingException.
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
           // Trimming drops the newline left after the last field, so field values "A" and "B"
           // give "A\nB".
           input = buf.toString().trim();

           String currentID = d.getString(idFieldSetting, idFieldSettingIdx);
           
           String subjectInfo = d.getString(subJectInfoSetting,subjectInfoSettingIdx);
           // An empty SUBJECTINFO still splits into one element, so it counts as one subject;
           // "x,y" counts as two and selects the second field when the switch is on.
           String[] subjects = subjectInfo.trim().split(",");
           // documents with fewer than three subjects use the second category field
           String categoryField = null;
           if(useSubjectInfo && subjects.length <3){
               categoryField = categoryFieldID2;
           }else{
               categoryField = categoryFieldID;
           }
           String[] results = searchCategory(input, option, categoryField);

           searchCount += 1;
           // Prints progress after every 1000 requests.
           if ((searchCount % 1000 == 0)) {
               System.out.println("searchCount = " + searchCount);
           }
           
           docCount++;
           
           // Each line is the ID, a tab, then each category followed by a tab, as in
           // "D1\tcatA\tcatB\t"; a failed request leaves only the ID and one tab.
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
     * Sends one request for the given text and field and returns the "catResult" value split on
     * newlines, or null when the request code is negative; unlike CategorySearch it neither asks
     * for printQuery nor reads "catPR".
     */
    public static String[] searchCategory(String keywords, String option, String categoryField) throws EarthException{
		QuerySet querySet = new QuerySet(1);
		Query query = new Query();
		query.setFrom(collectionID);
        query.setValue("search", "false");
        query.setValue("debug", "true");
		query.setResultModifier("category");
		// The bound comes from the static resultSize that main sets, while the field name comes
		// from the caller.
		query.setValue("category", categoryField + " 0 " + resultSize);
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
