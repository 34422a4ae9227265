/*
 * Stand-in for the host's collection setting class CollectionSettingType (JAXB-bound, read from collectionSetting.xml).
 */
package m2.context.setting.collection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class CollectionSettingType {
	protected String id;
	protected String server;
	protected String baseDirectory;
	protected String bTreePageSize = "8K";
	protected boolean useBackup;
	protected boolean useDBWatcher;
	protected boolean useRebuild;
	protected MirrorSettingType mirrorSetting;
	@XmlElement(type = SchemaSetting.class)
	protected List<SchemaSetting> schemaSetting = new ArrayList<SchemaSetting>();
	@XmlElement(type = CategorySetting.class)
	protected List<CategorySetting> categorySetting = new ArrayList<CategorySetting>();

	public String getId() {
		return id;
	}

	public String getServer() {
		return server;
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	public String getBTreePageSize() {
		return bTreePageSize;
	}

	public boolean isUseBackup() {
		return useBackup;
	}

	public boolean isUseDBWatcher() {
		return useDBWatcher;
	}

	public boolean isUseRebuild() {
		return useRebuild;
	}

	public MirrorSettingType getMirrorSetting() {
		return mirrorSetting;
	}

	/** The schema fields in document order; their elements are SchemaSetting. */
	@SuppressWarnings("rawtypes")
	public List getSchemaSetting() {
		return schemaSetting;
	}

	/** The category settings; their elements are CategorySetting. */
	@SuppressWarnings("rawtypes")
	public List getCategorySetting() {
		return categorySetting;
	}
}
