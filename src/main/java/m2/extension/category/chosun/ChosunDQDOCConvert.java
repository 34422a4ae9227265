/*
 * Walks a directory tree of article XML files and rewrites each file as a parenthesized DQ_DOC
 * record appended to one UTF-8 output file. count recurses into directories and sends each regular
 * file to getDocument. getDocument reads the whole file into one string and extracts each field
 * with plain indexOf searches. Articles with no subject, subject matter or subject detail accepted
 * by ChosunValidCategory give null and are left out. The static counters docCounter and
 * docCounter2 tally records written and files seen.
 */
package m2.extension.category.chosun;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;

public class ChosunDQDOCConvert {

	public static int docCounter = 0;
	
	public static int docCounter2 = 0;

	public ChosunDQDOCConvert(){
		
	}

	/**
	 * 젤 첫번째 파라메터는 조일닷컴의 디렉토리 경로 두번째 파라메터는 전체 기사를 합쳐놓는 파일의 fullpath
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(args[1]));
		OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
		BufferedWriter bw = new BufferedWriter(writer);

		ChosunDQDOCConvert cv = new ChosunDQDOCConvert();

		cv.count(new File(args[0]), bw);

		bw.close();

		System.out.println(docCounter + " / " + docCounter2);
	}
     
    public void count(File f, BufferedWriter bw) throws Exception {
	// listFiles gives null when f is not a readable directory, so that branch is skipped.
	File[] subFiles = f.listFiles();

	String d;
	if (subFiles != null) {
	    for (int i = 0; i < subFiles.length; i++) {
		if (subFiles[i].isFile()) {
		    try {
			d = getDocument(subFiles[i]);
			if (d != null) {
			    bw.append(d);
			    docCounter++;
			}
		    } catch (Exception e) {
			// The failing file's path is printed before the exception is rethrown, which ends the
			// whole walk.
			System.out.println(subFiles[i].getAbsolutePath());
			throw e;
		    }

		    // Counts every file, written or skipped; progress prints every 1000 files.
		    docCounter2++;
		    if (docCounter2 % 1000 == 0)
			System.out.println(docCounter + " / " + docCounter2);
		} else if (subFiles[i].isDirectory())
		    count(subFiles[i], bw);
	    }
	}
    }

    public String getDocument(File f) throws IOException {
	StringBuffer buf = new StringBuffer();
	FileInputStream fis = new FileInputStream(f);
	InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
	BufferedReader br = new BufferedReader(reader);
	String line = br.readLine();
	while (line != null) {
	    buf.append(line).append('\n');
	    line = br.readLine();
	}
	String temp = buf.toString();

	StringBuffer doc = new StringBuffer();
	// appender writes each field as (NAME, a line holding a space and the value, then )NAME, and
	// the record is framed the same way.
	doc.append("(DQ_DOC\n");

	String path = f.getAbsolutePath();
	// Skips the four characters of the directory marker so FILENAME keeps only the path after it;
	// without the marker, indexOf gives -1, st becomes 3 and the first three characters are cut.
	int st = path.indexOf("조선일보") + 4;
	appender(doc, "FILENAME", path.substring(st));
	appender(doc, "DATEANDTIME", this.getDateAndTime(temp));
	appender(doc, "PROVIDERID", this.getProviderId(temp));
	appender(doc, "DATEID", this.getDateId(temp));
	appender(doc, "NEWSITEMID", this.getNewsItemId(temp));
	appender(doc, "HEADLINE", this.getHeadLine(temp));
	appender(doc, "DATELINE", this.getDateLine(temp));
	appender(doc, "BYLINE", this.getByLine(temp));
	appender(doc, "KEYWORDLINE", this.getKeywordLine(temp));
	appender(doc, "COMMENT", this.getComment(temp));
	appender(doc, "COPYRIGHTHOLDER", this.getCopyrightHolder(temp));

	String l = this.getSubject(temp);
	String m = this.getSubjectMatter(temp);
	String s = this.getSubjectDetail(temp);

	// Records whose three filtered subject lists are all empty are dropped before any subject or
	// content field is added.
	if (l.length() == 0 && m.length() == 0 && s.length() == 0) {
	    br.close();
	    return null;
	}

	appender(doc, "SUBJECT", l);
	appender(doc, "SUBJECTMATTER", m);
	appender(doc, "SUBJECTDETAIL", s);
	appender(doc, "SUBJECTINFO", this.getSubjectInfo(temp));

	appender(doc, "CONTENT", this.getContent(temp));

	doc.append(")DQ_DOC\n");
	br.close();

	return doc.toString();
    }

    public String getByLineAndSubject(File f) throws IOException {
	StringBuffer buf = new StringBuffer();
	FileInputStream fis = new FileInputStream(f);
	InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
	BufferedReader br = new BufferedReader(reader);
	String line = br.readLine();
	while (line != null) {
	    buf.append(line).append('\n');
	    line = br.readLine();
	}
	String temp = buf.toString();

	StringBuffer doc = new StringBuffer();

	String bl = this.getByLine(temp);
	String m = this.getSubjectMatter(temp);

	// A record is produced only when there is both a byline and at least one accepted subject
	// matter, and it holds just those two fields.
	if (bl.length() != 0 && m.length() != 0) {
	    doc.append("(DQ_DOC\n");
	    appender(doc, "BYLINE", this.getByLine(temp));
	    appender(doc, "SUBJECTMATTER", m);
	    doc.append(")DQ_DOC\n");
	    br.close();

	    return doc.toString();
	} else {
	    br.close();
	    return null;
	}

    }

    public void appender(StringBuffer buf, String fieldName, String fieldValue) {
	buf.append('(').append(fieldName).append('\n');
	buf.append(' ').append(fieldValue).append('\n');
	buf.append(')').append(fieldName).append('\n');
    }

    public String getField(String buf, String fieldName) {
	// Searches a trimmed copy; start then moves past the opening tag, which is the name plus two
	// brackets, so <HeadLine> skips 10 chars.
	buf = buf.trim();
	int start = buf.indexOf("<" + fieldName + ">");
	if (start < 0)
	    return "";
	start += fieldName.length() + 2;
	int end = buf.indexOf("</" + fieldName + ">", start);
	String nbuf = buf.substring(start, end);
	return nbuf.trim();
    }

    public String getDateAndTime(String buf) {
	return getField(buf, "DateAndTime");
    }

    public String getProviderId(String buf) {

	return getField(buf, "ProviderId");

    }

    public String getDateId(String buf) {
	return getField(buf, "DateId");
    }

    public String getNewsItemId(String buf) {
	return getField(buf, "NewsItemId");
    }

    public String getHeadLine(String buf) {
	return getField(buf, "HeadLine");
    }

    public String getDateLine(String buf) {
	String stDate = getField(buf, "DateLine");
	// Strips dashes, spaces and colons; for example, 12-34 56:78 becomes 12345678.
	stDate = stDate.replaceAll("-", "");
	stDate = stDate.replaceAll(" ", "");
	stDate = stDate.replaceAll(":", "");
	return stDate;
    }

    public String getByLine(String buf) {
	return getField(buf, "ByLine");
    }

    public String getKeywordLine(String buf) {
	return getField(buf, "KeywordLine");
    }

    public String getComment(String buf) {
	int fIndex = buf.indexOf("<Comment");
	if (fIndex < 0)
	    return "";
	// The open tag is matched by prefix and the value starts after its first '>', so attributes on
	// the Comment tag are passed over.
	int start = buf.indexOf(">", fIndex) + 1;
	int end = buf.indexOf("</Comment>");
	String nbuf = buf.substring(start, end);
	return nbuf.trim();
    }

    public String getCopyrightHolder(String buf) {
	return getField(buf, "CopyrightHolder");
    }

    public String getSubject(String buf) throws IOException {
	int start;
	int end = 0;
	int fIndex;
	String nbuf;
	HashSet<String> subjectSet = new HashSet<String>();
	while (true) {
	    // end holds the position of the previous value's closing quote, so each search resumes
	    // after the last match; the trailing space stops the pattern from matching SubjectMatter
	    // or SubjectDetail tags.
	    fIndex = buf.indexOf("<Subject ", end);
	    if (fIndex < 0)
		break;
	    // 12 is the length of FormalName=" so start lands on the value's first char.
	    start = buf.indexOf("FormalName=\"", fIndex) + 12;
	    end = buf.indexOf("\"", start);
	    nbuf = buf.substring(start, end).trim();
	    // The HashSet drops repeated names, so the tab-joined result lists each name once, in no
	    // fixed order.
	    subjectSet.add(nbuf);
	}

	StringBuffer subjects = new StringBuffer();

	Iterator<String> iter = subjectSet.iterator();
	while (iter.hasNext()) {
	    String s = iter.next();
	    // Keeps only names accepted at this level; the final trim removes the trailing tab.
	    if (ChosunValidCategory.getInstance().lcat(s)) {
		subjects.append(s).append('\t');
	    }
	}

	return subjects.toString().trim();
    }

    public String getSubjectMatter(String buf) throws IOException {
	int start;
	int end = 0;
	int fIndex;
	String nbuf;
	HashSet<String> subjectSet = new HashSet<String>();
	while (true) {
	    fIndex = buf.indexOf("<SubjectMatter", end);
	    if (fIndex < 0)
		break;
	    start = buf.indexOf("FormalName=\"", fIndex) + 12;
	    end = buf.indexOf("\"", start);
	    nbuf = buf.substring(start, end).trim();
	    subjectSet.add(nbuf);
	}

	StringBuffer subjects = new StringBuffer();

	Iterator<String> iter = subjectSet.iterator();
	while (iter.hasNext()) {
	    String s = iter.next();
	    if (ChosunValidCategory.getInstance().mcat(s)) {
		subjects.append(s).append('\t');
	    }
	}

	return subjects.toString().trim();
    }

    public String getSubjectDetail(String buf) throws IOException {
	int start;
	int end = 0;
	int fIndex;
	String nbuf;
	HashSet<String> subjectSet = new HashSet<String>();
	while (true) {
	    fIndex = buf.indexOf("<SubjectDetail", end);
	    if (fIndex < 0)
		break;
	    start = buf.indexOf("FormalName=\"", fIndex) + 12;
	    end = buf.indexOf("\"", start);
	    nbuf = buf.substring(start, end).trim();
	    subjectSet.add(nbuf);
	}

	StringBuffer subjects = new StringBuffer();

	Iterator<String> iter = subjectSet.iterator();
	while (iter.hasNext()) {
	    String s = iter.next();
	    if (ChosunValidCategory.getInstance().scat(s)) {
		subjects.append(s).append('\t');
	    }
	}

	return subjects.toString().trim();
    }

    public String getSubjectInfo(String buf) {
	int fIndex = buf.indexOf("SubjectInfo");
	if (fIndex < 0)
	    return "";
	// Only the first SubjectInfo occurrence is read; 7 is the length of Value=".
	int start = buf.indexOf("Value=\"", fIndex) + 7;
	int end = buf.indexOf("\"", start);
	String nbuf = buf.substring(start, end);

	return nbuf.trim();
    }

    public String getContent(String buf) {
	int start = buf.indexOf("<DataContent><![CDATA[");
	if (start < 0)
	    return "";
	// 22 is the length of the <DataContent><![CDATA[ marker, so start lands on the content's first
	// char.
	start += 22;
	int end = buf.indexOf("]]></DataContent>", start);
	String nbuf = buf.substring(start, end);

	// Puts a space after each newline so continuation lines get the same one-space indent that
	// appender gives the value's first line.
	nbuf = nbuf.replaceAll("\n", "\n ");
	return nbuf.trim();
    }
}
