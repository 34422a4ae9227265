/*
 * Converts a directory tree of tagged news files into one UTF-8 text file made of parenthesized
 * DQ_DOC blocks. main opens the writer and calls count, which walks the tree and passes each file
 * to getDocument. getDocument pulls out fields with plain string searches and writes each one
 * through appender. The three subject scans check every category name against ChosunValidCategory,
 * and a file with no valid category at any level is skipped. Two static counters, shared by all
 * instances, track documents written and files visited.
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

public class ChosunDQDOCConvertToHani {
    /**
     * Counts documents actually appended to the output; files whose three subject fields all come
     * out empty are not counted here.
     */
    public static int docCounter = 0;
    /**
     * Counts every regular file visited, whether or not it produced a document; together with
     * docCounter it forms the "written / visited" progress line.
     */
    public static int docCounter2 = 0;
    
    /**
     * Walks dir depth first, recursing into subdirectories, and appends each file's converted
     * block to bw in listing order. If listFiles returns null, nothing is done. An exception while
     * converting a file prints that file's path and is rethrown, which stops the whole walk;
     * blocks already written stay in bw.
     */
    public void count(File dir, BufferedWriter bw) throws Exception {
        File[] subFiles = dir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < subFiles.length; i++) {
                if (subFiles[i].isFile()) {
                    try {
                        
                        
                        
                        String d = getDocument(subFiles[i]);
                        if (d != null) {
                            bw.append(d);
                            docCounter++;
                        }
                    } catch (Exception e) {
                        System.out.println(subFiles[i].getAbsolutePath());
                        throw e;
                    }
                    docCounter2++;
                    // Prints progress every 1000 visited files; for example "950 / 1000" means 50
                    // of those files produced no document.
                    if (docCounter2 % 1000 == 0) {
                        System.out.println(docCounter + " / " + docCounter2);
                        
                    }
                } else if (subFiles[i].isDirectory()) {
                    count(subFiles[i], bw);
                }
            }
        }
    }
    
    /**
     * Reads the whole file as UTF-8 into one string, extracts tagged fields with string searches
     * rather than an XML parser, and wraps them in the block format written by appender. Returns
     * null, so the caller skips the file, when no subject level has a value left after filtering.
     */
    public String getDocument(File f) throws IOException {
        StringBuffer buf = new StringBuffer();
        FileInputStream fis = new FileInputStream(f);
        InputStreamReader reader = new InputStreamReader(fis, "UTF-8"); //$NON-NLS-1$
        BufferedReader br = new BufferedReader(reader);
        
        String line = br.readLine();
        while (line != null) {
            // readLine strips line terminators, so '\n' is added back to each line, which also
            // turns CRLF input into LF.
            buf.append(line).append('\n');
            line = br.readLine();
        }
        
        String temp = buf.toString();
        
        StringBuffer doc = new StringBuffer();
        doc.append("(DQ_DOC\n"); //$NON-NLS-1$
        
        doc.append("(FILENAME\n"); //$NON-NLS-1$
        String path = f.getAbsolutePath();
        // Keeps only the part of the path after a fixed marker directory name; 4 is that marker's
        // length in characters, so the recorded path starts at the separator that follows it.
        int st = path.indexOf("조선일보") + 4; //$NON-NLS-1$
        path = path.substring(st);
        doc.append(' ').append(path).append('\n');
        doc.append(")FILENAME\n"); //$NON-NLS-1$
        
        appender(doc, "NEWSITEMID", getNewsItemId(temp)); //$NON-NLS-1$
        
        appender(doc, "HEADLINE", getHeadLine(temp)); //$NON-NLS-1$
        
        String l = getSubject(temp);
        String m = getSubjectMatter(temp);
        String s = getSubjectDetail(temp);
        
        // All three subject lookups run before anything category-related is written, so a file
        // with no valid category is dropped without emitting a half-built block.
        if(l.length() == 0 && m.length() == 0 && s.length() == 0) {
            br.close();
            return null;
        }
        
        appender(doc, "SUBJECT", l); //$NON-NLS-1$
        appender(doc, "SUBJECTMATTER", m); //$NON-NLS-1$
        appender(doc, "SUBJECTDETAIL", s); //$NON-NLS-1$
        
        // SUBJECTINFO holds the SubjectInfo value and the KeywordLine text, separated by a
        // newline.
        appender(doc, "SUBJECTINFO", getSubjectInfo(temp) + '\n' + getKeywordLine(temp)); //$NON-NLS-1$
        
        appender(doc, "CONTENT", getContent(temp)); //$NON-NLS-1$
        
        doc.append(")DQ_DOC\n"); //$NON-NLS-1$
        
        br.close();
        
        return doc.toString();
    }
    
    /**
     * Writes one field as three lines: '(' plus the name, then the value indented by one space,
     * then ')' plus the name. For example, ("HEADLINE", "abc") gives "(HEADLINE\n
     * abc\n)HEADLINE\n".
     */
    public void appender(StringBuffer buf, String fieldName, String fieldValue) {
        buf.append('(').append(fieldName).append('\n');
        buf.append(' ').append(fieldValue).append('\n');
        buf.append(')').append(fieldName).append('\n');
    }
    
    /**
     * Returns the trimmed text between the first <fieldName> and the next </fieldName> after it.
     * Returns "" when the opening tag is absent; an opening tag that carries attributes does not
     * match.
     */
    public String getField(String buf, String fieldName) {
        buf = buf.trim();
        
        int start = buf.indexOf("<" + fieldName + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        if (start < 0)
            return ""; //$NON-NLS-1$
        // Skips past the opening tag, which is fieldName plus its two angle brackets; for
        // "HeadLine" start moves forward by 10.
        start += fieldName.length() + 2;
        int end = buf.indexOf("</" + fieldName + ">", start); //$NON-NLS-1$ //$NON-NLS-2$
        String nbuf = buf.substring(start, end);
        return nbuf.trim();
    }
    
    public String getDateAndTime(String buf) {
        return getField(buf, "DateAndTime"); //$NON-NLS-1$
    }
    
    public String getProviderId(String buf) {
        return getField(buf, "ProviderId"); //$NON-NLS-1$
    }
    
    public String getDateId(String buf) {
        return getField(buf, "DateId"); //$NON-NLS-1$
    }
    
    public String getNewsItemId(String buf) {
        return getField(buf, "NewsItemId"); //$NON-NLS-1$
    }
    
    public String getHeadLine(String buf) {
        return getField(buf, "HeadLine"); //$NON-NLS-1$
    }
    
    /**
     * Removes every dash, space and colon from the DateLine text; for example "12-34 56:78"
     * becomes "12345678", and "" stays "".
     */
    public String getDateLine(String buf) {
        String stDate = getField(buf, "DateLine");
        
        stDate = stDate.replaceAll("-", "");
        stDate = stDate.replaceAll(" ", "");
        stDate = stDate.replaceAll(":", "");
        
        return stDate;
    }
    
    public String getByLine(String buf) {
        return getField(buf, "ByLine"); //$NON-NLS-1$
    }
    
    public String getKeywordLine(String buf) {
        return getField(buf, "KeywordLine"); //$NON-NLS-1$
    }
    
    /**
     * Unlike getField, this lets the opening Comment tag carry attributes, because the text starts
     * after the first '>' following "<Comment".
     */
    public String getComment(String buf) {
        int fIndex = buf.indexOf("<Comment"); //$NON-NLS-1$
        if (fIndex < 0)
            return ""; //$NON-NLS-1$
        int start = buf.indexOf(">", fIndex) + 1; //$NON-NLS-1$
        int end = buf.indexOf("</Comment>"); //$NON-NLS-1$
        String nbuf = buf.substring(start, end);
        return nbuf.trim();
    }
    
    public String getCopyrightHolder(String buf) {
        return getField(buf, "CopyrightHolder"); //$NON-NLS-1$
    }
    
    /**
     * Collects the FormalName attribute of each <Subject ...> element into a set, so duplicates
     * collapse. It keeps only the names that ChosunValidCategory accepts as large categories and
     * joins them with tabs. HashSet order is not input order, and the result is "" when no name
     * survives.
     */
    public String getSubject(String buf) throws IOException {
        HashSet<String> subjectSet = new HashSet<String>();
        int end = 0;
        
        while(true) {
            // The trailing space in the pattern stops it from matching <SubjectMatter,
            // <SubjectDetail or <SubjectInfo.
            int fIndex = buf.indexOf("<Subject ", end); //$NON-NLS-1$
            if (fIndex < 0)
                break;
            // 12 is the length of FormalName=" so start lands on the first character of the value.
            int start = buf.indexOf("FormalName=\"", fIndex) + 12; //$NON-NLS-1$
            // Moving end to the closing quote makes the next search resume after this element's
            // name.
            end = buf.indexOf("\"", start); //$NON-NLS-1$
            String nbuf = buf.substring(start, end).trim();
            subjectSet.add(nbuf);
        }
        
        StringBuffer subjects = new StringBuffer();
        Iterator<String> iter = subjectSet.iterator();
        while(iter.hasNext()) {
            String s = iter.next();
            if(ChosunValidCategory.getInstance().lcat(s))
                subjects.append(s).append('\t');
        }
        
        // trim drops the trailing tab left after the last appended name.
        return subjects.toString().trim();
    }

    /**
     * Same scan as getSubject, but over SubjectMatter elements and filtered by the medium-category
     * list.
     */
    public String getSubjectMatter(String buf) throws IOException {
        HashSet<String> subjectSet = new HashSet<String>();
        int end = 0;
        
        while(true) {
            int fIndex = buf.indexOf("<SubjectMatter", end); //$NON-NLS-1$
            if (fIndex < 0)
                break;
            int start = buf.indexOf("FormalName=\"", fIndex) + 12; //$NON-NLS-1$
            end = buf.indexOf("\"", start); //$NON-NLS-1$
            String nbuf = buf.substring(start, end).trim();
            subjectSet.add(nbuf);
        }
        
        StringBuffer subjects = new StringBuffer();
        Iterator<String> iter = subjectSet.iterator();
        while(iter.hasNext()) {
            String s = iter.next();
            if(ChosunValidCategory.getInstance().mcat(s))
                subjects.append(s).append('\t');
        }
        
        return subjects.toString().trim();
    }

    /**
     * Same scan again, over SubjectDetail elements and filtered by the small-category list.
     */
    public String getSubjectDetail(String buf) throws IOException {
        HashSet<String> subjectSet = new HashSet<String>();
        int end = 0;
        
        while(true) {
            int fIndex = buf.indexOf("<SubjectDetail", end); //$NON-NLS-1$
            if (fIndex < 0)
                break;
            int start = buf.indexOf("FormalName=\"", fIndex) + 12; //$NON-NLS-1$
            end = buf.indexOf("\"", start); //$NON-NLS-1$
            String nbuf = buf.substring(start, end).trim();
            subjectSet.add(nbuf);
        }
        
        StringBuffer subjects = new StringBuffer();
        Iterator<String> iter = subjectSet.iterator();
        while(iter.hasNext()) {
            String s = iter.next();
            if(ChosunValidCategory.getInstance().scat(s))
                subjects.append(s).append('\t');
        }
        
        return subjects.toString().trim();
    }

    /**
     * Takes the Value attribute that follows the first occurrence of the text SubjectInfo anywhere
     * in buf; 7 is the length of Value=".
     */
    public String getSubjectInfo(String buf) {
        int fIndex = buf.indexOf("SubjectInfo"); //$NON-NLS-1$
        if (fIndex < 0)
            return ""; //$NON-NLS-1$
        int start = buf.indexOf("Value=\"", fIndex) + 7; //$NON-NLS-1$
        int end = buf.indexOf("\"", start); //$NON-NLS-1$
        String nbuf = buf.substring(start, end);
        return nbuf.trim();
    }
    
    /**
     * Extracts the CDATA body of DataContent; 22 is the combined length of "<DataContent>" (13)
     * and "<![CDATA[" (9). Each embedded newline gets a space after it, so continuation lines
     * carry the same one-space indent that appender gives the first value line.
     */
    public String getContent(String buf) {
        int start = buf.indexOf("<DataContent><![CDATA["); //$NON-NLS-1$
        if(start < 0) return "";
        start += 22;
        int end = buf.indexOf("]]></DataContent>", start); //$NON-NLS-1$
        String nbuf = buf.substring(start, end);
        nbuf = nbuf.replaceAll("\n", "\n ");
        return nbuf.trim();
    }
    
    /**
     * args[0] is the input directory and args[1] is the output file, written as UTF-8. Closing bw
     * flushes the buffered text before the final counts are printed.
     */
    public static void main(String[] args) throws Exception {
        
        FileOutputStream fos = new FileOutputStream(new File(args[1]));
        OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
        BufferedWriter bw = new BufferedWriter(writer);
        
        ChosunDQDOCConvertToHani cv = new ChosunDQDOCConvertToHani();
        cv.count(new File(args[0]), bw);
        
        bw.close();
        System.out.println(docCounter + " / " + docCounter2);
        
    }
}
