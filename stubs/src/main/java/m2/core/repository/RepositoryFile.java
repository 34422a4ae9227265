/*
 * Stand-in for the host's m2.core.repository.RepositoryFile: a collection's stored documents, one
 * file (documents.rep) in the repository folder: each document as its field count and its values
 * in schema order.
 */
package m2.core.repository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import aiur.forge.util.ByteUtil;
import aiur.nexus.common.NxException;
import m2.context.setting.collection.CollectionSetting;
import m2.core.repository.document.Document;

public class RepositoryFile {
	public static final String FILE_NAME = "documents.rep";
	private final File file;
	private OutputStream out;
	private InputStream in;

	public RepositoryFile(CollectionSetting setting, boolean create, String dir) throws NxException {
		new File(dir).mkdirs();
		file = new File(dir, FILE_NAME);
		try {
			if (create || !file.exists())
				new FileOutputStream(file).close();
		} catch (IOException e) {
			throw new NxException("RepositoryFile", "[ERROR] create repository", "Cannot create " + file, e);
		}
	}

	public synchronized void add(Document d) throws NxException {
		try {
			if (out == null)
				out = new BufferedOutputStream(new FileOutputStream(file, true));
			String[] values = d.getValues();
			ByteUtil.writeVbInt(out, values.length);
			for (String v : values)
				ByteUtil.writeString(out, v);
		} catch (IOException e) {
			throw new NxException("RepositoryFile", "[ERROR] add document", "Cannot write " + file, e);
		}
	}

	/** The next stored document in order, or null after the last one. */
	public synchronized Document read() throws NxException {
		try {
			if (in == null)
				in = new BufferedInputStream(new FileInputStream(file));
			if (in.available() == 0)
				return null;
			String[] values = new String[ByteUtil.readVbInt(in)];
			for (int i = 0; i < values.length; i++)
				values[i] = ByteUtil.readString(in);
			return new Document(values);
		} catch (IOException e) {
			throw new NxException("RepositoryFile", "[ERROR] read document", "Cannot read " + file, e);
		}
	}

	public synchronized void close() {
		try {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
		in = null;
	}
}
