/*
 * Walks a directory tree of UTF-8 news item files and writes one parenthesized DQ_DOC record per
 * file into a single output file, pulling tag text and attribute values out with plain string
 * searches. main takes the input root and the output path, and count recurses through the tree,
 * calls getDocument on each file and appends the record it returns. getDocument reads the whole
 * file into one string, and each getX helper searches that string on its own. Files with no
 * Subject, SubjectMatter or SubjectDetail codes yield no record, and two static counters track
 * records written against files seen.
 */
package m2.extension.category.hani;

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

public class HaniDQDOCConvert {
	/**
	 * Records written; static so that main can print the totals after count returns.
	 */
	public static int docCounter = 0;
	/**
	 * Files converted without error, including those skipped for having no subject codes.
	 */
	public static int docCounter2 = 0;
	/**
	 * Depth-first: entries are handled in listFiles order, and directories are recursed into as
	 * they are met. A null listing, as for a non-directory, is skipped. An exception from any file
	 * prints its path and is rethrown, which ends the whole run.
	 */
	public void count(File dir, BufferedWriter bw) throws Exception {
		File[] subFiles = dir.listFiles();
		if (subFiles != null) {
			for (int i = 0; i < subFiles.length; i++) {
				if (subFiles[i].isFile()) {
					try {
						String d = getDocument(subFiles[i]);
						if(d != null) {
							bw.append(d);
							docCounter++;
						}
					} catch(Exception e) {
						System.out.println(subFiles[i].getAbsolutePath());
						throw e;
					}
					docCounter2++;
					// Prints progress every 1000 files as written / seen, e.g. "950 / 1000" when
					// 50 files had no subject codes.
					if(docCounter2 % 1000 == 0) {
						System.out.println(docCounter + " / " + docCounter2);
					}
				} else if (subFiles[i].isDirectory()) {
					count(subFiles[i], bw);
				}
			}
		}
	}
	
	/**
	 * Each field is a "(NAME" line, a space-prefixed value line and a ")NAME" line, all wrapped in
	 * DQ_DOC. FILENAME holds only the bare file name, without its directories.
	 */
	public String getDocument(File f) throws IOException {
		StringBuffer buf = new StringBuffer();
		FileInputStream fis = new FileInputStream(f);
		InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		BufferedReader br = new BufferedReader(reader);
		// readLine strips line terminators, so re-adding '\n' turns CRLF input into LF.
		for(String line = br.readLine(); line != null; line = br.readLine()) {
			buf.append(line).append('\n');
		}
		String temp = buf.toString();
		
		StringBuffer doc = new StringBuffer();
		doc.append("(DQ_DOC\n");
			doc.append("(FILENAME\n");
			String path = f.getName();
			doc.append(' ').append(path).append('\n');
			doc.append(")FILENAME\n");
			this.appender(doc, "NEWSITEMID", this.getNewsItemId(temp));
			this.appender(doc, "HEADLINE", this.getHeadLine(temp));
			String l = getSubject(temp);
			String m = getSubjectMatter(temp);
			String s = getSubjectDetail(temp);
			// 분류 정보가 전혀 없는 문서는 건너뜀
			if(l.length()==0 && m.length()==0 && s.length()==0) {
				// This early return skips the close at the end, so the reader is closed here too.
				br.close();
				return null;
			}
			this.appender(doc, "SUBJECT", l);
			this.appender(doc, "SUBJECTMATTER", m);
			this.appender(doc, "SUBJECTDETAIL", s);
			this.appender(doc, "SUBJECTINFO", getSubjectInfo(temp));
			this.appender(doc, "CONTENT", getContent(temp));
		doc.append(")DQ_DOC\n");
		br.close();
		return doc.toString();
	}
	
	/**
	 * For example, appender(doc, "HEADLINE", "abc") adds "(HEADLINE\n abc\n)HEADLINE\n". A value
	 * that contains newlines is written as it stands.
	 */
	public void appender(StringBuffer buf, String fieldName, String fieldValue) {
		buf.append('(').append(fieldName).append('\n');
		buf.append(' ').append(fieldValue).append('\n');
		buf.append(')').append(fieldName).append('\n');
	}
	
