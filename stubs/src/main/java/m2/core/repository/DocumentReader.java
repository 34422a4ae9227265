/*
 * Stand-in for the host's m2.core.repository.DocumentReader: reads DQ_DOC documents,
 *   (DQ_DOC / (FIELD / value lines / )FIELD ... / )DQ_DOC
 * each value line led by one space, which is dropped. Fields the schema does not hold are skipped.
 */
package m2.core.repository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;

public class DocumentReader {
	private final BufferedReader reader;
	private final DocumentSchema schema;

	public DocumentReader(String path, DocumentSchema schema, Reader r) {
		this.schema = schema;
		this.reader = new BufferedReader(r);
	}

	/** The next document, or null at the end of the input. */
	public Document readDocument() throws IOException {
		String line;
		while ((line = reader.readLine()) != null && !line.trim().equalsIgnoreCase("(DQ_DOC"))
			;
		if (line == null)
			return null;
		String[] values = new String[schema.size()];
		String field = null;
		StringBuilder value = null;
		while ((line = reader.readLine()) != null) {
			if (field == null) {
				if (line.trim().equalsIgnoreCase(")DQ_DOC"))
					break;
				if (line.startsWith("(")) {
					field = line.substring(1).trim();
					value = new StringBuilder();
				}
			} else if (line.startsWith(")") && line.substring(1).trim().equalsIgnoreCase(field)) {
				int i = schema.indexOf(field);
				if (i >= 0)
					values[i] = value.toString();
				field = null;
			} else {
				if (value.length() > 0)
					value.append('\n');
				value.append(line.startsWith(" ") ? line.substring(1) : line);
			}
		}
		return new Document(values);
	}

	public void close() throws IOException {
		reader.close();
	}
}
