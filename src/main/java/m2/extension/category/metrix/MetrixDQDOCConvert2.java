/*
 * Converts a comma-separated file into parenthesised DQ_DOC records, one per data row after the
 * header, and writes them all to the given writer after the last row. Each row's text columns are
 * copied, and its numeric subject columns become tab-joined codes through getCode and appendCode.
 * The matter codes are written as built, whatever the detail columns hold. appendCode also fills
 * the per-row subjectDBuf with status codes and returns the position of the last present column,
 * which the level branch stores in the static sL.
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
import java.util.ArrayList;
import java.util.List;

public class MetrixDQDOCConvert2 {

	/**
	 * Static, so the count printed by main spans every conversion in this JVM.
	 */
	public static int docCounter = 0;

	/**
	 * Static and starting at 0, so IDs continue across instances.
	 */
	public static int idNum = 0;

	public String[] termsInLine;

	/**
	 * Per-row status-code collector filled by appendCode; it must be set before any getCode call.
	 */
	public StringBuffer subjectDBuf;

		
	public String getDocument(File f, BufferedWriter bw) throws IOException {
		String line;
		FileInputStream fis = new FileInputStream(f);
		InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		BufferedReader br = new BufferedReader(reader);
		line = br.readLine();

		//header 처리
		List<String> list = new ArrayList<String>();
		int now = 0;
		int next = 0;

		// Splits on every comma with no quoting; the header row is parsed only to be discarded.
		while ((next = line.indexOf(",", now)) >= 0) {
			list.add(line.substring(now, next));
			now = next + 1;
		}

		list.add(line.substring(now, line.length()));

		termsInLine = list.toArray(new String[list.size()]);
		
		// term 처리 시작
		StringBuffer doc = new StringBuffer();

		
		while (line != null) {
			line = br.readLine();
			// Reset on every read so SUBJECTDISA lists only this row's codes, in the order level,
			// matter, detail.
			subjectDBuf = new StringBuffer();
			
			if (line != null) {
				list = new ArrayList<String>();

				now = 0;
				next = 0;
				while ((next = line.indexOf(",", now)) >= 0) {
					list.add(line.substring(now, next));
					now = next + 1;
				}

				list.add(line.substring(now, line.length()));

				// Indexes up to 25 are read below, so each data row needs at least 26 fields.
				termsInLine = list.toArray(new String[list.size()]);
				
				doc.append("(DQ_DOC\n");
				appender(doc, "ID", getId());
				appender(doc, "TITLE", termsInLine[1]);
				appender(doc, "CONTENT", termsInLine[2]);
				appender(doc, "SUBCONTENT", termsInLine[7]);
				// Level column 10 maps to "00000000" and column 11 to "01000000", because
				// appendCode indexes the code table by field position.
				appender(doc, "SUBJECT", getSubject(termsInLine));
				String subMatter = getSubjectMatter(termsInLine);
				String subDetail = getSubjectDetail(termsInLine);
				appender(doc, "SUBJECTMATTER", subMatter);
				appender(doc, "SUBJECTDETAIL", subDetail);
				appender(doc, "SUBJECTDISA", subjectDBuf.toString().trim());
				
				
				doc.append(")DQ_DOC\n");
	
				docCounter++;
				
			}
			
			// Applied after every read to all text so far. Since commas in the input always split
			// fields, turning '@' into ',' is how commas reach the output.
			doc = convertComma(doc);
		}
	

		bw.append(doc);
		br.close();
		
		return doc.toString();
	}

	private StringBuffer convertComma(StringBuffer doc) {
		return new StringBuffer(doc.toString().replace('@', ','));
	}

	private String getSubject(String[] terms) {
		int[] subjectFields = { getInt(terms[10]), getInt(terms[11]) };
		return getCode('L', subjectFields);
	}

	private String getSubjectMatter(String[] terms) {
		int[] subjectFields = { getInt(terms[12]), getInt(terms[23]), getInt(terms[24]), getInt(terms[25]) }; 
		return getCode('M', subjectFields);
	}

	private String getSubjectDetail(String[] terms) {
		int[] subjectFields = { getInt(terms[13]), getInt(terms[14]), getInt(terms[15]), getInt(terms[16]), getInt(terms[17]), getInt(terms[18]),getInt(terms[19]),getInt(terms[20]),getInt(terms[21]),getInt(terms[22]) };
		return getCode('S', subjectFields);
	}
	
	private int getInt(String term) {
		// An empty column becomes the Integer.MIN_VALUE absent marker; a non-numeric column throws
		// NumberFormatException.
		return term.equals("") ? Integer.MIN_VALUE : Integer.valueOf(term);
	}

	private String getCode(char LMS, int[] subjectFields) {
		StringBuffer sb = new StringBuffer();

		String[] SUBJECTL = { "00000000", "01000000", "02000000" };
		String[] SUBJECTM = { "00010000", "00020000", "00030000", "00040000" };
		String[] SUBJECTS = {"00010100", "00010200", "00010300", "00010400", "00010500", "00010600", "00010700", "00010800", "00010900", "00011000" }; 
		
		
		switch (LMS) {
		case 'L':
			// sL receives the 1-based position of the last present level column, as two digits:
			// only column 11 present gives "02", and none present leaves "00".
			sL = appendCode(subjectFields, sb, SUBJECTL);
			return sb.toString();
		case 'M':
			appendCode(subjectFields, sb, SUBJECTM);
			return sb.toString();
		case 'S':
			appendCode(subjectFields, sb, SUBJECTS);
			return sb.toString();
		}

		return null;
	}
	/**
	 * Static, so it holds the value from the most recent row processed anywhere in the JVM.
	 */
	public static String sL = "00";

	private String appendCode(int[] subjectFields, StringBuffer sb,
			String[] codes) {
		boolean hasCode = false;
		String ret = "00";
		for (int i = 0; i < subjectFields.length; i++) {
			if (subjectFields[i] > Integer.MIN_VALUE) {
				if (hasCode && i < subjectFields.length) {
					sb.append('\t');
				}
				// Overwritten on each present field, so the final value reflects the last present
				// one.
				ret = "0" + String.valueOf(i+1);
				sb.append(codes[i]);
				subjectDBuf.append(getSubjectD(codes[i], subjectFields[i])).append('\t');
				hasCode = true;
			}
		}
		return ret;
	}

	private String getSubjectD(String code, int i) {
		// Replaces the last digit of code with a sign status: "00020000" with 0 gives "00020001",
		// positive gives "00020002" and negative gives "00020003".
		return code.substring(0, 7) + (i == 0 ? NEUTRAL : i > 0 ? POSITIVE : NEGATIVE);
	}
	
	private String getId() {
		return String.valueOf(idNum++);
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

		MetrixDQDOCConvert2 cv = new MetrixDQDOCConvert2();
		cv.getDocument(new File(args[0]), bw);
		bw.close();
		System.out.println(docCounter);
	}
	
	public static final String NEUTRAL = "1"; 
	public static final String POSITIVE = "2";
	public static final String NEGATIVE = "3";
}
