/*
 * Applies a categorizer SQL script to the configured database, then registers page authority
 * entries, using one connection throughout. The script file is picked by the supporter's string
 * form and read line by line until a semicolon closes a statement. Each statement gets the
 * configured table prefix, is printed and executed. The connection is then passed to
 * PageAuthorityDB.export and released in the finally block.
 */
package m2.extension.category.context.common;

import aiur.forge.rdbms.ConnectionFactory;
import aiur.forge.rdbms.RdbmsProperties;
import aiur.forge.rdbms.RdbmsPropertiesFactory;
import aiur.forge.rdbms.supporter.RdbmsSupporter;
import aiur.forge.util.M2SEnv;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;

import m2.context.common.PageAuthorityDB;

public class SchemaExporterCat {

	public static void main(String[] args) {
	
		Connection conn = null;
		
		try {
			// The loaded properties supply the table prefix that is written into every statement
			// below.
			RdbmsProperties rdbmsProperties = RdbmsPropertiesFactory.load(M2SEnv.getHome() + "/rdbms", "mariner2.rdbms.properties");

			conn = ConnectionFactory.getConnection();
			
			RdbmsSupporter supporter =  RdbmsSupporter.createRdbmsSupporter(conn);
			
			System.out.println(supporter.getClass().getName() + " : Create RDBMS tables.\n");

			String script_url = M2SEnv.getHome() + "/rdbms/" + supporter.toString() + ".schema.export.categorizer.sql";
			BufferedReader br = new BufferedReader(new FileReader(script_url));
			String line = br.readLine();
			StringBuffer script = new StringBuffer();
			while (line != null) {
				script.append(line + "\n");
				// Any text after the semicolon on the same line is lost when the buffer is cleared
				// below.
				int command_end = script.indexOf(";");
				if (command_end > -1) {
					String sql = script.toString();

					// Replace the "M2" table prefix with the configured one
					int prefix_index = sql.indexOf("M2");
					String header = sql.substring(0, prefix_index);
					
					// Only the first "M2" is replaced, and the footer stops before the semicolon;
					// e.g. "CREATE TABLE M2_CAT (...);" with prefix "X" runs as "CREATE TABLE
					// X_CAT (...)".
					String footer = sql.substring(prefix_index + "M2".length(), command_end);
					
					sql = header + rdbmsProperties.getPrefix() + footer;

					System.out.println(sql);

					int result = -1;
					try {
						result = supporter.executeUpdate(conn,sql);
						
						System.out.println("Return Value=" + result);
					} catch (Exception e) {
						// A failing statement is only printed, and the loop goes on with the next
						// one.
						System.out.println(e.getMessage());
					}

					script.delete(0, script.length());
				}				
				line = br.readLine();
			}
			br.close();
			
			// Prints whatever follows the last semicolon; that text is never executed.
			System.out.println(script.toString());
			
			/* Category page authority 등록 */
			PageAuthorityDB page_authority_db = new PageAuthorityDB();
			
			page_authority_db.export(conn);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionFactory.release(conn);
		}
	
	}

}
