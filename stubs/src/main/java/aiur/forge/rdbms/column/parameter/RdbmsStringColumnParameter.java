/*
 * Stand-in for the host's aiur.forge.rdbms.column.parameter.RdbmsStringColumnParameter: a text value.
 */
package aiur.forge.rdbms.column.parameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RdbmsStringColumnParameter extends RdbmsColumnParameter {
	private final String value;

	public RdbmsStringColumnParameter(String name, int index, String value) {
		super(name, index);
		this.value = value;
	}

	public void bind(PreparedStatement ps, int index) throws SQLException {
		ps.setString(index, value);
	}
}
