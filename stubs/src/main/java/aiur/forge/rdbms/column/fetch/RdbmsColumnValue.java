/*
 * Stand-in for the host's aiur.forge.rdbms.column.fetch.RdbmsColumnValue: one fetched column value,
 * given as text.
 */
package aiur.forge.rdbms.column.fetch;

public class RdbmsColumnValue {
	private final String value;

	public RdbmsColumnValue(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
