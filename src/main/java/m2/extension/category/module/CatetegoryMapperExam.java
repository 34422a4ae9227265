/*
 * Sketches the same lazy code-to-Category lookup as CategoryMapper: getCategory runs insert while
 * the static flag is false, and it returns an "undefined" category when a code is absent from the
 * map.
 */
package m2.extension.category.module;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CatetegoryMapperExam {
    
    static boolean insert = false;
    /**
     * Per-instance fallback, unlike the static map and flag that every instance shares.
     */
    final Category empty = new Category("undefined", "undefined");
    static HashMap<String, Category> map = new HashMap<String, Category>();
    
    public Category getCategory(String code) throws IOException {
        if(!insert) {
            insert();
        }
        Category category = map.get(code);
        return category == null ? empty : category;
    }
    
    /**
     * Reads tab-separated lines, skips the first two tokens and writes the third on its own line;
     * each line needs at least three tokens or nextToken throws.
     */
    private void insert() throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(""));
        BufferedWriter bw = new BufferedWriter(new FileWriter(""));
        String line = br.readLine();
        while(line != null) {
            StringTokenizer tkn = new StringTokenizer(line, "\t");
            tkn.nextToken();
            tkn.nextToken();
            String ko = tkn.nextToken();
            bw.write(ko + "\n");
            line = br.readLine();
        }
    }
}
