/*
 * Stand-in for the host's aiur.forge.rdbms.ConnectionFactory: JDBC connections by the server's
 * database settings.
 */
package aiur.forge.rdbms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionFactory {

	public static Connection getConnection() throws SQLException {
		RdbmsProperties p = RdbmsPropertiesFactory.load();
		try {
			Class.forName(p.getDriverClass());
		} catch (ClassNotFoundException | NullPointerException e) {
			throw new SQLException("No JDBC driver " + p.getDriverClass(), e);
		}
		return DriverManager.getConnection(p.getUrl(), p.getUsername(), p.getPassword());
	}

	/** Closes the connection unless it is null or closed already. */
	public static void release(Connection conn) {
		try {
			if (conn != null && !conn.isClosed())
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
