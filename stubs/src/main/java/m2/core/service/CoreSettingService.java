/*
 * Stand-in for the host's m2.core.service.CoreSettingService: the server's collection settings and
 * the folder they are kept in (<server dir>/setting/<collection>/collectionSetting.xml), and the
 * DB watcher settings (the server's database as the data source, one watcher for a collection that
 * uses it).
 */
package m2.core.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import aiur.forge.rdbms.RdbmsPropertiesFactory;
import m2.context.setting.affilter.DbWatcherFilterSetting;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.datasource.DataSourceSetting;
import m2.context.setting.dbwatcher.DbWatcherSetting;
import m2.context.setting.dbwatcherlist.DbWatcherList;
import m2.context.setting.manager.SingleCollectionSettingManager;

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
			return SingleCollectionSettingManager.fromXml(toXml(s));
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<String> getCollectionList() {
		return new ArrayList<String>(settings.keySet());
	}

	/** The server's data source: its database, by the rdbms properties' url. */
	public List<DataSourceSetting> getDataSourceSettingList() {
		List<DataSourceSetting> list = new ArrayList<DataSourceSetting>();
		String url = RdbmsPropertiesFactory.load().getUrl();
		if (url != null)
			list.add(new DataSourceSetting(url));
		return list;
	}

	public List<DbWatcherFilterSetting> getFilterSettingList() {
		return new ArrayList<DbWatcherFilterSetting>();
	}

	/** One DB watcher for a collection whose setting uses it, none otherwise. */
	public List<DbWatcherSetting> getDbWatcherSettingList(String collection) {
		List<DbWatcherSetting> list = new ArrayList<DbWatcherSetting>();
		CollectionSetting s = settings.get(collection);
		if (s != null && s.isUseDBWatcher())
			list.add(new DbWatcherSetting(collection));
		return list;
	}

	public DbWatcherList getDbWatcherListSetting(String collection) {
		return new DbWatcherList(1);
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
		Marshaller m = SingleCollectionSettingManager.CONTEXT.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		return m;
	}
}
