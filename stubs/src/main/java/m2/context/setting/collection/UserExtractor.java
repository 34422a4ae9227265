/*
 * Stand-in for the host's collection setting class UserExtractor (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** A user extractor: the classes that extract terms when indexing and when searching. */
@XmlAccessorType(XmlAccessType.FIELD)
public class UserExtractor {
	protected String indexClass;
	protected String searchClass;

	public UserExtractor() {
	}

	public UserExtractor(String indexClass, String searchClass) {
		this.indexClass = indexClass;
		this.searchClass = searchClass;
	}

	public String getIndexClass() {
		return indexClass;
	}

	public String getSearchClass() {
		return searchClass;
	}
}
