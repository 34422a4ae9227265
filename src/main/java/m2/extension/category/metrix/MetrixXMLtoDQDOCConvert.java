/*
 * Converts an input file of MATRIX blocks into parenthesised DQ_DOC records, one per block,
 * written as UTF-8. getDocument collects the lines between the MATRIX tags and pulls TITLE,
 * CONTENT and SUBCONTENT out with getField. It turns the SUBJECTL, SUBJECTM and SUBJECTS tags into
 * eight-digit codes through the table that makeMap fills. Along the way getSubjectM and
 * getSubjectS store each tag's numeric value in a subject-by-matter-by-detail array, and
 * getSubjectD renders that array as codes ending in a polarity digit. makeMap must run before
 * getDocument, because the sorted key lists are built from the table on first use.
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

public class MetrixXMLtoDQDOCConvert {
	/**
	 * Counts records written by every instance; main prints it once conversion ends.
	 */
	public static int docCounter = 0;
	public int idNum = 1;
	public static byte OPT_SUBJECTL = (byte)0x01;
	public static byte OPT_SUBJECTM = (byte)0x02;
	public static byte OPT_SUBJECTS = (byte)0x04;
	public static String STR_SUBJECT_L = "SUBJECTL";
	public static String STR_SUBJECT_M = "SUBJECTM";
	public static String STR_SUBJECT_S = "SUBJECTS";
	
	/**
	 * Maps each tag name to an eight-digit code: two digits each for subject, matter and detail,
	 * then two zeros; each bare prefix key holds the default used when no numbered tag of that
	 * level is present.
	 */
	public HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Sorted tag names per level: the bare prefix sits at index 0 and each numbered tag at the
	 * index equal to its number, e.g. SUBJECTS10 at 10.
	 */
	public List<String> subLList = new ArrayList<String>();
	public List<String> subMList = new ArrayList<String>();
	public List<String> subSList = new ArrayList<String>();
	/**
	 * Static, so it is shared by every instance, while the lists it guards belong to each
	 * instance.
	 */
	public static boolean isMakedSubject = false;
	
	public static final String NEUTRAL = "1";
	public static final String POSITIVE = "2";
	public static final String NEGATIVE = "3";
	
	
	
	/**
	 * Returns the text of the last record written, or "" when the file has no block. The closing
	 * test runs before a line is buffered and the opening flag is set after it, so neither tag
	 * line lands in buf.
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
    			// A fresh array per block, 3 by 5 by 11 with this table; MIN_VALUE marks cells no
    			// tag filled, which getSubjectD skips.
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
    			
    			// Lcode is the first two digits of the subject code, e.g. "02", and prefixes every
    			// matter and detail code.
    			String L = getSubjectL(buf);
    			String Lcode = L.substring(0, 2);
    			String M = getSubjectM(buf, Lcode, subDMap);
    			
    			// details found under the first matter force that matter into the list
    			String S0= getSubjectS(buf,Lcode+"01", subDMap);
    			// Every detail code has a nonzero detail part, so digits 4 to 8 differ from "0000"
    			// exactly when some SUBJECTS tag is present. With Lcode "02", M "02030000" becomes
    			// "02010000\t02030000", and the default "02000000" becomes "02010000".
    			if(!S0.substring(4, 8).equals("0000")){
    				if(M.subSequence(2, 4).equals("00"))
    					M=Lcode+"010000";
    				else if(!M.startsWith(Lcode+"01"))
    					M=Lcode+"010000\t"+M;
    			}
    			// Details are coded under the first listed matter only; after the step above, that
    			// is matter 01 whenever any detail tag exists.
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
	 * Each present numbered SUBJECTS tag adds subjectMCode plus that tag's detail digits, e.g.
	 * "0201" and SUBJECTS05 give "02010500". Its value goes to [subject][matter][tag number], and
	 * a non-numeric value makes parseInt throw. With no detail tag the result is subjectMCode plus
	 * "0000".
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
	 * Each present SUBJECTM tag adds subjectLCode plus the tag's last six digits, e.g. "02" and
	 * SUBJECTM03 give "02030000". Its value goes to [subject][tag number][0]. With no matter tag
	 * the result is subjectLCode plus six zeros.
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
	 * Walks filled cells in subject, matter, detail order and emits tab-separated codes built from
	 * two digits each for subject, matter and detail, a zero, and the polarity digit. Cell
	 * [2][1][5] holding -4 gives "02010503"; [2][3][0] holding 0 gives "02030001".
	 */
	private String getSubjectD(int[][][] subDMap) {
		StringBuffer buf = new StringBuffer();
		for (int k=0; k < subDMap.length;k++) {
			for (int i=0; i < subDMap[k].length; i++) {
				for (int j=0; j < subDMap[k][i].length; j++) {
					if (subDMap[k][i][j] > Integer.MIN_VALUE) {
						String code = "";
						if (j > 9)
							code = ZERO+String.valueOf(k)+ZERO+String.valueOf(i)+String.valueOf(j)+ZERO;
						else
							code = ZERO+String.valueOf(k)+ZERO+String.valueOf(i)+ZERO+String.valueOf(j)+ZERO;
						buf.append(code+(subDMap[k][i][j] == 0 ? NEUTRAL : subDMap[k][i][j] > 0 ? POSITIVE : NEGATIVE));
						buf.append("\t");
					}
				}
			}
		}
		
		return buf.toString().trim();
	}

	/**
	 * Scans the numbered tags in order, so the highest-numbered present tag replaces the default.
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

	private String getId() {
		return String.valueOf(idNum++);
	}
	
	// trimmed text between <fieldName> and </fieldName>, or "" if the tag is absent
	public String getField(String buf, String fieldName) {
		buf = buf.trim();
		// The brackets are part of the search, so "<CONTENT>" never matches inside "<SUBCONTENT>",
		// nor "<SUBJECTL>" inside "<SUBJECTL01>".
		int start = buf.indexOf("<"+fieldName+">");
		if (start < 0)
			return "";
		
		// Skips the name plus "<" and ">": "TITLE" found at 0 moves start to 7.
		start = start + fieldName.length() + 2;
		
		int end = buf.indexOf("</"+fieldName+">", start);
		
		String nbuf = buf.substring(start, end);
		
		return nbuf.trim();
	}
	
	
	/**
	 * Builds the lists on the first call; a selector other than the three options returns null.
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
	 * Writes "(NAME", then the value on its own line after one space, then ")NAME".
	 */
	public void appender(StringBuffer buf, String fieldName, String fieldValue){
		buf.append('(').append(fieldName).append('\n');
		buf.append(' ').append(fieldValue).append('\n');
		buf.append(')').append(fieldName).append('\n');
	}
	
	/**
	 * args[0] is the input path and args[1] the output path.
	 */
	public static void main(String[] args) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(args[1]));
		OutputStreamWriter writer = new OutputStreamWriter(fos, 
    	    		"UTF-8");
    	BufferedWriter bw = new BufferedWriter(writer);
    	
		MetrixXMLtoDQDOCConvert cv = new MetrixXMLtoDQDOCConvert();
		cv.makeMap();
		cv.getDocument(new File(args[0]), bw);
		bw.close();
		
		System.out.println(docCounter);
		
		
	}
	/**
	 * This table allows subjects 01 to 02, matters 01 to 04 and details 01 to 10.
	 */
	private void makeMap() {
		map.put(STR_SUBJECT_L, "00000000");
		
		map.put("SUBJECTL01", "01000000");
		map.put("SUBJECTL02", "02000000");
				
		map.put(STR_SUBJECT_M, "00000000");
		map.put("SUBJECTM01", "00010000");
		map.put("SUBJECTM02", "00020000");
		map.put("SUBJECTM03", "00030000");
		map.put("SUBJECTM04", "00040000");
		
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
		
	}
	/**
	 * The bare prefix sorts first because it is a prefix of every numbered key, and two-digit
	 * numbering keeps lexical order equal to numeric order.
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
