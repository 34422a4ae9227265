/*
 * Scores a result file from the category tester against the true categories stored in the test
 * documents. main reads the data file and the result file side by side, taking one result line per
 * document in the same order, and for each document that has a category value it compares the true
 * values with the returned ones. Counts per category are kept in a HashMap of RealResult keyed by
 * category text, along with totals of documents checked, documents with at least one correct
 * category and documents with no returned category. At the end it prints one row per category and
 * a SUM row.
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

public class CategoryTesterVerifier
{
    /**
     * Category setting id from args[1]; that setting names the field holding each document's true
     * categories.
     */
    public static String categoryFieldID = "";

    public static String settingFile = "";

    public static String collectionID = "";

    /**
     * Tab-separated result file, read one line per data document.
     */
    public static String resultFile;

    public static void main(String[] args)
            throws NxException, ContextException, EarthException, IOException
    {
        System.out.println("search");
        settingFile = args[0];
        categoryFieldID = args[1];
        resultFile = args[2];
        String dataFile = args[3]; // test data file

        // Keys are category strings exactly as seen, so "A" and "a" get separate entries even
        // though matching below ignores case.
        HashMap<String, RealResult> real = new HashMap<String, RealResult>();

        File f = new File(dataFile);
        File settingF = new File(settingFile);

        SingleCollectionSettingManager scsm = new SingleCollectionSettingManager(settingF.getParent(),
                settingF.getName());
        CollectionSettingType cs = (CollectionSettingType) scsm.getSettingObject();
        collectionID = cs.getId();

        List<CategorySetting> css = cs.getCategorySetting();
        CategorySetting categorySetting = null;

        // Takes the first setting whose id matches args[1] with case ignored.
        for (int i = 0; i < css.size(); i++)
        {
            if (css.get(i).getId().equalsIgnoreCase(categoryFieldID))
            {
                categorySetting = css.get(i);
                break;
            }
        }

        // Field holding the expected categories, separate from the index fields that make up the
        // query input.
        String categoryField = categorySetting.getCategoryField();
        List<IndexField> categorizeFields = categorySetting.getIndexField();
        String[] categorizeField = new String[categorizeFields.size()];

        for (int i = 0; i < categorizeField.length; i++)
        {
            categorizeField[i] = categorizeFields.get(i).getId();
        }

        DocumentSchema schema = new DocumentSchema(cs);
        FieldSetting categoryFieldIDSetting = schema.get(categoryField);
        int categoryFieldIDIndex = schema.indexOf(categoryField);

        FieldSetting[] categorizeFieldSetting = new FieldSetting[categorizeField.length];
        int[] categorizeFieldIndex = new int[categorizeField.length];

        for (int i = 0; i < categorizeField.length; i++)
        {
            categorizeFieldSetting[i] = schema.get(categorizeField[i]);
            categorizeFieldIndex[i] = schema.indexOf(categorizeField[i]);
        }

        FileInputStream fis = new FileInputStream(f);
        String extension = FileUtil.getUpperExtension(f);

        // The charset name comes from FileUtil.getUpperExtension on the data file, as in the
        // tester.
        Reader r = new InputStreamReader(fis, extension);
        DocumentReader reader = new DocumentReader(f.getAbsolutePath(), schema, r);
        Document d = reader.readDocument();

        int searchCount = 0;
        int docCount = 0;

        int matchResults = 0;
        int zeroResultCnt = 0;

        // FileReader decodes with the platform default charset, whatever encoding the tester used
        // to write the file.
        BufferedReader resultReader = new BufferedReader(new FileReader(resultFile));

        while (d != null)
        {
            String input = null;
            StringBuffer buf = new StringBuffer();

            for (int i = 0; i < categorizeField.length; i++)
            {
                String field = d.getString(categorizeFieldSetting[i], categorizeFieldIndex[i]);
                buf.append(field).append('\n');
            }

            input = buf.toString().trim();

            String[] category;
            int catCount = 0;
            // A document counts below only when it has at least one non-empty category value.
            category = new String[] { d.getString(categoryFieldIDSetting, categoryFieldIDIndex).trim() };

            // A multi-valued field is read as char arrays, one per value; catCount counts only
            // values that are non-empty after trimming, while the array keeps all of them.
            if (categoryFieldIDSetting.isMultiple())
            {
                char[][] catFields = d.getMultiChar(categoryFieldIDSetting, categoryFieldIDIndex);

                category = new String[catFields.length];

                for (int ci = 0; ci < catFields.length; ci++)
                {
                    category[ci] = new String(catFields[ci]).trim();
                    if (category[ci].length() > 0) catCount++;
                }
            }
            else if (category[0].length() > 0)
            {
                catCount = 1;
            }

            // A result line is consumed for every document, counted or not, so the result file's
            // lines must line up with the documents in order.
            String resultLine = resultReader.readLine().trim();
            String[] tresults = resultLine.split("\t");

            // Keeps every tab field after the document id; after trim, "D1\tA\tB" gives {"A", "B"},
            // and the line of an empty result gives no fields.
            String[] results = new String[tresults.length - 1];

            System.arraycopy(tresults, 1, results, 0, results.length);

            // Documents with no non-empty category value are left out of every count.
            if (catCount > 0)
            {
                if (results == null)
                {
                    System.exit(-1);
                }

                searchCount++;

                // At the 50,000th counted document it prints progress and stops reading before
                // tallying that document, so at most 49,999 documents are counted.
                if (searchCount % 50000 == 0)
                {
                    System.out.println("searchCount = " + searchCount);
                    break;
                }

                // zeroResultCnt counts documents that got no categories back.
                if (results.length == 0)
                {
                    zeroResultCnt++;
                }

                // found makes matchResults count a document once, even when several of its true
                // categories were returned.
                boolean found = false;

                // For each true category, real counts its documents, zero counts those with
                // nothing returned, and searched counts returned entries equal to it with case
                // ignored; true {A, B} with returned {b, C} adds real 1 to A and B, searched 1 to
                // B, and 1 to matchResults.
                for (int ci = 0; ci < category.length; ci++)
                {
                    RealResult res = real.get(category[ci]);

                    if (res == null)
                    {
                        res = new RealResult();
                        res.real = 1;
                        res.searched = 0;
                        real.put(category[ci], res);
                    } else
                        res.real++;

                    if (results.length == 0)
                    {
                        res.zero++;
                    }

                    for (int i = 0; i < results.length; i++)
                    {
                        if (category[ci].equalsIgnoreCase(results[i]))
                        {
                            res.searched++;

                            if (!found)
                            {
                                matchResults++;
                                found = true;
                            }
                        }
                    }
                }

                // Every returned category gets returned incremented, with a new entry if it was
                // never a true category, so such rows show real 0.
                for (int i = 0; i < results.length; i++)
                {
                    RealResult res = real.get(results[i]);

                    if (res == null)
                    {
                        res = new RealResult();
                        real.put(results[i], res);
                    }

                    res.returned++;
                }

                // docCount counts only documents with a category value and is the first number of
                // the SUM row.
                docCount++;
            }

            d = reader.readDocument();
        }

        System.out.println("DOCS : " + docCount);
        reader.close();

        // Keys and counters are copied into parallel lists; row order is the HashMap's iteration
        // order, which is not sorted.
        Iterator<String> iter = real.keySet().iterator();
        List<String> cats = new ArrayList<String>();
        List<RealResult> ress = new ArrayList<RealResult>();

        while (iter.hasNext())
        {
            String cat = iter.next();
            cats.add(cat);
            ress.add(real.get(cat));
        }

        // Row columns are category, real, searched, zero and returned.
        for (int i = 0; i < cats.size(); i++)
        {
            System.out.print(cats.get(i) + "\t");
            System.out.print(ress.get(i).real + "\t");
            System.out.print(ress.get(i).searched + "\t");
            System.out.print(ress.get(i).zero + "\t");
            System.out.print(ress.get(i).returned + "\n");
        }

        // SUM row: counted documents, documents with at least one correct category, and documents
        // with no returned category.
        System.out.println("SUM\t" + docCount + "\t" + matchResults + "\t" + zeroResultCnt);

        resultReader.close();
    }

}
