/*
 * Stand-in for the host's aiur.forge.io.VirtualFileOutputStream: a buffered output stream of a
 * file, appending or truncating.
 */
package aiur.forge.io;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VirtualFileOutputStream extends BufferedOutputStream {

	public VirtualFileOutputStream(String path, boolean append) throws IOException {
		super(new FileOutputStream(path, append), 1 << 16);
	}
}
