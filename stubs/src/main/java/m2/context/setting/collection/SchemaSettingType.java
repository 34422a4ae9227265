/*
 * Stand-in for the host's collection setting class SchemaSettingType (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class SchemaSettingType {
	protected String id;
	protected boolean idField;
	protected boolean multiple;

	public String getId() {
		return id;
	}

	public boolean isIdField() {
		return idField;
	}

	public boolean isMultiple() {
		return multiple;
	}
}
