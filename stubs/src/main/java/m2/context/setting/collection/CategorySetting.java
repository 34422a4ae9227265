/*
 * Stand-in for the host's collection setting class CategorySetting (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

public class CategorySetting extends CategorySettingType {

	public CategorySetting() {
	}

	public CategorySetting(String id, String description, String categoryField, int featureSize, String[] indexFieldIds,
			String extractor, String extractorOption, String externalOption, boolean useExtractorSymbolMap,
			boolean useEngMap, boolean useHanjaMap, boolean useSpCharMap, boolean useChinaMap, boolean useJapaneseMap,
			String indexClass, String searchClass) {
		this.id = id;
		this.description = description;
		this.categoryField = categoryField;
		this.featureSize = featureSize;
		for (String field : indexFieldIds)
			indexField.add(new IndexField(field));
		this.extractor = extractor;
		this.extractorOption = extractorOption == null ? "" : extractorOption;
		this.externalOption = externalOption;
		this.useExtractorSymbolMap = useExtractorSymbolMap;
		this.useEngMap = useEngMap;
		this.useHanjaMap = useHanjaMap;
		this.useSpCharMap = useSpCharMap;
		this.useChinaMap = useChinaMap;
		this.useJapaneseMap = useJapaneseMap;
		if (indexClass != null || searchClass != null)
			this.userExtractor = new UserExtractor(indexClass, searchClass);
	}
}
