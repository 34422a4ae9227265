/*
 * Tallies sentiment-coded classification results per category level and renders per-document
 * reports, both as tab-separated text. run hands its arguments to a tester's search and, on
 * SUCCESS, counts the input file's codes into map through putCode and suffix and writes a sorted
 * summary. runDocument pairs each result line, in order, with a "(DQ_DOC" … ")DQ_DOC" record of a
 * data file and resolves code digits to names loaded into categoryMap. The static counters
 * docCounter and zero are shared by both paths and reset to 0 when each report is built.
 */
package m2.extension.category.metrix;

import aiur.nexus.common.NxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import m2.context.common.ContextException;
import m2.earth.util.EarthException;

public class ResultMaker {

	public static int docCounter = 0;
	public static int zero = 0;

	public static final String NEUTRAL  = "1";
	public static final String POSITIVE = "2";
	public static final String NEGATIVE = "3";
	
	/**
	 * Bit values chosen by putCode and getName: L reads code digits 0-1, M digits 2-3, S digits
	 * 4-5 and D digits 6-7.
	 */
	public static byte OPT_SUBJECTL = 0x01;
	public static byte OPT_SUBJECTM = 0x02;
	public static byte OPT_SUBJECTS = 0x04;
	public static byte OPT_SUBJECTD = 0x08;
	
	public static String _TAB = "\t";
	public static String _NEWLINE = "\n";
	
	/**
	 * Running counts for one category key; suffix always raises total and at most one of the three
	 * sentiment fields, so total can exceed their sum when the emotion digit is not 1, 2 or 3.
	 */
	class Result {
		int total;
		int positive;
		int negative;
		int neutral;

		private Result() {
			this.total = 0;
			this.positive = 0;
			this.negative = 0;
			this.neutral = 0;
		}
	}
	/**
	 * Keys are 8-character category codes built by putCode; the map is not cleared, so repeated
	 * runs on one instance accumulate counts.
	 */
	HashMap<String, Result> map = new HashMap<String, Result>();
	/**
	 * Second-column codes of result lines in file order, with "--" for lines lacking one;
	 * categorizeResultDocument pairs entry j with the j-th data record.
	 */
	private List<String> codeList = new ArrayList<String>();
	
	public String metrixCategoryFile = "/home/example/categorizer/webManager/category/metrix_category.txt";
	
	/**
	 * Code-to-name table filled by initSubjectList and read by findSubject.
	 */
	HashMap<String, String> categoryMap = new HashMap<String, String>();

	private String categorizeResult(File file, BufferedWriter bw)
			throws IOException {
		StringBuffer buf = new StringBuffer();

		FileInputStream fis = new FileInputStream(file);
		InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		BufferedReader br = new BufferedReader(reader);
		String line = "";

		// Each line counts as a document; lines without a tab-separated second column only raise
		// zero.
		for (line = br.readLine(); line != null; line = br.readLine()) {
			docCounter++;
			String codes[] = line.split(_TAB);
			
			if ( codes.length <2 ) {
				zero++;
				continue;
			}
			
			putCode(codes[1], OPT_SUBJECTL);
			putCode(codes[1], OPT_SUBJECTM);
			putCode(codes[1], OPT_SUBJECTS);
				
		}

		int i = 0;
		Iterator iter = map.keySet().iterator();
		System.out.println("idx\tcode\ttotal\tneutral\tpositive\tnegative");

		// The keys sorted and then reversed give descending string order, e.g. "12000000",
		// "00340000", "00015600", which places level-L keys ahead of M and S keys.
		List<String> codeList = new ArrayList<String>();
		while (iter.hasNext()) {
			codeList.add((String) iter.next());
		}
		Collections.sort(codeList);
		Collections.reverse(codeList);
		StringBuffer inbuf = new StringBuffer();
		for (String code : codeList) {
			Result result = map.get(code);
			inbuf.append(i++).append(_TAB);
			inbuf.append(code).append(_TAB);
			inbuf.append(result.total).append(_TAB);
			inbuf.append(result.neutral).append(_TAB);
			inbuf.append(result.positive).append(_TAB);
			inbuf.append(result.negative);
			System.out.println(inbuf.toString());
			buf.append(inbuf).append(_NEWLINE);
			// Empties inbuf so the next row starts clean.
			inbuf.delete(0, inbuf.capacity());
		}
		buf.append("doccount").append(_TAB).append(docCounter).append(_TAB);
		buf.append("zero").append(_TAB).append(zero);
		// The totals are already in buf; resetting here lets the next call start from 0.
		docCounter = 0;
		zero = 0;
		bw.append(buf);
		br.close();
		return buf.toString();		
	}
	/**
	 * One data record paired with its result code; content keeps the full text, while s_content is
	 * shortened for the report.
	 */
	class ResultDocument {
		int id;
		String code;
		String content;
		String s_content;
		
