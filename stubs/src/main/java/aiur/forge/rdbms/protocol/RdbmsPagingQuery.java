/*
 * Stand-in for the host's aiur.forge.rdbms.protocol.RdbmsPagingQuery: one page of rows, from row
 * startRow (0-based), of the given columns and tables, filtered by the parameters (their names are
 * the conditions) and ordered.
 */
package aiur.forge.rdbms.protocol;

import aiur.forge.rdbms.column.parameter.RdbmsColumnParameter;

public class RdbmsPagingQuery {
	private final int startRow;
	private final int pageSize;
	private final String[] columns;
	private final String[] tables;
	private final String[] orderBy;
	private final RdbmsColumnParameter[] parameters;

	public RdbmsPagingQuery(String keyColumn, int startRow, int pageSize, String[] columns, String[] tables,
			String[] orderBy, String[] groupBy, RdbmsColumnParameter[] parameters) {
		this.startRow = startRow;
		this.pageSize = pageSize;
		this.columns = columns;
		this.tables = tables;
		this.orderBy = orderBy;
		this.parameters = parameters == null ? new RdbmsColumnParameter[0] : parameters;
	}

	/** The page's SQL, ending in LIMIT and OFFSET. */
	public String getSql() {
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns))
				.append(" FROM ").append(String.join(", ", tables));
		for (int i = 0; i < parameters.length; i++) {
			String name = parameters[i].getName().trim();
			sql.append(i == 0 ? " WHERE " : " AND ").append(name).append(name.contains(" ") ? " ?" : " = ?");
		}
		if (orderBy != null && orderBy.length > 0)
			sql.append(" ORDER BY ").append(String.join(", ", orderBy));
		return sql.append(" LIMIT ").append(pageSize).append(" OFFSET ").append(startRow).toString();
	}

	public RdbmsColumnParameter[] getParameters() {
		return parameters;
	}
}
