/*
 * Stand-in for the host's m2.core.repository.bulk.DocumentFileBuilder: reads every DQ_DOC file of a
 * folder (the file's extension names its charset, UTF-8 otherwise) into a new repository.
 */
package m2.core.repository.bulk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;
import m2.context.setting.collection.CollectionSetting;
import m2.core.repository.DocumentReader;
import m2.core.repository.RepositoryFile;
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;

public class DocumentFileBuilder {
	private final DocumentSchema schema;
	private final RepositoryFile repository;
	private int lastDocNumber;

	public DocumentFileBuilder(CollectionSetting setting, long bufferSize, String dir) throws NxException {
		schema = new DocumentSchema(setting);
		repository = new RepositoryFile(setting, true, dir);
	}

	public void buildUp(String collectDir, boolean recursive) throws NxException {
		File[] files = new File(collectDir).listFiles();
		if (files == null)
			throw new NxException("DocumentFileBuilder", "[ERROR] build repository", "No folder " + collectDir);
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive)
					buildUp(f.getPath(), true);
				continue;
			}
			String ext = FileUtil.getUpperExtension(f);
			Charset cs = Charset.isSupported(ext) ? Charset.forName(ext) : Charset.forName("UTF-8");
			try {
				DocumentReader reader = new DocumentReader(f.getPath(), schema, new InputStreamReader(new FileInputStream(f), cs));
				for (Document d = reader.readDocument(); d != null; d = reader.readDocument()) {
					repository.add(d);
					lastDocNumber++;
				}
				reader.close();
			} catch (IOException e) {
				throw new NxException("DocumentFileBuilder", "[ERROR] build repository", "Cannot read " + f, e);
			}
		}
	}

	public int getLastDocNumber() {
		return lastDocNumber;
	}

	public void close() {
		repository.close();
	}
}
