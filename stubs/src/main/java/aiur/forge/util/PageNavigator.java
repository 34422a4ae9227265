/*
 * Stand-in for the host's aiur.forge.util.PageNavigator: a page of a list, as its first row number
 * (0-based).
 */
package aiur.forge.util;

public class PageNavigator {
	private final int page;
	private final int rowsPerPage;

	public PageNavigator(int page, int rowsPerPage) {
		this.page = page;
		this.rowsPerPage = rowsPerPage;
	}

	public int getStartRowNumber() {
		return (page - 1) * rowsPerPage;
	}
}
