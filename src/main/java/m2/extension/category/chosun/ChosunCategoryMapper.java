/*
 * Maps category codes to Category objects, loaded on first use from a tab-separated file of code,
 * English name and Korean name. getCategory fills the shared static map lazily and returns one
 * shared unknown Category for codes it lacks. main prints one lookup and then every loaded entry.
 */
package m2.extension.category.chosun;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import m2.extension.category.module.Category;

public class ChosunCategoryMapper {
	static HashMap map = new HashMap();

	static boolean inserted = false;

	static final Category empty = new Category("unknown", "unknown");

	public final static Category getCategory(String code) {
		// If loading throws, the stack trace is printed and inserted stays false, so the next call
		// tries the file again.
		if (!inserted) {
			try {
				insert();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Lookups never return null; unmatched codes get the shared empty Category.
		Category c = (Category) map.get(code);
		if (c == null)
			return empty;
		return c;
	}

	private final static void insert() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(
				"/home/someuser/categorizer/webManager/category/chosun_category.txt"));
		String line = reader.readLine();
		StringTokenizer tkn;
		String en, ko, code;
		while (line != null) {
			tkn = new StringTokenizer(line, "\t");
			code = tkn.nextToken();
			en = tkn.nextToken();
			ko = tkn.nextToken();
			// For a duplicate code, the code is printed and the later line's Category replaces the
			// earlier one.
			if (map.put(code, new Category(en, ko)) != null)
				System.out.println(code);
			line = reader.readLine();
		}
		reader.close();

		inserted = true;
	}

	public static void main(String args[]) {
		Category c = getCategory("15077000");
		System.out.println(c.en);
		System.out.println(c.ko);
		System.out.println(map.size());

		String code;
		Category cat;
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			code = (String) iter.next();
			cat = (Category) map.get(code);
			System.out.println(code + "\t" + cat.en + "\t" + cat.ko);
		}
	}
}
