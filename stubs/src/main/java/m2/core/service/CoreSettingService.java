/*
 * Stand-in for the host's m2.core.service.CoreSettingService: the server's collection settings and
 * the folder they are kept in (<server dir>/setting/<collection>/collectionSetting.xml).
 */
package m2.core.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import m2.context.setting.collection.CollectionSetting;

public class CoreSettingService {
	private static final CoreSettingService instance = new CoreSettingService();
	private final Map<String, File> files = new ConcurrentHashMap<String, File>();
	private final Map<String, CollectionSetting> settings = new ConcurrentHashMap<String, CollectionSetting>();

	public static CoreSettingService getInstance() {
		return instance;
	}

	public void putCollectionSetting(CollectionSetting setting, File file) {
		settings.put(setting.getId(), setting);
		files.put(setting.getId(), file);
	}

	/** A copy of the collection's setting, or null for an unknown collection. */
	public CollectionSetting getCollectionSetting(String collection) {
		CollectionSetting s = settings.get(collection);
		if (s == null)
			return null;
		try {
			return (CollectionSetting) JAXBContext.newInstance(CollectionSetting.class).createUnmarshaller()
					.unmarshal(new java.io.StringReader(toXml(s)));
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<String> getCollectionList() {
		return new ArrayList<String>(settings.keySet());
	}

	/** Replaces a collection's setting and writes it to its file, keeping the base directory. */
	public void modifyCollectionSetting(CollectionSetting setting) throws JAXBException {
		File file = files.get(setting.getId());
		setting.setBaseDirectory(settings.get(setting.getId()).getBaseDirectory());
		settings.put(setting.getId(), setting);
		CollectionSetting stored = getCollectionSetting(setting.getId());
		stored.setBaseDirectory(file.getParentFile().getParentFile().getParentFile().toPath()
				.relativize(new File(setting.getBaseDirectory()).toPath()).toString());
		marshaller().marshal(stored, file);
	}

	public static String toXml(CollectionSetting s) throws JAXBException {
		java.io.StringWriter w = new java.io.StringWriter();
		marshaller().marshal(s, w);
		return w.toString();
	}

	private static Marshaller marshaller() throws JAXBException {
		Marshaller m = JAXBContext.newInstance(CollectionSetting.class).createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		return m;
	}
}
