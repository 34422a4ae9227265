/*
 * Measures how well a category search service labels documents. It reads each document from a data
 * file laid out by a collection setting and sends the document's text three times to a search
 * server on localhost port 5555, once per category level field. getRealResult merges the three
 * ranked lists into one top-N list, weighting each level by the shared parameters array and adding
 * chained candidates whose codes share a top- or mid-level prefix. main compares that list with
 * each document's own category values and prints per-category counts. collectionID and resultSize
 * are set in main and read by the other methods, so main must run first.
 */
package m2.extension.category.app;

import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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

public class ShrinkageCategoryTester {
    /**
     * One scored candidate; catID is either a single category code or a newline-joined chain of
     * parent and child codes whose scores were summed.
     */
    static class SortElement implements Comparable<SortElement> {
        String catID;
        float pr;

        public SortElement(String catID, float rpr) {
            this.catID = catID;
            this.pr = rpr;
        }

        /**
         * Orders by descending score, so the best candidate sorts first; equal scores compare as
         * 0, and Arrays.sort on objects is stable, so ties keep insertion order.
         */
        @Override
        public int compareTo(SortElement o) {
            if(pr > o.pr) return -1;
            if(pr < o.pr) return 1;

            return 0;
        }

        /**
         * Returns the deepest code of a chain, so a chained candidate is reported as its child
         * category; a single code returns itself.
         */
        public String getLastCat() {
            String[] cats = catID.split("\n");
            // A catID made only of newlines splits to an empty array, which is why this check
            // exists.
            if(cats.length == 0) return null;
            return cats[cats.length-1];
        }
    }

    /**
     * Id of the category setting to use, matched case-insensitively against the setting file in
     * main.
     */
    public static String categoryFieldID = "";
    public static String settingFile = "";
    public static String collectionID = "";
    /**
     * Stores args[2] minus one, so getRealResult's result array of resultSize+1 holds exactly
     * args[2] entries.
     */
    public static int resultSize = 0;

    public static String IP;
    public static int PORT;
    /**
     * Weights for the top, mid and detail level scores; a zero weight for the first two levels
     * drops that level entirely, while the third level is always added.
     */
    public static float parameters[] = {0.4f, 0.4f, 0.2f};

