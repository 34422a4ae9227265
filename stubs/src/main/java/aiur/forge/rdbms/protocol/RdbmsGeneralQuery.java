/*
 * Stand-in for the host's aiur.forge.rdbms.protocol.RdbmsGeneralQuery: SQL with its parameters
 * (or none).
 */
package aiur.forge.rdbms.protocol;

import aiur.forge.rdbms.column.parameter.RdbmsColumnParameter;

public class RdbmsGeneralQuery {
	private final String sql;
	private final RdbmsColumnParameter[] parameters;

	public RdbmsGeneralQuery(String sql, RdbmsColumnParameter[] parameters) {
		this.sql = sql;
		this.parameters = parameters == null ? new RdbmsColumnParameter[0] : parameters;
	}

	public String getSql() {
		return sql;
	}

	public RdbmsColumnParameter[] getParameters() {
		return parameters;
	}
}
