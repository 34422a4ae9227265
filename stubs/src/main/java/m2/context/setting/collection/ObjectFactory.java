/*
 * Stand-in for the host's collection setting class ObjectFactory (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public CollectionSetting createCollectionSetting() {
		return new CollectionSetting();
	}

	public SchemaSetting createSchemaSetting() {
		return new SchemaSetting();
	}

	public CategorySetting createCategorySetting() {
		return new CategorySetting();
	}

	public IndexField createIndexField() {
		return new IndexField();
	}

	public DiscardCategory createDiscardCategory() {
		return new DiscardCategory();
	}

	public MirrorSettingType createMirrorSettingType() {
		return new MirrorSettingType();
	}

	public Mirror createMirror() {
		return new Mirror();
	}

	public UserExtractor createUserExtractor() {
		return new UserExtractor();
	}
}
