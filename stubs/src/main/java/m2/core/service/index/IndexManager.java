/*
 * Stand-in for the host's m2.core.service.index.IndexManager: a collection's indexes. It creates the
 * extension's category index manager by class name, verifies the extension and opens the index in
 * the given folder (creating it when no category index is there yet).
 */
package m2.core.service.index;

import java.io.File;

import aiur.nexus.common.NxException;
import m2.context.setting.collection.CategorySettingType;
import m2.context.setting.collection.CollectionSetting;
import m2.core.index.ExtensionIndexManager;

public class IndexManager {
	public static final String CATEGORY_MANAGER = "m2.extension.category.CategoryIndexManager";
	private final ExtensionIndexManager categoryManager;

	public IndexManager(CollectionSetting setting, String serverName, String indexDir) throws NxException {
		new File(indexDir).mkdirs();
		try {
			categoryManager = (ExtensionIndexManager) Class.forName(CATEGORY_MANAGER)
					.getConstructor(CollectionSetting.class, String.class, String.class, boolean.class)
					.newInstance(setting, serverName, indexDir, false);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof NxException ? (NxException) e.getCause()
					: new NxException("IndexManager", "[ERROR] create category manager", e.getCause().toString(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new NxException("IndexManager", "[ERROR] create category manager", CATEGORY_MANAGER, e);
		}
		categoryManager.verifyExtension();
		boolean exists = false;
		for (Object o : setting.getCategorySetting())
			exists |= new File(indexDir, "category." + ((CategorySettingType) o).getId() + ".info").exists();
		categoryManager.open(!exists);
	}

	public ExtensionIndexManager getCategoryManager() {
		return categoryManager;
	}

	public void close() throws NxException {
		categoryManager.close();
	}
}
