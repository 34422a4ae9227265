/*
 * Extracts the blocks between <MATRIX> and </MATRIX> lines of a tagged text file and writes each
 * block as a DQ_DOC record holding an ID and the TITLE, CONTENT and SUBCONTENT tag values.
 * getDocument buffers the lines of the open block, and on the closing line getField pulls each
 * tag's text out of that buffer.
 */
package m2.extension.category.metrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MetrixTestsetDQDOCConvert  {

	public static int docCounter = 0;

	/**
	 * Per instance and starting at 1, so each converter numbers its records from 1.
	 */
	public int idNum = 1;

		
	private String getDocument(File f, BufferedWriter bw) throws IOException {
		StringBuffer buf = new StringBuffer();
		String line;
		FileInputStream fis = new FileInputStream(f);
		InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		BufferedReader br = new BufferedReader(reader);
		line = br.readLine();
		
		StringBuffer doc = new StringBuffer();



		boolean opened = false;
		while (line != null) {
			// Tested before the append below, so the closing line itself is never buffered.
			if (line.indexOf("</MATRIX>") > -1) {
				doc = new StringBuffer();
				doc.append("(DQ_DOC\n");
				appender(doc, "ID", getId());
				appender(doc, "TITLE", getTitle(buf));
				appender(doc, "CONTENT", getContent(buf));
				appender(doc, "SUBCONTENT", getSubContent(buf));				
				
				doc.append(")DQ_DOC\n");

				// Each record is written as soon as its block closes. The returned string is only
				// the last record, or empty if no block closed.
				bw.append(doc);
				opened = false;
				
				buf = new StringBuffer();
				
				docCounter++;
			}
			
			if (opened) {
				buf.append(line).append('\n');
			}
			
			// Tested after the append, so the opening line is excluded and buffering starts with
			// the line after it.
			if (line.indexOf("<MATRIX>") > -1) {
				opened = true;
			}
			
			line=br.readLine();
		}
		br.close();
		
		return doc.toString();
	}

	private String getSubContent(StringBuffer buf) {
		return getField(buf.toString(), "SUBCONTENT");
	}

	private String getContent(StringBuffer buf) {
		return getField(buf.toString(), "CONTENT");
	}

	private String getTitle(StringBuffer buf) {
		return getField(buf.toString(), "TITLE");
	}	
	
	private String getId() {
		return String.valueOf(idNum++);
	}

	public String getField(String buf, String fieldName) {
		buf = buf.trim();
	    // The search includes '<', so "<CONTENT>" never matches inside "<SUBCONTENT>". A missing
	    // opening tag yields "", but a found one must have a closing tag after it.
	    int start = buf.indexOf("<" + fieldName + '>');
	    if (start < 0) return "";
	    // Skips '<', the name and '>': for TITLE, start moves 5 + 2 = 7 characters.
	    start += fieldName.length() + 2;
	    int end = buf.indexOf("</" + fieldName
	        + '>', start);
	    String nbuf = buf.substring(start, end);
	    return nbuf.trim();
	  }

	public void appender(StringBuffer buf, String fieldName, String fieldValue) {
		buf.append('(').append(fieldName).append('\n');
		buf.append(' ').append(fieldValue).append('\n');
		buf.append(')').append(fieldName).append('\n');
	}

	public static void main(String[] args) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(args[1]));
		OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
		BufferedWriter bw = new BufferedWriter(writer);

		MetrixTestsetDQDOCConvert cv = new MetrixTestsetDQDOCConvert();
		cv.getDocument(new File(args[0]), bw);
		bw.close();
		System.out.println(docCounter);
	}
}
