/*
 * Converts a comma-separated file into parenthesised DQ_DOC records, one per data row after the
 * header, and writes them to the given writer only after the last row. getDocument splits each
 * row, copies three text columns and turns numeric subject columns into tab-joined codes through
 * getSubject, getSubjectMatter and getSubjectDetail, which all go through getCode and appendCode.
 * While building those codes, appendCode also fills the per-row disaBuf with one status code per
 * present column. disaBuf must therefore be reset before the three subject calls and read after
 * them.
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

public class MetrixDQDOCConvert {

	/**
	 * Static, so the count printed by main covers every getDocument call made in this JVM.
	 */
	public static int docCounter = 0;

	/**
	 * Static and starting at 0, so IDs keep rising across instances and repeated calls.
	 */
	public static int idNum = 0;

	public String[] termsInLine;

	/**
	 * Per-row collector of status codes that appendCode appends to; it must be non-null before any
	 * getCode call.
	 */
	public StringBuffer disaBuf;

		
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

		// Splits on every comma with no quoting, so a line with n commas gives n+1 fields, empty
		// ones included. The header is split only to be skipped, since the loop overwrites
		// termsInLine.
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
			// Reset before the subject calls so each row's SUBJECTDISA holds only its own codes,
			// in the order subject, matter, detail.
			disaBuf = new StringBuffer();
			
			if (line != null) {
				list = new ArrayList<String>();

				now = 0;
				next = 0;
				while ((next = line.indexOf(",", now)) >= 0) {
					list.add(line.substring(now, next));
					now = next + 1;
				}

				list.add(line.substring(now, line.length()));

				// Columns up to index 25 are read below, so every data row needs at least 26
				// fields.
				termsInLine = list.toArray(new String[list.size()]);
				
				doc.append("(DQ_DOC\n");
				appender(doc, "ID", getId());
				appender(doc, "TITLE", termsInLine[1]);
				appender(doc, "CONTENT", termsInLine[2]);
				appender(doc, "SUBCONTENT", termsInLine[7]);
				appender(doc, "SUBJECT", getSubject(termsInLine));
				String subMatter = getSubjectMatter(termsInLine);
				String subDetail = getSubjectDetail(termsInLine);
				// When any detail column is present, the matter list gets "00010000" in front,
				// e.g. matter "00030000" becomes "00010000\t00030000".
				if (!subDetail.equals("")) {
					subMatter = "00010000\t" + subMatter;
				}
				appender(doc, "SUBJECTMATTER", subMatter);
				appender(doc, "SUBJECTDETAIL", subDetail);
				appender(doc, "SUBJECTDISA", disaBuf.toString().trim());
				
				
				doc.append(")DQ_DOC\n");
	
				docCounter++;
				
			}
			
			// Runs after every read, so '@' is replaced by ',' over all text built so far. Input
			// commas always split fields, so this is the only way a comma reaches the output.
			doc = convertComma(doc);
		}
	

		// The whole output is held in memory and written once, after the loop ends.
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
		// Empty text becomes Integer.MIN_VALUE, which appendCode treats as "column absent". Any
		// other non-integer text throws NumberFormatException.
		return term.equals("") ? Integer.MIN_VALUE : Integer.valueOf(term);
	}

	private String getCode(char LMS, int[] subjectFields) {
		StringBuffer sb = new StringBuffer();

		String[] SUBJECT = { "01000000", "02000000" };
		String[] SUBJECTMATTER = { "00010000", "00020000", "00030000", "00040000" };
		String[] SUBJECTDETAIL = {"00010100", "00010200", "00010300", "00010400", "00010500", "00010600", "00010700", "00010800", "00010900", "00011000" }; 
				
		switch (LMS) {
		case 'L':
			appendCode(subjectFields, sb, SUBJECT);
			return sb.toString();
		case 'M':
			appendCode(subjectFields, sb, SUBJECTMATTER);
			return sb.toString();
		case 'S':
			appendCode(subjectFields, sb, SUBJECTDETAIL);
			return sb.toString();
		}

		return null;
	}

	private void appendCode(int[] subjectFields, StringBuffer sb,
			String[] codes) {
		boolean hasCode = false;

		// Position i in subjectFields always picks codes[i], so each column maps to a fixed code,
		// and present columns are tab-joined: level fields {absent, 5} give "02000000".
		for (int i = 0; i < subjectFields.length; i++) {
			if (subjectFields[i] > Integer.MIN_VALUE) {
				if (hasCode && i < subjectFields.length) {
					sb.append('\t');
				}
				sb.append(codes[i]);
				disaBuf.append(getDisaCode(codes[i], subjectFields[i])).append('\t');
				hasCode = true;
			}
		}
	}

	private String getDisaCode(String code, int i) {
		// Keeps the first seven digits and sets the last from the column's sign: for "00010200", 0
		// gives "00010201", 4 gives "00010202" and -1 gives "00010203".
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

		MetrixDQDOCConvert cv = new MetrixDQDOCConvert();
		cv.getDocument(new File(args[0]), bw);
		bw.close();
		System.out.println(docCounter);
	}
	
	public static final String NEUTRAL = "1"; 
	public static final String POSITIVE = "2";
	public static final String NEGATIVE = "3";
}
