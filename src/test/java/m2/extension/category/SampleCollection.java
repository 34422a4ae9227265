package m2.extension.category;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.manager.SingleCollectionSettingManager;
import m2.core.index.FullIndexer;
import m2.core.repository.RepositoryFile;
import m2.core.repository.bulk.DocumentFileBuilder;
import m2.core.repository.provider.DirectSequencialDocumentProvider;

/**
 * A collection of a copy of the sample server dir (stubs/server) in a folder of the test's, read
 * from its setting and indexed the way the host indexes it.
 */
public class SampleCollection {
	public final File serverDir;
	public final String collection;
	public final File baseDir;
	public final CollectionSetting setting;

	/** Copies the sample server dir into dir and takes its collection "chosun". */
	public SampleCollection(File dir) throws Exception {
		this(copyServer(dir), "chosun");
	}

	public SampleCollection(File serverDir, String collection) throws Exception {
		this.serverDir = serverDir;
		this.collection = collection;
		setting = readSetting();
		baseDir = new File(setting.getBaseDirectory());
	}

	public static File copyServer(File dir) throws Exception {
		copy(new File("stubs/server").toPath(), dir.toPath());
		return dir;
	}

	public CollectionSetting readSetting() throws Exception {
		CollectionSetting s = (CollectionSetting) new SingleCollectionSettingManager(
				new File(serverDir, "setting/" + collection).getPath(), "collectionSetting.xml").getSettingObject();
		s.setBaseDirectory(new File(serverDir, "collections/" + collection).getAbsolutePath());
		return s;
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Builds the repository from data/insert and the category index into index/. */
	public void buildIndex(long bufferSize) throws Exception {
		String repository = baseDir + "/repository/";
		DocumentFileBuilder builder = new DocumentFileBuilder(setting, bufferSize, repository);
		builder.buildUp(baseDir + "/data/insert", true);
		builder.close();
		RepositoryFile rep = new RepositoryFile(setting, false, repository);
		new FullIndexer(setting, bufferSize, "index/").fullIndex(new DirectSequencialDocumentProvider(rep));
		rep.close();
	}
}
