/*
 * Stand-in for the host's m2.context.setting.manager.SingleCollectionSettingManager: reads one
 * collection setting file (dir/file) with JAXB.
 */
package m2.context.setting.manager;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import m2.context.common.ContextException;
import m2.context.setting.collection.CollectionSetting;

public class SingleCollectionSettingManager {
	private final File file;
	private CollectionSetting setting;

	public SingleCollectionSettingManager(String dir, String file) throws ContextException {
		this.file = new File(dir, file);
		try {
			setting = (CollectionSetting) JAXBContext.newInstance(CollectionSetting.class).createUnmarshaller()
					.unmarshal(this.file);
		} catch (JAXBException e) {
			throw new ContextException("SingleCollectionSettingManager", "[ERROR] read collection setting",
					"Cannot read " + this.file, e);
		}
	}

	public Object getSettingObject() {
		return setting;
	}
}
