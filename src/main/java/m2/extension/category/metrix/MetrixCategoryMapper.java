/*
 * Maps eight-character category codes to Category objects, loading a tab-separated code and name
 * file into a static map on the first lookup.
 */
package m2.extension.category.metrix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import m2.extension.category.module.Category;

public class MetrixCategoryMapper {
	static HashMap map = new HashMap();
	static boolean inserted = false;
	final static Category empty = new Category("unknown","unknown");
	
	/**
	 * Codes whose eighth character is above zero fall back to their seven-character prefix plus
	 * "0", so "02000013" is looked up as "02000010"; misses return the shared empty category. The
	 * code needs at least eight characters with a digit at index 7.
	 */
	public final static Category getCategory(String code){
		if(!inserted){
			try {
				// If loading throws, inserted stays false and the next call tries again.
				insert();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Category c = null;
		if(Integer.valueOf(code.substring(7,8)).intValue() > 0){
			c = (Category)map.get(code.substring(0,7) + "0");
		}
		else{	
			c = (Category)map.get(code);
		}
		
		if(c == null){
			return empty;
		}
		return c;
	}
	
	private final static void insert() throws IOException{
		BufferedReader reader = new BufferedReader(new FileReader("/home/user/categorizer/webManager/category/metrix_category.txt"));
		
		String line = reader.readLine();
		
		
		while(line != null){
			StringTokenizer tkn = new StringTokenizer(line,"\t");
			String code = tkn.nextToken();
			String ko = tkn.nextToken();
			// Only the first two tokens of a line are used; a repeated code keeps the last line's
			// name.
			map.put(code, new Category("",ko));
			line = reader.readLine();
		}
		
		reader.close();
		inserted = true;
	}
	
	public static void main(String[] args) {
		Category c = MetrixCategoryMapper.getCategory("02000000");
		System.out.println(c.ko);
		
		System.out.println(map.size());
		
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()){
			String code = (String)iter.next();
			Category cat = (Category)map.get(code);
			System.out.println(code + "\t" + cat.ko);
		}
	}
}
