/*
 * Reads test documents from a data file, sends one category query per document to a search server
 * and writes what the server returns to a tab-separated output file. main parses the arguments
 * into static fields, loads the collection setting to find the named category and the index fields
 * it is built from, and resolves those fields and the id field in the document schema. For each
 * document it joins the index field values into one keyword string and passes it to
 * searchCategory. searchCategory reads the collection id, result size and server address from
 * static fields that main sets first, so main must run before any call to it.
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

public class CategoryTester3
{
    /**
     * Category setting id, matched against the collection's category settings with case ignored;
     * it is also sent as the category name in each query.
     */
    public static String categoryFieldID = "";

    public static String categoryFieldID2 = "";

    public static String settingFile = "";

    /**
     * Collection id from the setting file; main sets it before any query, and searchCategory sends
     * it as the query source.
     */
    public static String collectionID = "";

    /**
     * Last index of the requested result range: main stores the requested count minus one, so an
     * argument of 10 gives 9.
     */
    public static int resultSize = 0;

    /**
     * Search server host and port from args[0] and args[1], used by searchCategory for every
     * request.
     */
    public static String IP;

    public static int PORT;

    /**
     * Schema field whose value is written as the document id on each output line.
     */
    public static String ID;

    public static void main(String[] args)
            throws NxException, ContextException, EarthException, IOException
    {
        System.out.println("search");
        // Arguments 0 to 9 are required and 10 and 11 are optional; fewer than ten arguments stops
        // here with an index exception.
        IP = args[0];
        PORT = Integer.parseInt(args[1]);
        settingFile = args[2];
        categoryFieldID = args[3];
        categoryFieldID2 = args[4];
        ID = args[5];
        resultSize = Integer.parseInt(args[6]) - 1;
        String dataFile = args[7]; // test data file
        String option = args[8];
        String outputFile = args[9];

        String encoding = "ms949";
        if (args.length >= 11) encoding = args[10];
        boolean useSubjectInfo = false;
        if (args.length >= 12) useSubjectInfo = Boolean.parseBoolean(args[11]);

        // The output encoding applies only to this writer; the data file's charset is chosen
        // separately below.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), encoding));

        File f = new File(dataFile);
        File settingF = new File(settingFile);

        SingleCollectionSettingManager scsm = new SingleCollectionSettingManager(settingF.getParent(),
                settingF.getName());
        CollectionSettingType cs = (CollectionSettingType) scsm.getSettingObject();
        collectionID = cs.getId();

        List<CategorySetting> css = cs.getCategorySetting();
        CategorySetting categorySetting = null;

        // Takes the first category setting whose id matches args[3] with case ignored; the id must
        // match one, because the index fields are read from that match.
        for (int i = 0; i < css.size(); i++)
        {
            if (css.get(i).getId().equalsIgnoreCase(categoryFieldID))
            {
                categorySetting = css.get(i);
                break;
            }
        }

        List<IndexField> categorizeFields = categorySetting.getIndexField();
        String[] categorizeField = new String[categorizeFields.size()];

        // Ids of the index fields the keyword string is built from; their order sets the order of
        // lines in each keyword string.
        for (int i = 0; i < categorizeField.length; i++)
        {
            categorizeField[i] = categorizeFields.get(i).getId();
        }

        DocumentSchema schema = new DocumentSchema(cs);

        FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
        int[] categorizeFieldIndex = new int[categorizeField.length];

        // Setting and position are resolved once here, so each document's values can be read by
        // index inside the loop.
        for (int i = 0; i < categorizeField.length; i++)
        {
            categorizeFieldSetting[i] = schema.get(categorizeField[i]);
            categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
        }

        FieldSetting idFieldSetting = schema.get(ID);
        int idFieldSettingIdx = schema.indexOf(ID);

        FieldSetting subJectInfoSetting = schema.get("SUBJECTINFO");
        int subjectInfoSettingIdx = schema.indexOf("SUBJECTINFO");

        FileInputStream fis = new FileInputStream(f);
        String extension = FileUtil.getUpperExtension(f);

        // The value FileUtil.getUpperExtension returns for the data file is used as the charset
        // name, so it must be a charset Java supports, or this constructor throws.
        Reader r = new InputStreamReader(fis, extension);
        DocumentReader reader = new DocumentReader(f.getAbsolutePath(), schema, r);
        // readDocument returns null once the file is exhausted, which ends the loop below.
        Document d = reader.readDocument();

        int searchCount = 0;
        int docCount = 0;

        while (d != null)
        {
            String input = null;
            StringBuffer buf = new StringBuffer();

            // Each value is followed by a newline, and the trim drops the last one, so values
            // "red" and "car" give "red\ncar".
            for (int i = 0; i < categorizeField.length; i++)
            {
                String field = d.getString(categorizeFieldSetting[i], categorizeFieldIndex[i]);
                buf.append(field).append('\n');
            }

            input = buf.toString().trim();

            String currentID = d.getString(idFieldSetting, idFieldSettingIdx);
            String subjectInfo = d.getString(subJectInfoSetting, subjectInfoSettingIdx);

            subjectInfo.trim().split(",");
            String categoryField = categoryFieldID;

            System.out.println(categoryField);

            // results is null when the request fails; the output line then holds only the counter
            // and the id.
            String[] results = searchCategory(input, option, categoryField);

            searchCount++;

            // Progress is printed once every 1000 documents.
            if (searchCount % 1000 == 0)
                System.out.println("searchCount = " + searchCount);

            docCount++;

            // Each line is the counter, the id, then every returned category, each followed by a
            // tab, e.g. "1\tD7\tA\tB\t"; the counter starts at 1.
            writer.append(docCount + "").append('\t');
            writer.append(currentID).append('\t');

            for (int i = 0; results != null && i < results.length; i++)
            {
                writer.append(results[i]);
                writer.append('\t');
            }

            writer.append('\n');

            d = reader.readDocument();
        }

        // Closing flushes the buffered writer; lines still in the buffer are written only then.
        writer.close();

        System.out.println("DOCS : " + docCount);
        reader.close();
    }

    /**
     * Sends one category query for the given keywords and returns the lines of the server's
     * catResult value, or null when the request returns a negative code.
     */
    public static String[] searchCategory(String keywords, String option, String categoryField) throws EarthException
    {
        QuerySet querySet = new QuerySet(1);
        Query query = new Query();
        query.setFrom(collectionID);

        query.setValue("search", "false");
        query.setValue("debug", "true");
        query.setResultModifier("category");
        // The category value is the field, 0 and resultSize joined by spaces, so field CAT with
        // resultSize 9 gives "CAT 0 9".
        query.setValue("category", categoryField + " 0 " + resultSize);
        query.setValue("catKeyword", keywords);
        query.setValue("catOption", option);
        querySet.addQuery(query);
        // A new request object is made on each call, so every document is sent as its own request
        // to IP and PORT.
        CommandSearchRequest command = new CommandSearchRequest(IP, PORT);

        int rval = command.request(querySet);

        // Only a negative return code is treated as failure.
        if (rval < 0)
        {
            System.out.println("Request Failed");
            return null;
        }

        ResultSet rs = command.getResultSet();
        Result r = rs.getResult(0);

        String val = r.getValue("catResult");

        // Each line of catResult becomes one returned category, in the order the server sent them.
        String[] result = val.split("\n");

        return result;
    }

}