    public static void main(String[] args) throws NxException, ContextException, EarthException, IOException {

        System.out.println("search");
        IP = "localhost";

        PORT = 5555;

        // Arguments are the setting file path, the category setting id, the number of results to
        // keep, and the data file path; fewer than four throws ArrayIndexOutOfBoundsException.
        settingFile = args[0];
        categoryFieldID = args[1];

        // One search per field; getRealResult treats results1 as the top level, results2 as the
        // mid level and results3 as the detail level.
        String searchCategoryFields[] = {"SUBJECT", "SUBJECTMATTER", "SUBJECTDETAIL"};

        resultSize = Integer.parseInt(args[2])-1;
        String dataFile = args[3];
        String option = "2";

        int docCount = 0;
        // Maps a category code to its counts: real (times it was a document's true value),
        // searched (times it appeared in that document's results), zero (times the document got no
        // results) and returned (times any result list contained it).
        HashMap<String, RealResult> real = new HashMap();
        {
            File f = new File(dataFile);
            File settingF = new File(settingFile);


            SingleCollectionSettingManager scsm =
                    new SingleCollectionSettingManager(settingF.getParent(), settingF.getName());
            CollectionSettingType cs = (CollectionSettingType) scsm.getSettingObject();
            collectionID = cs.getId();

            List<CategorySetting> css = cs.getCategorySetting();
            CategorySetting categorySetting = null;
            // If no setting id matches args[1], categorySetting stays null and the next line
            // throws NullPointerException.
            for(int i=0; i<css.size(); i++){
                if(css.get(i).getId().equalsIgnoreCase(categoryFieldID)){
                    categorySetting = css.get(i);
                    break;
                }
            }

            String categoryField = categorySetting.getCategoryField();
            List<IndexField> categorizeFields = categorySetting.getIndexField();
            String categorizeField[] = new String[categorizeFields.size()];
            for(int i=0; i<categorizeField.length; i++){
                categorizeField[i] = categorizeFields.get(i).getId();
            }

            DocumentSchema schema = new DocumentSchema(cs);

            FieldSetting categoryFieldIDSetting = schema.get(categoryField);
            int categoryFieldIDIndex = schema.indexOf(categoryField);

            FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
            int[] categorizeFieldIndex = new int[categorizeField.length];

            for(int i=0; i<categorizeField.length; i++){
                categorizeFieldSetting[i] = schema.get(categorizeField[i]);
                categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
            }

            FileInputStream fis = new FileInputStream(f);

            String extension = FileUtil.getUpperExtension(f);
            // The file's upper-cased extension is passed as the charset name, so the extension
            // must name a charset the JVM supports.
            Reader r = new InputStreamReader(fis, extension);

            DocumentReader reader = new DocumentReader(f.getAbsolutePath(), schema, r);
            Document d = reader.readDocument();

            int searchCount = 0;
            int matchResults = 0;
            int zeroResultCnt = 0;
            while(d != null) {
                String input = null;

                StringBuffer buf = new StringBuffer();

                // Each categorize field is joined with a newline and the whole text is trimmed
                // before being sent as the search keywords.
                for(int i=0; i<categorizeField.length; i++){
                    String field = d.getString(categorizeFieldSetting[i],categorizeFieldIndex[i]);
                    buf.append(field).append('\n');
                }

                input = buf.toString().trim();

                String category[] = new  String[]{d.getString(categoryFieldIDSetting,categoryFieldIDIndex).trim()};

                int catCount = 0;
                // Documents without a non-empty category value are skipped below.
                if(categoryFieldIDSetting.isMultiple()) {
                    // For multi-valued fields every value becomes one entry; catCount counts only
                    // the non-empty ones, but all entries are tallied below.
                    char[][] catFields = d.getMultiChar(categoryFieldIDSetting, categoryFieldIDIndex);
                    category = new String[catFields.length];
                    for (int ci = 0; ci < catFields.length; ci++) {
                        category[ci] = new String(catFields[ci]).trim();
                        if(category[ci].length()>0) catCount++;
                    }
                } else if(category[0].length()>0) {
                    catCount = 1;
                }


                if(catCount > 0) {
                    // Each level asks the server for up to 1000 ranked codes; the merged list is
                    // cut down to args[2] afterward.
                    String results1[][] = searchCategory(1000, searchCategoryFields[0], input, option);
                    String results2[][] = searchCategory(1000, searchCategoryFields[1], input, option);
                    String results3[][] = searchCategory(1000, searchCategoryFields[2], input, option);

                    String[] results = getRealResult(results1, results2, results3);

                    // A failed request in any of the three searches ends the whole run with exit
                    // code -1.
                    if(results == null) System.exit(-1);

                    searchCount++;

                    if (searchCount % 1000 == 0) System.out.println("searchCount = " + searchCount);

                    if(results.length==0) zeroResultCnt++;

                    boolean found = false;

                    // found makes matchResults count a document once even when several of its
                    // categories are in the results.
                    for(int ci =0; ci<category.length; ci++) {
                        RealResult res = real.get(category[ci]);

                        if (res == null) {
                            res = new RealResult();
                            res.real = 1;
                            res.searched = 0;
                            real.put(category[ci], res);
                        } else {
                            res.real++;
                        }

                        if(results.length==0) {
                            res.zero++;
                        }

                        // searched grows once per matching position, so a code that fills several
                        // result slots counts more than once for one document.
                        for (int i = 0; i < results.length; i++) {
                            if (category[ci].equalsIgnoreCase(results[i])) {
                                res.searched++;
                                if (!found) {
                                    matchResults++;
                                    found = true;
                                }
                            }
                        }

                    }

                    // Tallies every code in the result list, including ones that were never a true
                    // category value.
                    for(int i=0; i<results.length; i++){
                        RealResult res = real.get(results[i]);
                        if (res == null){
                            res = new RealResult();
                            real.put(results[i], res);
                        }
                        res.returned++;
                    }

                    docCount++;
                }

                d = reader.readDocument();
            }

            System.out.println("DOCS : "+docCount);
            reader.close();

            Iterator<String> iter = real.keySet().iterator();
            List<String> cats = new ArrayList();
            List<RealResult> ress = new ArrayList();
            while(iter.hasNext()){
                String cat = iter.next();
                cats.add(cat);
                ress.add(real.get(cat));
            }

            for(int i=0; i<cats.size(); i++){
                System.out.print(cats.get(i)+"\t");
                System.out.print(ress.get(i).real+"\t");
                System.out.print(ress.get(i).searched+"\t");
                System.out.print(ress.get(i).zero+"\t");
                System.out.print(ress.get(i).returned+"\n");
            }

            // Summary columns are scored documents, documents with at least one true category in
            // the results, and documents with an empty result list.
            System.out.println("SUM\t"+docCount+"\t"+matchResults+"\t"+zeroResultCnt);
        }
    }

