/*
 * Holds a category-list response as two parallel string arrays, categories in slot 0 and the
 * matching PR values in slot 1. Both are built from char arrays and read back as String arrays.
 */
package m2.extension.category.msg.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.StringT;

public class CategoryListResT extends Message {

	public CategoryListResT() {
	}

	public CategoryListResT(char[][] categories, char[][] prs) {
		super(2);
		
		if(categories.length != prs.length)
			System.out.println("Not match!");
		
		StringT[] categoriesT = new StringT[categories.length];
		StringT[] prsT = new StringT[prs.length];
		
		// Fills both arrays at the same index in one pass over the categories count, so entry i of
		// each array lines up.
		for(int i =0;i<categories.length;i++){
			categoriesT[i] = new StringT(new String(categories[i]));
			prsT[i] = new StringT(new String(prs[i]));
		}
		
		setArray(0, categoriesT);
		setArray(1, prsT);
	}
	
	public String getCollectionID() {
		return getString(0);
	}
	

	public String[] getCategories() {	
		Transmitable[] categoriesT = getArray(0);
		
		return StringT.convert(categoriesT);
	}
	
	/**
	 * Converts slot 1 with StringT.convert, giving the PRs in the order the constructor set them.
	 */
	public String[] getPRs() {
		Transmitable[] prsT = getArray(1);
		
		return StringT.convert(prsT);
	}
	
	@Override
	public Transmitable getInstance() {
		return new CategoryListResT();
	}

}
