/*
 * Stand-in for the host's m2.context.common.PageAuthorityDB: registers the extension's pages with
 * the host's admin pages, which are not here; it only says so.
 */
package m2.context.common;

import java.sql.Connection;

public class PageAuthorityDB {

	public void export(Connection conn) {
		System.out.println("Page authorities : the host's admin pages are not part of the stand-in.");
	}
}
