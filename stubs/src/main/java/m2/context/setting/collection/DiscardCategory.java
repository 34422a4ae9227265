/*
 * Stand-in for the host's collection setting class DiscardCategory (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DiscardCategory {
	protected String name;

	public String getName() {
		return name;
	}
}
