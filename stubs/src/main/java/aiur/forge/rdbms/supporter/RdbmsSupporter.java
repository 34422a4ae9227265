/*
 * Stand-in for the host's aiur.forge.rdbms.supporter.RdbmsSupporter: runs queries over JDBC. Its
 * name (toString) is the database's dialect, the product name in lower case ("postgresql").
 * Every fetched value is given as text.
 */
package aiur.forge.rdbms.supporter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import aiur.forge.rdbms.column.fetch.RdbmsColumnValue;
import aiur.forge.rdbms.column.parameter.RdbmsColumnParameter;
import aiur.forge.rdbms.protocol.RdbmsGeneralQuery;
import aiur.forge.rdbms.protocol.RdbmsPagingQuery;

public class RdbmsSupporter {
	private final String dialect;

	private RdbmsSupporter(String dialect) {
		this.dialect = dialect;
	}

	public static RdbmsSupporter createRdbmsSupporter(Connection conn) throws SQLException {
		return new RdbmsSupporter(conn.getMetaData().getDatabaseProductName().toLowerCase().replace(" ", ""));
	}

	public String toString() {
		return dialect;
	}

	private static PreparedStatement prepare(Connection conn, String sql, RdbmsColumnParameter[] parameters, boolean byPosition)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++)
			parameters[i].bind(ps, byPosition ? i + 1 : parameters[i].getIndex());
		return ps;
	}

	public int executeUpdate(Connection conn, RdbmsGeneralQuery query) throws SQLException {
		try (PreparedStatement ps = prepare(conn, query.getSql(), query.getParameters(), false)) {
			return ps.executeUpdate();
		}
	}

	public int executeUpdate(Connection conn, String sql) throws SQLException {
		try (Statement st = conn.createStatement()) {
			return st.executeUpdate(sql);
		}
	}

	private static List<RdbmsColumnValue[]> rows(PreparedStatement ps) throws SQLException {
		List<RdbmsColumnValue[]> rows = new ArrayList<RdbmsColumnValue[]>();
		try (ResultSet rs = ps.executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				RdbmsColumnValue[] row = new RdbmsColumnValue[n];
				for (int i = 0; i < n; i++)
					row[i] = new RdbmsColumnValue(rs.getString(i + 1));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row, or an array of one null when there is none. */
	public RdbmsColumnValue[] fetchItem(Connection conn, RdbmsGeneralQuery query) throws SQLException {
		try (PreparedStatement ps = prepare(conn, query.getSql(), query.getParameters(), false)) {
			List<RdbmsColumnValue[]> rows = rows(ps);
			return rows.isEmpty() ? new RdbmsColumnValue[1] : rows.get(0);
		}
	}

	/** Every row, each an array of RdbmsColumnValue. */
	@SuppressWarnings("rawtypes")
	public List fetchItems(Connection conn, RdbmsGeneralQuery query) throws SQLException {
		try (PreparedStatement ps = prepare(conn, query.getSql(), query.getParameters(), false)) {
			return rows(ps);
		}
	}

	@SuppressWarnings("rawtypes")
	public List fetchCriteria(Connection conn, RdbmsPagingQuery query) throws SQLException {
		try (PreparedStatement ps = prepare(conn, query.getSql(), query.getParameters(), true)) {
			return rows(ps);
		}
	}

	/** The first column of every row, as text. */
	@SuppressWarnings("rawtypes")
	public List fetchKeywordList(Connection conn, RdbmsGeneralQuery query) throws SQLException {
		List<String> keywords = new ArrayList<String>();
		for (Object row : fetchItems(conn, query))
			keywords.add(((RdbmsColumnValue[]) row)[0].toString());
		return keywords;
	}
}