		ResultDocument(int id, String code, String content, String s_content) {
			this.id = id;
			this.code = code;
			this.content = content;
			this.s_content = s_content;
		}
	}
	private List<ResultDocument> docList = new ArrayList<ResultDocument>();
	private String categorizeResultDocument(File resultFile, File dataFile)
	throws IOException {
	StringBuffer buf = new StringBuffer();
	BufferedReader br = new BufferedReader(new InputStreamReader( new FileInputStream(resultFile), "UTF-8") );
	String line = "";

	for (line = br.readLine(); line != null; line = br.readLine()) {
		docCounter++;
		String codes[] = line.split(_TAB);
		try {
			if ( codes.length < 2 ) {
				throw new Exception();
			}
		}
		catch ( Exception e) {
			zero ++;
			codeList.add("--");
			continue;
		}
		codeList.add(codes[1]);
	}
	br.close();

	BufferedReader br2 = new BufferedReader(new InputStreamReader( new FileInputStream(dataFile), "UTF-8") );
	line = br2.readLine();
	int j = 0;
	boolean opened = false;
	
	// The closing marker is checked before appending and the opening marker after, so neither
	// marker line enters buf and only the lines between them are parsed.
	for (; line != null; line = br2.readLine()) {
		if ( line.indexOf(")DQ_DOC")>-1) {
			String bufStr = buf.toString();
			String id = getField(bufStr, "ID");
			String content = getField(bufStr, "CONTENT");
			String subContent = getField(bufStr, "SUBCONTENT");
			String realContent = null;
			// Falls back to SUBCONTENT when CONTENT is empty or its tag is absent, since getField
			// returns "" then.
			if ( content.equals("") ) {
				realContent = subContent;
			}
			else {
				realContent = content;
			}
			ResultDocument doc = new ResultDocument(Integer.valueOf(id), codeList.get(j++), realContent, realContent );
			docList.add(doc);
			opened = false;
			buf = new StringBuffer();
		}
		if ( opened) {
			buf.append(line).append('\n');
		}
		if ( line.indexOf("(DQ_DOC")>-1) {
			opened = true;
		}
	}
	br2.close();
	// Loads categoryMap now, just before getName needs it for the rows below.
	initSubjectList();
	
	Iterator iter = docList.iterator();
	StringBuffer inbuf = new StringBuffer();
	while ( iter.hasNext() ) {
		ResultDocument document = (ResultDocument)iter.next();
		inbuf.append(document.id).append(_TAB);
		if ( document.s_content.length() > 36 ) {
			document.s_content = document.s_content.substring(0, 35);
		}
		inbuf.append(document.s_content).append(_TAB);
		// Only 8-character codes are split into four level names; any other code, including the
		// "--" placeholder, gives four "--" columns.
		if ( document.code.length()==8 ){
			inbuf.append(getName(document.code, Byte.valueOf(OPT_SUBJECTL))).append(_TAB);
			inbuf.append(getName(document.code, Byte.valueOf(OPT_SUBJECTM))).append(_TAB);
			inbuf.append(getName(document.code, Byte.valueOf(OPT_SUBJECTS))).append(_TAB);
			inbuf.append(getName(document.code, Byte.valueOf(OPT_SUBJECTD))).append(_TAB);
		}
		else{
			inbuf.append("--").append(_TAB);
			inbuf.append("--").append(_TAB);
			inbuf.append("--").append(_TAB);
			inbuf.append("--").append(_TAB);
		}
		buf.append(inbuf).append(_NEWLINE);
		inbuf.delete(0, inbuf.capacity());
	}
	buf.append("doccount").append(_TAB).append(docCounter).append(_TAB);
	buf.append("zero").append(_TAB).append(zero);
	docCounter = 0;
	zero = 0;
	
	return buf.toString();
}

	/**
	 * Linear scan returning the first record with a matching id, or "" when none matches or
	 * runDocument has not filled docList.
	 */
	private String getContents(int docID) throws IOException {
		for (int i = 0; i < docList.size(); i++) {
			ResultDocument resultDoc = docList.get(i);
			if (resultDoc.id == docID)
				return resultDoc.content;
		}
		return "";
	}

	/**
	 * Masks each digit pair into an 8-character lookup key, e.g. "12345602" gives L "12000000", M
	 * "00340000", S "00015600", and D reads "02" as 2, selecting the second label.
	 */
	private Object getName(String code, Byte opt) {
		String subject = "";
		String lms = "";
		if ( opt.byteValue() == OPT_SUBJECTL) {
			lms = code.substring(0, 2)+"000000";
			subject = findSubject(lms);
		}
		else if ( opt.byteValue() == OPT_SUBJECTM) {
			lms = "00"+code.substring(2, 4)+"0000";
			subject = findSubject(lms);
		}
		else if ( opt.byteValue() == OPT_SUBJECTS) {
			// A "00" small-level pair means no small category, so no lookup is made.
			if ( code.substring(4, 6).equals("00") ) {
				subject = "--";
			}
			else {
				lms = "0001"+code.substring(4, 6)+"00";
				subject = findSubject(lms);
			}
		}
		else if ( opt.byteValue() == OPT_SUBJECTD) {
			int d = Integer.valueOf(code.substring(6, 8));
			subject = d==1?"중립":(d==2?"긍정":(d==3?"부정":"--"));
		}
		return subject;
	}

	
	/**
	 * Scans every key and returns the matching name, or "" when the key is absent.
	 */
	private String findSubject(String lms) {
		String ret = "";
		Iterator iter = categoryMap.keySet().iterator();
		while(iter.hasNext()) {
			String key = (String)iter.next();
			if ( key.equals(lms) ) {
				ret = categoryMap.get(key);
			}
		}
		return ret;
	}

