/*
 * Reads a UTF-8 file of MATRIX blocks and writes each block as a parenthesised DQ_DOC record.
 * getDocument gathers a block's lines, extracts TITLE, CONTENT and SUBCONTENT with getField, and
 * maps the SUBJECTL, SUBJECTM and SUBJECTS tags to eight-digit codes from the table built by
 * makeMap. getSubjectM and getSubjectS also store each tag's integer value in a
 * subject-by-matter-by-detail array, and getSubjectD turns every filled cell into a code with a
 * trailing polarity digit. Details are only coded under the first matter found. makeMap has to run
 * before getDocument, since the sorted key lists come from that table on first use.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MetrixXMLtoDQDOCConvertEng {
	/**
	 * Total records across all instances, printed by main at the end.
	 */
	public static int docCounter = 0;
	/**
	 * Next ID value, starting at 1 for each instance.
	 */
	public int idNum = 1;
	public static byte OPT_SUBJECTL = (byte)0x01;
	public static byte OPT_SUBJECTM = (byte)0x02;
	public static byte OPT_SUBJECTS = (byte)0x04;
	public static String STR_SUBJECT_L = "SUBJECTL";
	public static String STR_SUBJECT_M = "SUBJECTM";
	public static String STR_SUBJECT_S = "SUBJECTS";
	
	/**
	 * Tag name to eight-digit code: subject, matter and detail digits in pairs, then two zeros.
	 * The bare prefix keys hold the fallback used when no numbered tag of their level appears.
	 */
	public HashMap<String, String> map = new HashMap<String, String>();
	public List<String> subLList = new ArrayList<String>();
	public List<String> subMList = new ArrayList<String>();
	public List<String> subSList = new ArrayList<String>();
	/**
	 * Static, so one instance's build of the key lists marks them built for all instances.
	 */
	public static boolean isMakedSubject = false;
	
	/**
	 * Polarity digits for SUBJECTDISA: a stored value of zero, above zero, or below zero picks
	 * NEUTRAL, POSITIVE or NEGATIVE.
	 */
	public static final String NEUTRAL = "1";
	public static final String POSITIVE = "2";
	public static final String NEGATIVE = "3";
	
	
	
	/**
	 * The end tag is checked before buffering and the start flag is set after, so the MATRIX tag
	 * lines never enter buf. Returns the last record's text, or "" if no block closed.
	 */
	private String getDocument(File f, BufferedWriter bw) throws IOException {
		StringBuffer buf = new StringBuffer();  // to gathering each line
		FileInputStream fis = new FileInputStream(f);
    	InputStreamReader reader = new InputStreamReader(fis, 
    	    		"UTF-8");
    	BufferedReader br = new BufferedReader(reader);
    	String line = br.readLine();
    	
    	int[][][] subDMap = null;
    	
    	StringBuffer doc = new StringBuffer();
    	boolean opened = false;
    	while (line != null) {
    		if (line.indexOf("</MATRIX>") > -1) {   // gathering complete
    			// Built per block as 29 by 3 by 14 from this table, with MIN_VALUE meaning no tag
    			// set the cell.
    			subDMap = new int[getSubjectKeys(OPT_SUBJECTL).length][getSubjectKeys(OPT_SUBJECTM).length][getSubjectKeys(OPT_SUBJECTS).length];
    			for (int ii=0;ii<subDMap.length;ii++)
    				for (int jj=0;jj<subDMap[ii].length;jj++)
    					Arrays.fill(subDMap[ii][jj], Integer.MIN_VALUE);
    			
    			doc = new StringBuffer();
    			doc.append("(DQ_DOC\n");
    			appender(doc, "ID", getId());
    			appender(doc, "TITLE", getTitle(buf));
    			appender(doc, "CONTENT", getContent(buf));
    			appender(doc, "SUBCONTENT", getSubContent(buf));
    			
    			// When several SUBJECTL tags are present, the highest-numbered one gives L; its
    			// first two digits, e.g. "15", prefix the matter and detail codes.
    			String L = getSubjectL(buf);
    			String Lcode = L.substring(0, 2);
    			String M = getSubjectM(buf, Lcode, subDMap);
    			// Only the first matter heads the details: with Lcode "15" and only SUBJECTM02
    			// present, M is "15020000" and Mcode "1502".
    			String Mcode = M.substring(0, 4);
    			String S = getSubjectS(buf, Mcode, subDMap);
    			String D = getSubjectD(subDMap);
    			
    			appender(doc,"SUBJECT", L);
    			appender(doc,"SUBJECTMATTER", M);
    			appender(doc,"SUBJECTDETAIL", S);
    			appender(doc,"SUBJECTDISA", D);
    			
    			doc.append(")DQ_DOC\n");
    			
    			//put out
    			bw.append(doc); 	
    			docCounter++;
    			
    			opened = false;
    			// Resets the buffer so the next block is gathered from empty.
    			buf = new StringBuffer();
    		}
    		
    		if (opened)
    			buf.append(line).append('\n');
    		if (line.indexOf("<MATRIX>") > -1) {   // gathering start
    			opened = true; 
    		}
    		line = br.readLine();
    	}// while
    	
    	br.close();
    	return doc.toString();
	}

	/**
	 * For each present numbered SUBJECTS tag, appends subjectMCode plus the tag's detail digits,
	 * e.g. "1502" with SUBJECTS12 gives "15021200". It stores the parsed value at
	 * [subject][matter][tag number] and falls back to subjectMCode plus "0000".
	 */
	private String getSubjectS(StringBuffer buf,
			String subjectMCode, int[][][] subDMap) {
		StringBuffer retBuf = new StringBuffer();
		String[] subject = getSubjectKeys(OPT_SUBJECTS);
	
		for (int i=1; i < subject.length; i++) { // 0 pos is valued
			if (!"".equals(getField(buf.toString(), subject[i]))) {
				String bb = subjectMCode+map.get(subject[i]).substring(4, 8);
				retBuf.append(bb).append("\t");
				int lCode = Integer.parseInt(subjectMCode.substring(0, 2));
				int mCode = Integer.parseInt(subjectMCode.substring(2, 4));
				subDMap[lCode][mCode][i] = Integer.parseInt(getField(buf.toString(), subject[i]));
 			}
		}
		
		if (retBuf.length() < 1) {
			String bb = subjectMCode+map.get(STR_SUBJECT_S).substring(4, 8);
			retBuf.append(bb);
		}
		
		return retBuf.toString().trim();
	}

	/**
	 * For each present SUBJECTM tag, appends subjectLCode plus the tag's last six digits, e.g.
	 * "15" with SUBJECTM01 gives "15010000". It stores the parsed value at [subject][tag
	 * number][0] and falls back to subjectLCode plus six zeros.
	 */
	private String getSubjectM(StringBuffer buf, 
			String subjectLCode, int[][][] subDMap) {
		StringBuffer retBuf = new StringBuffer();
		String[] subject = getSubjectKeys(OPT_SUBJECTM);
	
		for (int i=1; i < subject.length; i++) { // 0 pos is valued
			if (!"".equals(getField(buf.toString(), subject[i]))) {
				String bb = subjectLCode+map.get(subject[i]).substring(2, 8);
				retBuf.append(bb).append("\t");
				int lCode = Integer.parseInt(subjectLCode.substring(0, 2));
				subDMap[lCode][i][0] = Integer.parseInt(getField(buf.toString(), subject[i]));
			}
		}
		
		if (retBuf.length() < 1) {
			String bb = subjectLCode+map.get(STR_SUBJECT_M).substring(2, 8);
			retBuf.append(bb);
		}
		
		return retBuf.toString().trim();
	}
	public static String ZERO = "0";
	/**
	 * Emits one tab-separated code per filled cell, ordered by subject, then matter, then detail;
	 * each code is subject, matter and detail digits, a zero, and the polarity digit. Returns ""
	 * when no cell is filled.
	 */
	private String getSubjectD(int[][][] subDMap) {
		StringBuffer buf = new StringBuffer();
		for (int k=0; k < subDMap.length;k++) {
			for (int i=0; i < subDMap[k].length; i++) {
				for (int j=0; j < subDMap[k][i].length; j++) {
					if (subDMap[k][i][j] > Integer.MIN_VALUE) {
						String code = "";
						// two-digit subject codes are written without the leading zero
						String lPart = (k > 9 ? "" : ZERO)+String.valueOf(k);
						// Cell [15][2][11] holding 5 gives "15021102"; [3][1][4] holding 0 gives
						// "03010401".
						if (j > 9)
							code = lPart+ZERO+String.valueOf(i)+String.valueOf(j)+ZERO;
						else
							code = lPart+ZERO+String.valueOf(i)+ZERO+String.valueOf(j)+ZERO;
						buf.append(code+(subDMap[k][i][j] == 0 ? NEUTRAL : subDMap[k][i][j] > 0 ? POSITIVE : NEGATIVE));
						buf.append("\t");
					}
				}
			}
		}
		
		return buf.toString().trim();
	}

	/**
	 * Later numbered tags overwrite earlier ones, so the highest present number wins; otherwise
	 * the SUBJECTL default is kept.
	 */
	private String getSubjectL(StringBuffer buf) {
		String ret = map.get(STR_SUBJECT_L);
		String[] subject = getSubjectKeys(OPT_SUBJECTL);
		
		for (int i=1; i < subject.length; i++) { // 0 pos is valued
			if (!"".equals(getField(buf.toString(), subject[i])))
				ret = map.get(subject[i]);
		}
		
		return ret;
	}

	private String getSubContent(StringBuffer buf) {
		return getField(buf.toString(), "SUBCONTENT");
	}

	private String getContent(StringBuffer buf) {
		return getField(buf.toString(),"CONTENT");
	}

	private String getTitle(StringBuffer buf) {
		return getField(buf.toString(), "TITLE");
	}

	/**
	 * Returns the current number, then advances it for the next record.
	 */
	private String getId() {
		return String.valueOf(idNum++);
	}
	
	// trimmed text between <fieldName> and </fieldName>, or "" if the tag is absent
	public String getField(String buf, String fieldName) {
		buf = buf.trim();
		// Matching the full bracketed tag keeps "<CONTENT>" from hitting "<SUBCONTENT>" and
		// "<SUBJECTS1>"-style prefixes from colliding.
		int start = buf.indexOf("<"+fieldName+">");
		if (start < 0)
			return "";
		
		// Adds two for "<" and ">": "CONTENT" found at 0 moves start to 9.
		start = start + fieldName.length() + 2;
		
		int end = buf.indexOf("</"+fieldName+">", start);
		
		String nbuf = buf.substring(start, end);
		
		return nbuf.trim();
	}
	
	
	/**
	 * Fills the lists on the first call only; any other selector byte yields null.
	 */
	private String[] getSubjectKeys(byte LMS) {
		String[] ret = null;
		if (!isMakedSubject)
			makeSubjectLMS();
		if (LMS == OPT_SUBJECTL)
			ret = subLList.toArray(new String[0]);
		
		if (LMS == OPT_SUBJECTM)
			ret = subMList.toArray(new String[0]);
		
		if (LMS == OPT_SUBJECTS)
			ret = subSList.toArray(new String[0]);
		
		return ret;
	}
	
	/**
	 * Layout is "(NAME", the value on its own line after one space, then ")NAME".
	 */
	public void appender(StringBuffer buf, String fieldName, String fieldValue){
		buf.append('(').append(fieldName).append('\n');
		buf.append(' ').append(fieldValue).append('\n');
		buf.append(')').append(fieldName).append('\n');
	}
	
	/**
	 * Reads args[0], writes args[1], and prints the record count.
	 */
	public static void main(String[] args) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(args[1]));
		OutputStreamWriter writer = new OutputStreamWriter(fos, 
    	    		"UTF-8");
    	BufferedWriter bw = new BufferedWriter(writer);
    	
		MetrixXMLtoDQDOCConvertEng cv = new MetrixXMLtoDQDOCConvertEng();
		cv.makeMap();
		cv.getDocument(new File(args[0]), bw);
		bw.close();
		
		System.out.println(docCounter);
		
		
	}
	/**
	 * Allows subjects 01 to 28, matters 01 to 02 and details 01 to 13.
	 */
	private void makeMap() {
		map.put(STR_SUBJECT_L, "00000000");
		
		map.put("SUBJECTL01", "01000000");
		map.put("SUBJECTL02", "02000000");
		map.put("SUBJECTL03", "03000000"); 
		map.put("SUBJECTL04", "04000000");
		map.put("SUBJECTL05", "05000000");
		map.put("SUBJECTL06", "06000000"); 
		map.put("SUBJECTL07", "07000000");
		map.put("SUBJECTL08", "08000000");
		map.put("SUBJECTL09", "09000000"); 
		map.put("SUBJECTL10", "10000000");
		map.put("SUBJECTL11", "11000000");
		map.put("SUBJECTL12", "12000000"); 
		map.put("SUBJECTL13", "13000000");
		map.put("SUBJECTL14", "14000000");
		map.put("SUBJECTL15", "15000000"); 
		map.put("SUBJECTL16", "16000000");
		map.put("SUBJECTL17", "17000000");
		map.put("SUBJECTL18", "18000000"); 
		map.put("SUBJECTL19", "19000000");
		map.put("SUBJECTL20", "20000000");
		map.put("SUBJECTL21", "21000000"); 
		map.put("SUBJECTL22", "22000000");
		map.put("SUBJECTL23", "23000000");
		map.put("SUBJECTL24", "24000000"); 
		map.put("SUBJECTL25", "25000000");
		map.put("SUBJECTL26", "26000000");
		map.put("SUBJECTL27", "27000000");
		map.put("SUBJECTL28", "28000000");
		
				
		map.put(STR_SUBJECT_M, "00000000");
		map.put("SUBJECTM01", "00010000");
		map.put("SUBJECTM02", "00020000");
		
		map.put(STR_SUBJECT_S, "00000000");		
		map.put("SUBJECTS01", "00000100");             
		map.put("SUBJECTS02", "00000200");             
		map.put("SUBJECTS03", "00000300");             
		map.put("SUBJECTS04", "00000400");             
		map.put("SUBJECTS05", "00000500");             
		map.put("SUBJECTS06", "00000600");             
		map.put("SUBJECTS07", "00000700");             
		map.put("SUBJECTS08", "00000800");             
		map.put("SUBJECTS09", "00000900");             
		map.put("SUBJECTS10", "00001000");
		map.put("SUBJECTS11", "00001100");             
		map.put("SUBJECTS12", "00001200");             
		map.put("SUBJECTS13", "00001300");        
	}
	/**
	 * Sorting leaves each bare prefix at index 0, since it prefixes its numbered keys, and
	 * zero-padded numbers sort in numeric order.
	 */
	private void makeSubjectLMS() {
		Iterator iter = this.map.keySet().iterator();
		String subject;
		while (iter.hasNext()) {
			subject = (String) iter.next();
			
			if (subject.indexOf(STR_SUBJECT_L) > -1)
				subLList.add(subject);
			else if(subject.indexOf(STR_SUBJECT_M) > -1)
				subMList.add(subject);
			else if(subject.indexOf(STR_SUBJECT_S) > -1)
				subSList.add(subject);
		}
		Collections.sort(subLList);
		Collections.sort(subMList);
		Collections.sort(subSList);
		
		isMakedSubject = true;
	}
}
