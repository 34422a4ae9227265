/*
 * Loads three category lists once, from fixed text files, and answers exact-match membership
 * checks for the large, medium and small levels used by the converter's subject filters.
 */
package m2.extension.category.chosun;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class ChosunValidCategory {
    private HashSet<String> lcat = new HashSet<String>();
    private HashSet<String> mcat = new HashSet<String>();
    private HashSet<String> scat = new HashSet<String>();
    private static ChosunValidCategory instance;
    
    /**
     * Builds the single shared instance lazily; synchronized, so concurrent first calls load the
     * files only once. If loading throws, instance stays null and the next call tries again.
     */
    public static synchronized ChosunValidCategory getInstance() throws IOException {
        if(instance == null) {
            instance = new ChosunValidCategory();
        }
        return instance;
    }
    
    private ChosunValidCategory() throws IOException {
        readCat(lcat, "E:\\Development\\Categorizer\\chosun\\category\\lcat.txt"); //$NON-NLS-1$
        readCat(mcat, "E:\\Development\\Categorizer\\chosun\\category\\mcat.txt"); //$NON-NLS-1$
        readCat(scat, "E:\\Development\\Categorizer\\chosun\\category\\scat.txt"); //$NON-NLS-1$
    }
    
    /**
     * Adds each line of file, trimmed, to set, so a blank line adds "". FileReader decodes with
     * the platform default charset.
     */
    private void readCat(HashSet<String> set, String file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = reader.readLine();
        
        while(line != null) {
            line = line.trim();
            set.add(line);
            line = reader.readLine();
        }
        reader.close();
    }
    
    /**
     * Exact, case-sensitive match against the loaded large-category names; mcat and scat do the
     * same for their own lists.
     */
    public boolean lcat(String cat) {
        return lcat.contains(cat);
    }
    
    public boolean mcat(String cat) {
        return mcat.contains(cat);
    }
    
    public boolean scat(String cat) {
        return scat.contains(cat);
    }
}
