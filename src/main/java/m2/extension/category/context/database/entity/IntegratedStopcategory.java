package m2.extension.category.context.database.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Stop-category entry for a keyword across every collection.
 */
public class IntegratedStopcategory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String keyword;
	private Date created;
	private Date updated;

	public IntegratedStopcategory(String keyword, Date created, Date updated) {
		this.keyword = keyword;
		this.created = created;
		this.updated = updated;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}
}
