/*
 * Command-line entry point; constructing CreateTable drops and recreates the table.
 */
package m2.extension.category.dic.recommend;

public class ExtSchemaExport{

	public static void main(String[] args) throws Exception {
		
		new CreateTable();	
		
	}

}
