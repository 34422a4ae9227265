/*
 * Maps category codes to Category objects loaded lazily from a tab-separated text file, one code
 * and name per line, on the first getCategory call. The static map and inserted flag are shared by
 * all callers, and codes with no entry map to one shared unknown Category.
 */
package m2.extension.category.naver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import m2.extension.category.module.Category;

public class NaverCategoryMapper {
	static HashMap map = new HashMap();
	static boolean inserted = false;
	final static Category empty = new Category("unknown","unknown");
	
	public final static Category getCategory(String code) {
		// inserted turns true only after the whole file is read, so a failed load is retried on
		// the next call while lookups use whatever entries were added.
		if(!inserted) {
			try {
				insert();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Category c = (Category)map.get(code);						
		if(c == null) return empty;
		return c;
	}
	
	private final static void insert() throws IOException{
		BufferedReader reader =new BufferedReader(new FileReader("./testdata/categorizer/naver/naver_category.txt"));
		String line = reader.readLine();

		while(line!=null){	
			StringTokenizer tkn = new StringTokenizer(line, "\t");
			String code  = tkn.nextToken();			
			String ko = tkn.nextToken();
			// The first column is the key and the second becomes the Category's second value; a
			// repeated code replaces the earlier entry.
			map.put(code, new Category("",ko));
			line = reader.readLine();
		}			
		reader.close();

		inserted = true;
	}
		
	public static void main(String[] args) {
		Category c = NaverCategoryMapper.getCategory("02000000");
		System.out.println(c.ko);
		
		System.out.println(NaverCategoryMapper.map.size());
		
		Iterator iter = NaverCategoryMapper.map.keySet().iterator();
		while(iter.hasNext()) {
			String code = (String)iter.next();
			Category cat = (Category)NaverCategoryMapper.map.get(code);
			System.out.println(code + "\t" + cat.ko);
		}
	}
}