	/**
	 * Returns the trimmed text between the first <name> and the next </name>. For "HeadLine" the
	 * start moves past 8 characters plus 2 for the brackets. A missing opening tag yields "". An
	 * opening tag with no later closing tag leaves end at -1, and substring throws. Tags that
	 * carry attributes are not matched.
	 */
	public String getField(String buf, String fieldName) {
		buf = buf.trim();
		int start = buf.indexOf("<"+fieldName+">");
		if(start < 0) {
			return "";
		} else {
			start += fieldName.length()+2;
		}
		int end = buf.indexOf("</"+fieldName+">", start);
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
	/**
	 * Removes '-', ' ' and ':' so that "12-34 56:78" becomes "12345678".
	 */
	public String getDateLine(String buf) {
		String stDate = getField(buf, "DateLine");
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
	/**
	 * Skips to the next '>' so that a Comment tag with attributes still matches; the closing tag
	 * is searched from the start of the string, not from fIndex.
	 */
	public String getComment(String buf) {
		int fIndex = buf.indexOf("<Comment");
		if(fIndex < 0) {
			return "";
		}
		int start = buf.indexOf(">", fIndex) + 1;
		int end = buf.indexOf("</Comment>");
		String nbuf = buf.substring(start, end);
		return nbuf.trim();
	}
	public String getCopyrightHolder(String buf) {
		return getField(buf, "CopyrightHolder");
	}
	
	/**
	 * Collects the FormalName value after each "<Subject " tag; the trailing space keeps
	 * <SubjectMatter and <SubjectDetail from matching. 12 is the length of FormalName=". Searching
	 * resumes from the closing quote. The HashSet drops duplicates, and the tab-joined result
	 * follows the set's unspecified order.
	 */
	public String getSubject(String buf) throws IOException {
		HashSet<String> subjectSet = new HashSet<String>();
		int end = 0;
		while(true) {
			int fIndex = buf.indexOf("<Subject ", end);
			if(fIndex < 0) {
				break;
			}
			int start = buf.indexOf("FormalName=\"", fIndex) + 12;
			end = buf.indexOf("\"", start);
			String nbuf = buf.substring(start, end).trim();
			subjectSet.add(nbuf);
		}
		StringBuffer subjects = new StringBuffer();
		for(Iterator<String> iter = subjectSet.iterator(); iter.hasNext();) {
			String s = iter.next();
			subjects.append(s).append('\t');
		}
		return subjects.toString().trim();
	}
	
	/**
	 * Same scheme as getSubject, applied to <SubjectMatter tags.
	 */
	public String getSubjectMatter(String buf) throws IOException {
		HashSet<String> subjectSet = new HashSet<String>();
		int end = 0;
		while(true) {
			int fIndex = buf.indexOf("<SubjectMatter", end);
			if(fIndex < 0) {
				break;
			}
			int start = buf.indexOf("FormalName=\"", fIndex) + 12;
			end = buf.indexOf("\"", start);
			String nbuf = buf.substring(start, end).trim();
			subjectSet.add(nbuf);
		}
		StringBuffer subjects = new StringBuffer();
		for(Iterator<String> iter = subjectSet.iterator(); iter.hasNext();) {
			String s = iter.next();
			subjects.append(s).append('\t');
		}
		return subjects.toString().trim();
	}

	/**
	 * Same scheme, applied to <SubjectDetail tags.
	 */
	public String getSubjectDetail(String buf) throws IOException {
		HashSet<String> subjectSet = new HashSet<String>();
		int end = 0;
		while(true) {
			int fIndex = buf.indexOf("<SubjectDetail", end);
			if(fIndex < 0) {
				break;
			}
			int start = buf.indexOf("FormalName=\"", fIndex) + 12;
			end = buf.indexOf("\"", start);
			String nbuf = buf.substring(start, end).trim();
			subjectSet.add(nbuf);
		}
		StringBuffer subjects = new StringBuffer();
		for(Iterator<String> iter = subjectSet.iterator(); iter.hasNext();) {
			String s = iter.next();
			subjects.append(s).append('\t');
		}
		return subjects.toString().trim();
	}
	
	/**
	 * Uses only the first occurrence of the text SubjectInfo, returning the Value attribute found
	 * after it; 7 is the length of Value=".
	 */
	public String getSubjectInfo(String buf) {
		int fIndex = buf.indexOf("SubjectInfo");
		if(fIndex < 0) {
			return "";
		}
		int start = buf.indexOf("Value=\"", fIndex) + 7;
		int end = buf.indexOf("\"", start);
		String nbuf = buf.substring(start, end);
		return nbuf.trim();
	}
	
	/**
	 * 22 is the length of "<DataContent><![CDATA[" (13 + 9). A space is inserted after every inner
	 * newline, so each content line after the first starts with a space, like the value lines
	 * appender writes.
	 */
	public String getContent(String buf) {
		int start = buf.indexOf("<DataContent><![CDATA[");
		if(start < 0) {
			return "";
		} else {
			start += 22;
		}
		int end = buf.indexOf("]]></DataContent>", start);
		String nbuf = buf.substring(start, end);
		nbuf = nbuf.replaceAll("\n","\n ");
		return nbuf.trim();
	}
	
	/**
	 * args[0] is the input root and args[1] the output file; closing bw flushes the buffered
	 * records.
	 */
	public static void main (String[] args) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(args[1]));
		OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
		BufferedWriter bw = new BufferedWriter(writer);
		HaniDQDOCConvert cv = new HaniDQDOCConvert();
		cv.count(new File(args[0]), bw);
		bw.close();
		System.out.println(docCounter+" / "+docCounter2);
	}
}
