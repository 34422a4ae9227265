/*
 * Serializes category postings as flagged records: a true flag, the key chars, a variable-byte
 * entry count, and then, for each entry, the category id, df, tf and prtf. write takes a finished
 * CategoryPosting, while writeAll walks the index's entries and resolves each offset through its
 * IntArrays. close appends a false flag before closing, which is how MemoryIndexReader.read
 * detects the end.
 */
package m2.extension.category.bulk;

import aiur.forge.io.VirtualFileOutputStream;
import aiur.forge.util.ByteUtil;
import aiur.forge.util.vector.CharVector;

import java.io.IOException;

public class MemoryIndexWriter {
	private VirtualFileOutputStream fos;

	public MemoryIndexWriter(String path) throws IOException {
		fos = new VirtualFileOutputStream(path, false);
	}

	public void write(CategoryPosting post) throws IOException {
		// A null posting writes nothing, so it leaves no record and no end marker.
		if (post == null)
			return;

		ByteUtil.writeBoolean(fos, true);
		ByteUtil.writeChars(fos, post.getKey());
		int size = post.getSize();
		ByteUtil.writeVbInt(fos, size);

		int catIds[] = post.getCatIds();
		int dfs[] = post.getDfs();
		int tfs[] = post.getTfs();
		int prtfs[] = post.getPrtfs();
		for (int i = 0; i < size; i++) {
			ByteUtil.writeVbInt(fos, catIds[i]);
			ByteUtil.writeVbInt(fos, dfs[i]);
			ByteUtil.writeVbInt(fos, tfs[i]);
			ByteUtil.writeVbInt(fos, prtfs[i]);
		}
	}

	public void writeAll(CategoryMemoryIndex index) throws IOException {
		CharKeySetEntry entries[] = index.getEntry();
		IntArrays catInfoArray = index.getCatInfoArray();

		for (int i = 0; i < entries.length; i++) {
			CharVector key = entries[i].getKey();
			ByteUtil.writeBoolean(fos, true);
			ByteUtil.writeChars(fos, key);
			int offsetArray[] = entries[i].getValue();
			// Slot 0 of each value array holds the entry count and the next slots hold offsets
			// into catInfoArray; for example, {2, 7, 9} writes 2 and then the four fields stored
			// at offsets 7 and 9.
			int catLength = offsetArray[0];
			ByteUtil.writeVbInt(fos, catLength);
			int offset;
			for (int j = 1; j <= catLength; j++) {
				offset = offsetArray[j];
				ByteUtil.writeVbInt(fos, catInfoArray.getCatId(offset));
				ByteUtil.writeVbInt(fos, catInfoArray.getDf(offset));
				ByteUtil.writeVbInt(fos, catInfoArray.getTf(offset));
				ByteUtil.writeVbInt(fos, catInfoArray.getPrtf(offset));
			}
		}
	}

	public void close() throws IOException {
		ByteUtil.writeBoolean(fos, false);
		fos.close();
	}
}
