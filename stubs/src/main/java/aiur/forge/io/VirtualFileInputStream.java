/*
 * Stand-in for the host's aiur.forge.io.VirtualFileInputStream: a buffered input stream of a file.
 */
package aiur.forge.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class VirtualFileInputStream extends BufferedInputStream {

	public VirtualFileInputStream(String path) throws IOException {
		super(new FileInputStream(path), 1 << 16);
	}
}
