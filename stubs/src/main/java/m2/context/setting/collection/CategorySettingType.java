/*
 * Stand-in for the host's collection setting class CategorySettingType (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CategorySettingType {
	protected String id;
	protected String description;
	protected int featureSize;
	protected String categoryField;
	protected List<IndexField> indexField = new ArrayList<IndexField>();
	protected List<DiscardCategory> discardCategory = new ArrayList<DiscardCategory>();
	protected String extractor;
	protected String extractorOption = "";
	protected String externalOption;
	protected UserExtractor userExtractor;
	protected boolean useExtractorSymbolMap;
	protected boolean useEngMap;
	protected boolean useHanjaMap;
	protected boolean useSpCharMap;
	protected boolean useChinaMap;
	protected boolean useJapaneseMap;

	public String getId() {
		return id;
	}

	public int getFeatureSize() {
		return featureSize;
	}

	public String getCategoryField() {
		return categoryField;
	}

	public List<IndexField> getIndexField() {
		return indexField;
	}

	public List<DiscardCategory> getDiscardCategory() {
		return discardCategory;
	}

	public String getExtractor() {
		return extractor;
	}

	public String getExtractorOption() {
		return extractorOption;
	}

	public String getExternalOption() {
		return externalOption;
	}

	public UserExtractor getUserExtractor() {
		return userExtractor;
	}

	public boolean isUseExtractorSymbolMap() {
		return useExtractorSymbolMap;
	}

	public boolean isUseEngMap() {
		return useEngMap;
	}

	public boolean isUseHanjaMap() {
		return useHanjaMap;
	}

	public boolean isUseSpCharMap() {
		return useSpCharMap;
	}

	public boolean isUseChinaMap() {
		return useChinaMap;
	}

	public boolean isUseJapaneseMap() {
		return useJapaneseMap;
	}
}
