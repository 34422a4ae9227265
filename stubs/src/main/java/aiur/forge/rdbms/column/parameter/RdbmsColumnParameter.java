/*
 * Stand-in for the host's aiur.forge.rdbms.column.parameter.RdbmsColumnParameter: a value bound to
 * a statement's parameter (1-based index); in a paging query its name is the WHERE condition
 * ("COLUMN" for = ?, "COLUMN LIKE" for LIKE ?).
 */
package aiur.forge.rdbms.column.parameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class RdbmsColumnParameter {
	private final String name;
	private final int index;

	protected RdbmsColumnParameter(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public abstract void bind(PreparedStatement ps, int index) throws SQLException;
}
