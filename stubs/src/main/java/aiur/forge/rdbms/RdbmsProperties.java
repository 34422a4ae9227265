/*
 * Stand-in for the host's aiur.forge.rdbms.RdbmsProperties: the database settings of the server
 * (JDBC driver, url, user, password and table prefix).
 */
package aiur.forge.rdbms;

import java.util.Properties;

public class RdbmsProperties {
	private final Properties p;

	RdbmsProperties(Properties p) {
		this.p = p;
	}

	public String getDriverClass() {
		return p.getProperty("mariner2.jdbc.driver.class");
	}

	public String getUrl() {
		return p.getProperty("mariner2.jdbc.url");
	}

	public String getUsername() {
		return p.getProperty("mariner2.jdbc.username");
	}

	public String getPassword() {
		return p.getProperty("mariner2.jdbc.password");
	}

	public String getPrefix() {
		return p.getProperty("mariner2.table.prefix", "M2");
	}
}
