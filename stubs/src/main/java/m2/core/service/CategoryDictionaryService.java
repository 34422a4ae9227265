/*
 * Stand-in for the host's m2.core.service.CategoryDictionaryService: a collection's category
 * dictionaries, kept by the extension's managers (created by class name) on the files under
 * <baseDirectory>/dic that the category index reads at query time.
 */
package m2.core.service;

import java.io.File;

import aiur.nexus.common.NxException;
import m2.context.setting.collection.CollectionSettingType;
import m2.core.service.categoryRecommend.CategoryRecommendDicManager;
import m2.core.service.stopcategory.FieldStopcategoryDicManager;
import m2.core.service.stopcategory.StopcategoryDicManager;

public class CategoryDictionaryService {
	private static final String PACKAGE = "m2.extension.category.service.";
	private final StopcategoryDicManager stopcategory;
	private final FieldStopcategoryDicManager fieldStopcategory;
	private final CategoryRecommendDicManager categoryRecommend;

	public CategoryDictionaryService(CollectionSettingType setting) throws NxException {
		File dic = new File(setting.getBaseDirectory(), "dic");
		dic.mkdirs();
		stopcategory = (StopcategoryDicManager) create("StopcategoryManager", new File(dic, "stopcategory.dic"));
		fieldStopcategory = (FieldStopcategoryDicManager) create("FieldStopcategoryManager", new File(dic, "fieldStopcategory.dic"));
		categoryRecommend = (CategoryRecommendDicManager) create("CategoryRecommendManager", new File(dic, "categoryRecommend.dic"));
	}

	private static Object create(String manager, File file) throws NxException {
		try {
			return Class.forName(PACKAGE + manager).getConstructor(File.class, boolean.class).newInstance(file, false);
		} catch (ReflectiveOperationException e) {
			throw new NxException("CategoryDictionaryService", "[ERROR] create " + manager, "Cannot open " + file, e);
		}
	}

	public StopcategoryDicManager getStopcategory() {
		return stopcategory;
	}

	public FieldStopcategoryDicManager getFieldStopcategory() {
		return fieldStopcategory;
	}

	public CategoryRecommendDicManager getCategoryRecommend() {
		return categoryRecommend;
	}
}
