/*
 * Stand-in for the host's collection setting class CollectionSetting (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "collectionSetting")
public class CollectionSetting extends CollectionSettingType {
}
