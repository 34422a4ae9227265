/*
 * Stand-in for the host's m2.core.schema.FieldSetting: one field of a collection's documents.
 */
package m2.core.schema;

public class FieldSetting {
	private final String id;
	private final boolean multiple;

	public FieldSetting(String id, boolean multiple) {
		this.id = id;
		this.multiple = multiple;
	}

	public String getId() {
		return id;
	}

	/** Values of a multiple field are tab-separated in the document. */
	public boolean isMultiple() {
		return multiple;
	}
}
