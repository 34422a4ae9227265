/*
 * Entry point that rebuilds the stop-category tables by constructing CreateTable.
 */
package m2.extension.category.dic.stopcategory;

public class ExtSchemaExport {
	public static void main(String[] args) throws Exception {
		new CreateTable();
	}
}
