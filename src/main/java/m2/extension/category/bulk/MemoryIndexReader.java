/*
 * Reads postings back in the layout the index writer emits: a true flag, the key chars, a
 * variable-byte count, and then that many groups of category id, df, tf and prtf. Each read call
 * returns one CategoryPosting. It returns null on reaching a false flag, which the writer's close
 * appends as the end marker.
 */
package m2.extension.category.bulk;

import aiur.forge.io.VirtualFileInputStream;
import aiur.forge.util.ByteUtil;
import aiur.forge.util.vector.CharVector;

import java.io.IOException;

public class MemoryIndexReader {
	private VirtualFileInputStream fis;

	public MemoryIndexReader(String path) throws IOException {
		fis = new VirtualFileInputStream(path);
	}

	public CategoryPosting read() throws IOException {
		if (ByteUtil.readBoolean(fis)) {
			char[] key = ByteUtil.readChars(fis);
			int size = ByteUtil.readVbInt(fis);

			int catIds[] = new int[size];
			int dfs[] = new int[size];
			int tfs[] = new int[size];
			int prtfs[] = new int[size];

			for (int i = 0; i < size; i++) {
				catIds[i] = ByteUtil.readVbInt(fis);
				dfs[i] = ByteUtil.readVbInt(fis);
				tfs[i] = ByteUtil.readVbInt(fis);
				prtfs[i] = ByteUtil.readVbInt(fis);
			}

			return new CategoryPosting(new CharVector(key, 0, key.length),
					size, catIds, dfs, tfs, prtfs);
		}
		// Callers loop until this null to consume the whole file.
		return null;
	}

	public void close() throws IOException {
		fis.close();
	}
}