	/**
	 * Each line is a tab-separated code and name read with the platform default charset; I/O
	 * errors are printed and swallowed, leaving whatever was loaded.
	 */
	private void initSubjectList() {
		File cFile = new File(metrixCategoryFile);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(cFile)));
			String line = br.readLine();
			for (;line != null ; line = br.readLine()) {
				String lines[] = line.split(_TAB);
				categoryMap.put(lines[0], lines[1]);
			}
			br.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	  /**
	   * Returns the trimmed text between "(NAME" plus one separator character and the next
	   * ")NAME", e.g. "(ID 17)ID" gives "17"; an absent opening tag gives "", and an absent
	   * closing tag makes substring throw.
	   */
	  public String getField(String buf, String fieldName) {
			buf = buf.trim();
			int start = buf.indexOf("("+fieldName);
			if ( start<0 )
				return "";
			start += fieldName.length()+2;
			int end = buf.indexOf(")"+fieldName,start);
			String nbuf = buf.substring(start, end);
			return nbuf.trim();
	  	}
	

	/**
	 * The eighth character is the emotion digit; the option picks which digit pair survives into
	 * the key, so one line adds to three keys across the three calls.
	 */
	private void putCode(String str, byte option) {
		String emotion = str.substring(7, 8);
		String code = null;
		if (option == OPT_SUBJECTL) {
			code = str.substring(0, 2) + "000000";
		} else if (option == OPT_SUBJECTM) {
			code = "00"+str.substring(2, 4) + "0000";
		} else if (option == OPT_SUBJECTS) {
			code = "0001"+str.substring(4, 6) + "00";
		}
			
		if ( map.containsKey(code) ) {
			Result result = map.get(code);
			map.put(code, suffix(result, emotion));
		}
		else {
			map.put(code, suffix(emotion));
		}
	}

	
	/**
	 * Mutates and returns the same object, so the put in putCode re-stores an unchanged reference.
	 */
	private Result suffix(Result result, String emotion) {
		
		result.total++;
		
		if (emotion.equals(NEUTRAL))
			result.neutral++;
		else if (emotion.equals(POSITIVE))
			result.positive++;
		else if (emotion.equals(NEGATIVE))
			result.negative++;			
		
		return result;
	}
	
	private Result suffix(String emotion) {
		return suffix(new Result(), emotion);
	}
	
	public static String categoryFieldID = "";
	public static String settingFile = "";
	public static String collectionID = "";
	public static int resultSize = 0;
	public static String IP;
	public static int PORT ;
	public static String ID;
	public static int option;
	public static String docFile = "";
	
	public static String outputFile = "";

	public static final int SUCCESS = 0;
	
	/**
	 * Arguments are IP, port, input file, output file, setting file and document file; the field
	 * ID, result size and option are fixed before the tester is called.
	 */
	public String run(String[] args) throws IOException, ContextException,
			EarthException, NxException {

		IP = args[0];
		PORT = Integer.parseInt(args[1]);
		String inputFile = args[2];
		outputFile = args[3];
		settingFile = args[4];
		docFile = args[5];
		
		categoryFieldID = "DCAT";
		ID = "ID";
		resultSize = 3;
		option = 2;

		MetrixCategoryTester tester = new MetrixCategoryTester();
		String [] params = { IP, String.valueOf(PORT), settingFile, categoryFieldID, ID, String.valueOf(resultSize), docFile, String.valueOf(option), inputFile};

		int returnCode = tester.search(params);
		String resultStr = null;
		// The summary file is written only when search returns SUCCESS; otherwise null is
		// returned.
		if ( returnCode == SUCCESS ) {
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(outputFile)), "UTF-8");
			BufferedWriter bw = new BufferedWriter(writer);
			resultStr = categorizeResult(new File(inputFile), bw);
			bw.close();
			System.out.println("doccount\t"+docCounter);
			System.out.println("zero\t\t"+zero);
		}
		else {
			System.out.println("Failed ValuationMaker");
		}
		return resultStr;
		
	}

	/**
	 * args[0] is the result file and args[1] the DQ_DOC data file; the report is returned but not
	 * written to disk.
	 */
	public String runDocument(String[] args) throws IOException {

		
		String resultStr = categorizeResultDocument(new File(args[0]), new File(
				args[1]));
		
		System.out.println("doccount\t"+docCounter);
		System.out.println("zero\t\t"+zero);
		return resultStr;
	}

	/**
	 * Depends on runDocument having run first on this instance.
	 */
	public String getDocument(int docID) throws IOException {
		return getContents(docID);
	}

	/**
	 * Runs only the summary path through run, with the command-line arguments passed unchanged.
	 */
	public static void main(String[] args) throws IOException,
			ContextException, EarthException, NxException {

		ResultMaker cv= new ResultMaker();

		cv.run(args);

	}

}