    // Combines the weighted results of the three category levels, also scoring parent/child chains.
    public static String[] getRealResult(String[][] result1, String[][] result2, String[][] result3){

        // Null means a search request failed; main treats that as fatal.
        if(result1 == null || result2 == null || result3 == null) return null;

        // Up to args[2] entries, fewer when fewer are ranked; the same code may fill several
        // slots when it appears both alone and in chains.
        String[] result = new String[resultSize+1];

        // Each input is a pair of parallel arrays: codes in row 0 and their scores as text in row
        // 1, matched by index.
        String cat1[] = new String[result1[0].length];
        String cat2[] = new String[result2[0].length];
        String cat3[] = new String[result3[0].length];
        float pr1[] = new float[result1[1].length];
        float pr2[] = new float[result2[1].length];
        float pr3[] = new float[result3[1].length];
        System.arraycopy(result1[0],0,cat1,0,cat1.length);
        System.arraycopy(result2[0],0,cat2,0,cat2.length);
        System.arraycopy(result3[0],0,cat3,0,cat3.length);

        // Blank or missing scores count as 0 rather than failing to parse.
        for(int i=0; i<result1[1].length; i++){
            if(result1[1][i]==null || result1[1][i].length()==0 )pr1[i] = 0;
            else pr1[i] = Float.parseFloat(result1[1][i]);
        }
        for(int i=0; i<result2[1].length; i++){
            if(result2[1][i]==null || result2[1][i].length()==0 )pr2[i] = 0;
            else pr2[i] = Float.parseFloat(result2[1][i]);
        }
        for(int i=0; i<result3[1].length; i++){
            if(result3[1][i]==null || result3[1][i].length()==0 )pr3[i] = 0;
            else pr3[i] = Float.parseFloat(result3[1][i]);
        }

        HashMap<String, SortElement> map = new HashMap();
        ArrayList<SortElement> list = new ArrayList<SortElement>();

        // Level one and level two entries go into map so deeper levels can find their parents by
        // code; a level two code equal to a level one code replaces it there.
        if(parameters[0]>0) {
            for (int i = 0; i < cat1.length; i++) {
                SortElement e = new SortElement(cat1[i], pr1[i]*parameters[0]);
                map.put(cat1[i], e);
                list.add(e);
            }
        }

        if(parameters[1]>0) {
            for (int i = 0; i < cat2.length; i++) {
                SortElement e = new SortElement(cat2[i], pr2[i]*parameters[1]);
                map.put(cat2[i], e);

                list.add(e);

                // A chain holds the parent's weighted score plus this entry's, e.g. level one
                // 01000000 at 0.5 gives 0.2, level two 01020000 at 0.5 gives 0.2, and the chain
                // scores 0.4 and reports 01020000.
                SortElement le = map.get(getLcat(cat2[i]));

                if (le != null) {
                    list.add(new SortElement(le.catID + "\n" +cat2[i], le.pr + e.pr));
                }
            }
        }

        // A detail code adds a chain with whichever of its top- and mid-level parents exist, e.g.
        // 01020300 at 1.0 gives 0.2, plus 0.2 and 0.2 from the parents above, for a chain scoring
        // 0.6.
        for(int i=0; i<cat3.length; i++){
            SortElement e = new SortElement(cat3[i], pr3[i]*parameters[2]);
            list.add(e);

            SortElement le = map.get(getLcat(cat3[i]));
            SortElement me = map.get(getMcat(cat3[i]));

            float npr = e.pr;
            String cid = "";

            // Without any parent in map, only the bare entry added above is ranked.
            if((le != null || me != null)) {
                if(le != null) {
                    npr += le.pr;
                    cid+=le.catID+"\n";
                }

                if(me != null) {
                    npr += me.pr;
                    cid+=me.catID+"\n";
                }

                cid+=e.catID;

                list.add(new SortElement(cid, npr));
            }
        }

        SortElement[] sortElements = new SortElement[list.size()];
        for(int i=0; i<list.size(); i++){
            sortElements[i] = list.get(i);
        }

        Arrays.sort(sortElements);

        // Ranked candidates fill the result array until either runs out; getLastCat reports a
        // chain under its deepest code.
        for(int i = 0;  i<result.length && i < sortElements.length; i++){
            result[i] = sortElements[i].getLastCat();
        }

        // Trims unfilled slots, so the length is the smaller of args[2] and the number of ranked
        // candidates.
        return Arrays.copyOf(result, Math.min(result.length, sortElements.length));
    }

    // Top-level category code: first two characters padded with zeros.
    public static String getLcat(String cat){
        // Codes shorter than eight characters have no parent and yield an empty key, which map
        // lookups normally miss.
        if(cat.length() < 8) return "";
        else return cat.substring(0,2)+"000000";
    }

    // Mid-level category code: first five characters padded with zeros.
    public static String getMcat(String cat){
        if(cat.length() < 8) return "";
        else return cat.substring(0,5)+"000";
    }

    /**
     * The resultSize parameter hides the static field; it is the number of codes requested from
     * the server, not the final cut.
     */
    public static String[][] searchCategory(int resultSize, String categoryFieldID, String keywords, String option ) throws EarthException {

        QuerySet querySet = new QuerySet(1);

        Query query = new Query();

        query.setFrom(collectionID);
        query.setValue("search", "false");
        query.setValue("debug", "true");
        query.setResultModifier("category");
        // The category value is the field id, 0 and the result count separated by spaces.
        query.setValue("category",
                categoryFieldID + " 0 " + resultSize);
        query.setValue("catKeyword", keywords);

        query.setValue("catOption", option);

        querySet.addQuery(query);

        CommandSearchRequest command = new CommandSearchRequest(IP, PORT);

        // A negative return code means the request failed; the null result makes getRealResult
        // return null.
        int rval = command.request(querySet);
        if(rval < 0 ){
            System.out.println("Request Failed");

            return null;
        }

        ResultSet rs = command.getResultSet();

        Result r = rs.getResult(0);

        String val = r.getValue("catResult");

        // Codes and scores arrive as newline-separated lists that must have the same length, since
        // getRealResult reads both by the same index.
        String result1[] = val.split("\n");

        String result2[] = r.getValue("catPR").split("\n");

        return new String[][]{result1, result2};
    }
}
