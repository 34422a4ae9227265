/*
 * Stand-in for the host's collection setting class SchemaSetting (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

public class SchemaSetting extends SchemaSettingType {
}
