/*
 * Stand-in for the host's aiur.forge.rdbms.column.parameter.RdbmsIntColumnParameter: an int value.
 */
package aiur.forge.rdbms.column.parameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RdbmsIntColumnParameter extends RdbmsColumnParameter {
	private final int value;

	public RdbmsIntColumnParameter(String name, int index, int value) {
		super(name, index);
		this.value = value;
	}

	public void bind(PreparedStatement ps, int index) throws SQLException {
		ps.setInt(index, value);
	}
}
