/*
 * Stand-in for the host's m2.context.setting.manager.SingleCollectionSettingManager: reads one
 * collection setting file (dir/file) with JAXB.
 */
package m2.context.setting.manager;

import java.io.File;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import m2.context.common.ContextException;
import m2.context.setting.collection.CollectionSetting;

public class SingleCollectionSettingManager {
	/** The JAXB context of collection settings, shared by every reader and writer of them. */
	public static final JAXBContext CONTEXT = context();
	private final File file;
	private CollectionSetting setting;

	public SingleCollectionSettingManager(String dir, String file) throws ContextException {
		this.file = new File(dir, file);
		try {
			setting = (CollectionSetting) CONTEXT.createUnmarshaller().unmarshal(this.file);
		} catch (JAXBException e) {
			throw new ContextException("SingleCollectionSettingManager", "[ERROR] read collection setting",
					"Cannot read " + this.file, e);
		}
	}

	public Object getSettingObject() {
		return setting;
	}

	private static JAXBContext context() {
		try {
			return JAXBContext.newInstance(CollectionSetting.class);
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A collection setting read from its XML text. */
	public static CollectionSetting fromXml(String xml) throws JAXBException {
		return (CollectionSetting) CONTEXT.createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
