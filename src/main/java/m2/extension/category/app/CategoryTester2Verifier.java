/*
 * Checks a result file in the format CategoryTester2 writes (one line per document: ID, then
 * tab-separated categories) against each document's own category field. It prints a tally per
 * category and a summary line. main loads the category setting and schema, then reads documents
 * and result lines in step, one result line per document in the same order. For each document with
 * a non-blank category value, it counts how often each true category occurs, how often a result
 * matches it, and how often a document with that category got no results. For every category, it
 * also counts how often it was returned.
 */
package m2.extension.category.app;

import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import m2.context.common.ContextException;
import m2.context.setting.collection.CategorySetting;
import m2.context.setting.collection.CollectionSettingType;
import m2.context.setting.collection.IndexField;
import m2.context.setting.manager.SingleCollectionSettingManager;
import m2.core.repository.DocumentReader;
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;
import m2.core.schema.FieldSetting;
import m2.earth.util.EarthException;

public class CategoryTester2Verifier {

    public static String categoryFieldID="";
    public static String settingFile="";
    public static String collectionID="";
    public static String resultFile;
    public static void main(String[] args) throws NxException, ContextException, EarthException, IOException {
        System.out.println("search");

        settingFile = args[0];
        categoryFieldID = args[1];
        resultFile = args[2];
        String dataFile = args[3];

        // Keyed by the exact category text, so two keys that differ only in case are tallied apart
        // even though matching ignores case.
        HashMap<String, RealResult> real = new HashMap<String, RealResult>();
        
        File f = new File(dataFile);

        File settingF = new File(settingFile);
        SingleCollectionSettingManager scsm = new SingleCollectionSettingManager(
                settingF.getParent(), settingF.getName());

        CollectionSettingType cs = (CollectionSettingType) scsm.getSettingObject();
        collectionID = cs.getId();
        List<CategorySetting> css =  cs.getCategorySetting();

        CategorySetting categorySetting = null;
        for (int i = 0; i < css.size(); i++) {
            if (css.get(i).getId().equalsIgnoreCase(categoryFieldID)) {
                categorySetting = css.get(i);
                break;
            }
        }

        // This field holds the document's true category and is read separately from the index
        // fields.
        String categoryField = categorySetting.getCategoryField();
        List<IndexField> categorizeFields = categorySetting.getIndexField();
        String[] categorizeField = new String[categorizeFields.size()];

        for (int i = 0; i < categorizeField.length; i++) {
            categorizeField[i] = categorizeFields.get(i).getId();
        }

        DocumentSchema schema = new DocumentSchema(cs);
        FieldSetting categoryFieldSetting =  schema.get(categoryField);
        int categoryFieldIndex = schema.indexOf(categoryField);

       
        FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
        int[] categorizeFieldIndex = new int[categorizeField.length];

        for (int i = 0; i < categorizeField.length; i++) {
            categorizeFieldSetting[i] = schema.get(categorizeField[i]);
            categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
        }

        FileInputStream fis = new FileInputStream(f);
        String extension = FileUtil.getUpperExtension(f);
        Reader r = new InputStreamReader(fis, extension);
        DocumentReader reader = new DocumentReader(f.getAbsolutePath(), schema, r);
        Document d = reader.readDocument();

        int searchCount = 0;
        int docCount = 0;
        int matchResults = 0;
        int zeroResultCnt = 0;
        int appearResults=0;
        BufferedReader resultReader = new BufferedReader(new FileReader(resultFile));
        
        while (d != null) {
            
            String input = null;
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < categorizeField.length; i++) {
                String field = d.getString(categorizeFieldSetting[i], categorizeFieldIndex[i]);
                buf.append(field).append('\n');
            }
            input = buf.toString().trim();

            // catField
            String[] category = new String[] { d.getString(categoryFieldSetting,categoryFieldIndex).trim() };
            // A document enters the statistics only when its category field holds at least one
            // non-blank value.
            int catCount = 0;
            // Blank values of a multi-valued field stay in the array and are tallied below under
            // the empty-string key, but only non-blank values raise catCount.
            if (categoryFieldSetting.isMultiple()) {
                char[][] catFields = d.getMultiChar(categoryFieldSetting, categoryFieldIndex);
                category = new String[catFields.length];
                for (int ci = 0; ci < catFields.length; ci++) {
                    category[ci] = new String(catFields[ci]).trim();
                    if (category[ci].length() > 0) {
                        catCount++;
                    }
                }
            } else if (category[0].length() > 0) {
                catCount = 1;
            }

            // result line: document id followed by the tab-separated categories
            String resultLine = resultReader.readLine().trim();
            String[] tmp = resultLine.split("\t");
            
             // The leading ID column is dropped and never compared with the document, so
             // "D1\tA\tB" gives results A and B, and a line without a tab gives none.
             String[] results = new String[tmp.length-1];
             System.arraycopy(tmp,1,results,0,results.length);

            if (catCount > 0) {
                if (results == null) {
                    System.exit(-1);
                }
                
                searchCount += 1;
                
                // Counts documents, not categories, whose result line held no categories.
                if(results.length ==0){ zeroResultCnt++; }
                
                boolean found=false;
                for(int ci=0; ci< category.length; ci++){
                    RealResult res = real.get(category[ci]);

                    // Counts every category entry of a counted document, blank entries of
                    // multi-valued fields included.
                    appearResults++;
                    
                    if (res == null) {
                        res = new RealResult();
                        res.real = 1;
                        res.searched = 0;
                        real.put(category[ci], res);
                    }else{
                        res.real++;
                    }

                    // For each category of a document with no results, that category's zero tally
                    // goes up by one.
                    if(results.length ==0){ 
                        res.zero++;
                    }
                    
                    // Matching ignores case, and each matching result entry adds to searched, so a
                    // category returned twice counts twice; matchResults goes up at most once per
                    // document.
                    for (int i = 0; i < results.length; i++) {
                        if (category[ci].equalsIgnoreCase(results[i])) {
                            res.searched++;
                            if(!found){
                                matchResults++;
                                found = true;
                            }
                        }
                    }
                }
                
                // Categories that were returned but never appear in any document are added here
                // with real at zero.
                for (int i = 0; i < results.length; i++) {
                    RealResult res = real.get(results[i]);
                    if (res == null) {
                        res = new RealResult();
                   }
                    res.returned++;
                    real.put(results[i], res);
                } 
                
                docCount++;
                
            }
            d = reader.readDocument();
        }

        System.out.println("DOCS : " + docCount);
        reader.close();

        // Keys and values are copied into parallel lists, so rows print in HashMap order, not
        // sorted.
        Iterator<String> iter = real.keySet().iterator();
        List<String> cats = new ArrayList<String>();
        List<RealResult> ress = new ArrayList<RealResult>();
        while (iter.hasNext()) {
            String cat = iter.next();
            cats.add(cat);
            ress.add(real.get(cat));
        }

        for (int i = 0; i < cats.size(); i++) {
            System.out.print(cats.get(i) + "\t");
            System.out.print(ress.get(i).real + "\t");
            System.out.print(ress.get(i).searched + "\t");
            System.out.print(ress.get(i).zero + "\t");
            System.out.print(ress.get(i).returned + "\n");
        }
        
        // The summary columns are documents counted, category entries seen, documents with at
        // least one match, and documents with no results, unlike the per-category columns above.
        System.out.println("SUM\t"+docCount+"\t"+appearResults+"\t"+matchResults+"\t"+zeroResultCnt);

        resultReader.close();
    }
}
