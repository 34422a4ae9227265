/*
 * Stand-in for the host's m2.core.index.FullIndexer: feeds every document of a repository to one
 * category index maker (the extension's, created by class name) per category setting, in the
 * collection's index folder; a maker is flushed and restarted when its size passes the buffer.
 */
package m2.core.index;

import java.io.File;

import aiur.nexus.common.NxException;
import m2.context.setting.collection.CategorySettingType;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.collection.CollectionSettingType;
import m2.core.repository.document.Document;
import m2.core.repository.provider.DirectSequencialDocumentProvider;
import m2.core.schema.DocumentSchema;

public class FullIndexer {
	public static final String CATEGORY_INDEX_MAKER = "m2.extension.category.CategoryIndexMaker";
	private final CollectionSetting setting;
	private final long bufferSize;
	private final String indexDir;
	private int lastDoc;

	public FullIndexer(CollectionSetting setting, long bufferSize, String indexDir) {
		this.setting = setting;
		this.bufferSize = bufferSize;
		this.indexDir = indexDir;
	}

	public void fullIndex(DirectSequencialDocumentProvider provider) throws NxException {
		String dir = setting.getBaseDirectory() + File.separator + indexDir;
		new File(dir).mkdirs();
		new File(setting.getBaseDirectory(), "dic").mkdirs();
		DocumentSchema schema = new DocumentSchema(setting);
		IndexMaker[] makers = new IndexMaker[setting.getCategorySetting().size()];
		try {
			for (int i = 0; i < makers.length; i++)
				makers[i] = (IndexMaker) Class.forName(CATEGORY_INDEX_MAKER)
						.getConstructor(String.class, CollectionSettingType.class, CategorySettingType.class, DocumentSchema.class)
						.newInstance(dir, setting, setting.getCategorySetting().get(i), schema);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof NxException ? (NxException) e.getCause()
					: new NxException("FullIndexer", "[ERROR] create index maker", e.getCause().toString(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new NxException("FullIndexer", "[ERROR] create index maker", CATEGORY_INDEX_MAKER, e);
		}
		lastDoc = 0;
		for (Document d = provider.next(); d != null; d = provider.next()) {
			for (IndexMaker maker : makers) {
				maker.addDocument(lastDoc, d);
				if (maker.approxSize() > bufferSize)
					maker.flushAndRestart();
			}
			lastDoc++;
		}
		for (IndexMaker maker : makers)
			maker.close();
	}

	public int getLastDoc() {
		return lastDoc;
	}
}
