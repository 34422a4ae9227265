/*
 * Compares the category lists in a result file against the true categories of the documents in a
 * data file. main loads a collection setting and finds the category field and the indexed fields
 * through a DocumentSchema. It then reads the data file one document at a time and the result file
 * one line per document, so both files must list the same documents in the same order. For each
 * document with at least one category, it tallies per category the true occurrences, hits, empty
 * result lists and times returned in a HashMap of RealResult. It then prints one row per category
 * and a summary row.
 */
package m2.extension.category.kisti;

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
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;
import m2.core.schema.FieldSetting;
import m2.earth.util.EarthException;
import m2.extension.category.app.RealResult;

public class KistiCategoryTesterVerifier {
  /**
   * Filled in by main from the selected target array and the loaded setting, as are the other
   * static fields below.
   */
  public static String categoryFieldID = "";
  public static String settingFile = "";
  public static String collectionID = "";
  public static String resultFile;
  
  public static void main(String[] args) throws NxException, ContextException, EarthException, IOException {
    String HOME = "E:\\apps\\categorizer\\";
    String SERVER = HOME + "servers\\adminServer\\setting\\";
    String SETTING = SERVER + "kisti\\collectionSetting.xml";
    String DATA_DIR = HOME + "data\\kisti\\";
    
    String[] trainning_paper   = { SETTING, "CAT_KATS", DATA_DIR + KistiConst.FILE.TRANNINGSET_OUT_PAPER  , DATA_DIR + KistiConst.FILE.TRANNINGSET_PAPER   };
    String[] trainning_project = { SETTING, "CAT_KATS", DATA_DIR + KistiConst.FILE.TRANNINGSET_OUT_PROJECT, DATA_DIR + KistiConst.FILE.TRANNINGSET_PROJECT };
    // Each target array holds, in order, the setting file, the category setting id, the result
    // file and the data file, which are read by position just below; pointing target at
    // trainning_project switches the run to the project files.
    String[] target = trainning_paper;
    
    settingFile = target[0];
    categoryFieldID = target[1];
    resultFile = target[2];
    String dataFile = target[3];

    HashMap<String,RealResult> real = new HashMap<String,RealResult>();
    File f = new File(dataFile);
    File settingF = new File(settingFile);
    SingleCollectionSettingManager scsm = new SingleCollectionSettingManager(settingF.getParent(), settingF.getName());
    CollectionSettingType cs = (CollectionSettingType)scsm.getSettingObject();
    collectionID = cs.getId();
    List<CategorySetting> css = cs.getCategorySetting();
    CategorySetting  categorySetting = null;
    // The first case-insensitive id match wins; if none matches, categorySetting stays null and
    // the getCategoryField call below throws NullPointerException.
    for (int i=0; i<css.size(); i++) {
      if (css.get(i).getId().equalsIgnoreCase(categoryFieldID)) {
        categorySetting = css.get(i);
        break;
      }
    }
    
    String categoryField = categorySetting.getCategoryField();
    
    List<IndexField> categorizeFields = categorySetting.getIndexField();
    String[] categorizeField = new String[categorizeFields.size()];
    for (int i=0; i<categorizeField.length; i++) {
      categorizeField[i] = categorizeFields.get(i).getId();
    }

    DocumentSchema schema = new DocumentSchema(cs);
    
    // Setting and position are looked up once here so the per-document loop reads fields without
    // schema lookups.
    FieldSetting categoryFieldIDSetting = schema.get(categoryField);
    int categoryFieldIDIndex = schema.indexOf(categoryField);
    
    FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
    int[] categorizeFieldIndex = new int[categorizeField.length];
    for (int i=0; i<categorizeField.length; i++) {
      categorizeFieldSetting[i] = schema.get(categorizeField[i]);
      categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
    }
    
    FileInputStream fis = new FileInputStream(f);
    // The value from FileUtil is passed as the charset name for decoding, so it must be a charset
    // the JVM knows or the reader constructor throws.
    String extension = FileUtil.getUpperExtension(f);
    Reader r = new InputStreamReader(fis, extension);
    m2.core.repository.DocumentReader reader = new m2.core.repository.DocumentReader(f.getAbsolutePath(), schema, r);
    Document d = reader.readDocument();
    
    int searchCount = 0;
    int docCount = 0;
    int matchResults = 0;
    int zeroResultCnt = 0;
    String input = null;
    String[] results;
    String resultLine;
    
    BufferedReader resultReader = new BufferedReader(new FileReader(resultFile));
    // readDocument returning null ends the loop; a result line is consumed for every document,
    // including skipped ones, so a result file shorter than the data file makes readLine return
    // null and trim throw.
    while (d != null) {
      StringBuffer buf = new StringBuffer();
      
      for (int i=0; i<categorizeField.length; i++) {
        String field = d.getString(categorizeFieldSetting[i], categorizeFieldIndex[i]);
        buf.append(field).append('\n');
      }
      input = buf.toString().trim();

      // A single-valued field gives a one-element array and catCount 1 even when empty; for a
      // multi-valued field only non-empty values are counted, but empty ones stay in the array and
      // are tallied below under the empty-string key.
      String[] category = { d.getString(categoryFieldIDSetting, categoryFieldIDIndex).trim() };
      int catCount = 0;
      if (categoryFieldIDSetting.isMultiple()) {
        char[][] catFields = d.getMultiChar(categoryFieldIDSetting, categoryFieldIDIndex);
        category = new String[catFields.length];
        for (int ci=0; ci < catFields.length; ci++) {
          category[ci] = new String(catFields[ci]).trim();
          if (category[ci].length() > 0) catCount++;
        }
      } else {
        catCount = category.length;
      }
      
      // each result line is: <id>\t<category>\t<category>...
      resultLine = resultReader.readLine().trim();
      // Example: "D7\tA01\tB02" gives results {"A01","B02"}; a line holding only the id gives an
      // empty array, which counts as a zero-result document.
      String[] tresults = resultLine.split("\t");
      results = new String[tresults.length - 1];
      System.arraycopy(tresults, 1, results, 0, results.length);
      
      // Documents without a non-empty category add nothing to any counter.
      if (catCount > 0) {
        if (results == null) {
          System.exit(-1);
        }
        
        searchCount++;
        if (searchCount % 50000 == 0) {
          System.out.println("searchCount = " + searchCount);
        }
        
        if (results.length == 0) {
          zeroResultCnt++;
        }
        boolean found = false;
        // Trace: true {A,B} with results {A,C} gives A real+1 and searched+1, B real+1, and
        // matchResults+1 only once through found; a category repeated in results raises searched
        // once per repeat.
        for (int ci=0; ci < category.length; ci++) {
          RealResult res = real.get(category[ci]);
          if (res == null) {
            res = new RealResult();
            res.real = 1;
            res.searched = 0;
            real.put(category[ci], res);
          } else {
            res.real++;
          }
          if (results.length == 0) {
            res.zero++;
          }
          for (int i=0; i< results.length; i++) {
            if (category[ci].equalsIgnoreCase(results[i])) {
              res.searched++;
              if (!found) {
                matchResults++;
                found = true;
              }
            }
          }
        }
        // Every returned category is counted, which creates entries with no true occurrences for
        // categories seen only in results, such as C in the trace above.
        for (int i=0; i< results.length; i++) {
          RealResult res = real.get(results[i]);
          if (res == null) {
            res = new RealResult();
            real.put(results[i], res);
          }
          res.returned++;
        }
        
        docCount++;
      }
      d = reader.readDocument();
    }
    System.out.println("DOCS : " + docCount);
    reader.close();
    
    // Rows come out in HashMap iteration order, which is unspecified.
    Iterator<String> iter = real.keySet().iterator();
    List<String> cats = new ArrayList<String>();
    List<RealResult> ress = new ArrayList<RealResult>();
    while (iter.hasNext()) {
      String cat = iter.next();
      cats.add(cat);
      ress.add(real.get(cat));
    }
    // Columns are category, true occurrences, hits, documents with no results, and times returned.
    for (int i=0; i<cats.size(); i++) {
      System.out.print(cats.get(i) + "\t");
      System.out.print(ress.get(i).real + "\t");
      System.out.print(ress.get(i).searched + "\t");
      System.out.print(ress.get(i).zero + "\t");
      System.out.print(ress.get(i).returned + "\n");
    }
    // The summary columns differ from the rows above: documents with categories, documents with at
    // least one hit, and documents with an empty result list.
    System.out.println("SUM\t" + docCount + "\t" + matchResults + "\t" + zeroResultCnt);
    
    resultReader.close();
  }
}
