/*
 * Stand-in for the host's setting manager of one collection: the collection setting's category
 * settings, listed, added, changed and removed in place.
 */
package m2.context.setting.manager;

import java.util.List;

import m2.context.common.ContextException;
import m2.context.setting.collection.CategorySetting;
import m2.context.setting.collection.CollectionSetting;

public class CollectionSettingManager {
	private final CollectionSetting setting;

	public CollectionSettingManager(CollectionSetting setting) {
		this.setting = setting;
	}

	public CollectionSetting getSetting() {
		return setting;
	}

	@SuppressWarnings("unchecked")
	private List<CategorySetting> list() {
		return setting.getCategorySetting();
	}

	public void clearAllCategorySetting() {
		list().clear();
	}

	public List<CategorySetting> getAllCategorySetting() {
		return list();
	}

	/** The category setting with this id, or null. */
	public CategorySetting getCategorySetting(String id) {
		for (CategorySetting c : list())
			if (c.getId().equals(id))
				return c;
		return null;
	}

	public void removeCategorySetting(String id) {
		list().remove(getCategorySetting(id));
	}

	public void addCategorySetting(String id, String description, String categoryField, int featureSize, String[] schemaIDs,
			String extractor, String extractorOption, String externalOption, boolean useExtractorSymbolMap,
			boolean useEngMap, boolean useHanjaMap, boolean useSpCharMap, boolean useChinaMap, boolean useJapaneseMap,
			String indexClass, String searchClass) throws ContextException {
		if (getCategorySetting(id) != null)
			throw new ContextException("CollectionSettingManager", "[ERROR] add category setting", "Category setting exists : " + id);
		list().add(new CategorySetting(id, description, categoryField, featureSize, schemaIDs, extractor, extractorOption,
				externalOption, useExtractorSymbolMap, useEngMap, useHanjaMap, useSpCharMap, useChinaMap, useJapaneseMap,
				indexClass, searchClass));
	}

	public void modifyCategorySetting(String id, String description, String categoryField, int featureSize, String[] schemaIDs,
			String extractor, String extractorOption, String externalOption, boolean useExtractorSymbolMap,
			boolean useEngMap, boolean useHanjaMap, boolean useSpCharMap, boolean useChinaMap, boolean useJapaneseMap,
			String indexClass, String searchClass) throws ContextException {
		CategorySetting old = getCategorySetting(id);
		if (old == null)
			throw new ContextException("CollectionSettingManager", "[ERROR] modify category setting", "No category setting : " + id);
		list().set(list().indexOf(old), new CategorySetting(id, description, categoryField, featureSize, schemaIDs, extractor,
				extractorOption, externalOption, useExtractorSymbolMap, useEngMap, useHanjaMap, useSpCharMap, useChinaMap,
				useJapaneseMap, indexClass, searchClass));
	}
}
