/*
 * Stand-in for the host's collection setting class CategorySetting (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

public class CategorySetting extends CategorySettingType {
}
