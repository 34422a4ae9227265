/*
 * Loads a tab-separated category file into a static code-to-Category map on first use, then
 * answers lookups by code or by Korean label. Both getCategory and getCategoryCode call insert
 * while the inserted flag is false, so the file is read lazily and, after a successful load, only
 * once. An IOException is printed and leaves the flag false, so the next call tries again. main
 * prints a few sample lookups and then the map size.
 */
package m2.extension.category.module;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CategoryMapper {

    /**
     * Keyed by category code, shared by all callers and filled only by insert.
     */
    static HashMap<String, Category> map = new HashMap<String, Category>();

    static boolean inserted = false;

    /**
     * Returned instead of null for an unknown code, so callers can always read en and ko.
     */
    final static Category empty = new Category("unknown", "unknown");

    public static final Category getCategory(String code) {
        if (!inserted) {
            try {
                insert();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Category c = map.get(code);

        return c == null ? empty : c;
    }

    /**
     * Scans every entry and returns the first code whose Korean label equals the name, ignoring
     * case; for a merged label such as "a | b" only the whole joined string matches. With no match
     * it returns the string "unknown" from the fallback category rather than null.
     */
    public static final String getCategoryCode(String categoryName) {
        if (!inserted) {
            try {
                insert();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
            String code = iter.next();
            Category c = map.get(code);
            if (c.ko.equalsIgnoreCase(categoryName)) {
                return code;
            }
        }

        return empty.ko;
    }

    private final static void insert() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("F:\\DQSOLUTION\\categorizer\\resources\\korean\\data\\chosun_category.txt"));
        BufferedWriter writer = new BufferedWriter(new FileWriter("F:\\DQSOLUTION\\categorizer\\resources\\korean\\data\\chosun_category_ko.txt"));
        String line = reader.readLine();
        int i = 0;
        while (line != null) {
            // Each line needs three tab-separated tokens (code, English and Korean), or nextToken
            // throws NoSuchElementException. A repeated code appends to the existing labels: lines
            // with tokens A, x, X and then A, y, Y give en "x | y" and ko "X | Y".
            StringTokenizer tkn = new StringTokenizer(line, "\t");
            String code = tkn.nextToken();
            String en = tkn.nextToken();
            String ko = tkn.nextToken();
            // Every Korean label is also copied, one per line, to the output file.
            writer.write(ko + "\n");
            Category c = map.get(code);
            if (c != null) {
                c.en += " | " + en;
                c.ko += " | " + ko;
                map.put(code, c);
            } else
                map.put(code, new Category(en, ko));
            line = reader.readLine();
            i++;
        }
        System.out.println(i);
        reader.close();
        writer.close();
        inserted = true;
    }

    public static void main(String args[]) {
        String categories[] = new String[] { "10013000", "04015000", "04011000", "06006000", "04001000" };
        for (String category : categories) {
            Category c = getCategory(category);
            System.out.print(c.en + "/");
            System.out.println(c.ko);
        }

        System.out.println(map.size());
    }
}
