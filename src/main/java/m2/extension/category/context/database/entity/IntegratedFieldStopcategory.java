package m2.extension.category.context.database.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Stop-category entry for a keyword of one field across every collection.
 */
public class IntegratedFieldStopcategory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String keyword;
	private Date created;
	private Date updated;
	private String field;

	public IntegratedFieldStopcategory(String keyword, Date created, Date updated, String field) {
		this.keyword = keyword;
		this.created = created;
		this.updated = updated;
		this.field = field;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}
}
