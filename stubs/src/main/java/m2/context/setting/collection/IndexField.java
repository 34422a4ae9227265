/*
 * Stand-in for the host's collection setting class IndexField (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class IndexField {
	protected String id;

	public IndexField() {
	}

	public IndexField(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
