/*
 * Reads documents from a text file in which each document sits between "(DQ_DOC" and ")DQ_DOC"
 * lines and each field between "(NAME" and ")NAME" lines, keeping only fields whose names are in a
 * chosen set. That set comes either from init, which takes the schema ids from a collection
 * setting XML read through JAXB, or from the two-argument load. A caller then calls next until it
 * returns false, reads values with getField or writes the current document in one of three
 * formats, and finally calls close. The value map, the ordered name list and the text buffer are
 * shared by next and the writers.
 */
package m2.extension.category.kisti;

import aiur.nexus.common.NxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.collection.SchemaSettingType;

public class DocumentReader {
	/**
	 * Set by getFieldList from the setting's base directory; it stays empty until init or
	 * getFieldList runs.
	 */
	public String COLLECTION_HOME = "";
	
	/**
	 * fieldList keeps names in the order next stored them and can hold a name twice; docMap then
	 * keeps only the last value, so the writers emit that last value twice.
	 */
	private ArrayList<String> fieldList = new ArrayList<String>();
	private HashSet<String> fieldSet = new HashSet<String>();
	private HashMap<String, String> docMap = new HashMap<String, String>();
	private BufferedReader br = null;
	
	String START_TAG = "(DQ_DOC";
	String END_TAG = ")DQ_DOC";
	
	/**
	 * Collects the lines of the field being read; next clears it at each opening field line.
	 */
	StringBuffer buffer = new StringBuffer();
	
	public void init(String collectionSettingFile) throws FileNotFoundException, JAXBException{
		this.fieldSet = this.getFieldList(collectionSettingFile);
	}
	
	/**
	 * For example, "data.UTF-8" opens with charset "UTF-8", and a name without a dot uses the
	 * whole name, because lastIndexOf gives -1. The field set is left as it is, so init must run
	 * first or next finds no fields.
	 */
	public void load(String infile) throws IOException{
		// the file extension names the encoding
		int idx = infile.lastIndexOf('.');
		String ext = infile.substring(idx+1);
		br = new BufferedReader(new InputStreamReader(new FileInputStream(infile), ext));
	}
	
	/**
	 * Besides returning the schema ids, with duplicates collapsed by the set, this records the
	 * base directory in COLLECTION_HOME.
	 */
	public HashSet<String> getFieldList(String collectionSettingFile) throws FileNotFoundException, JAXBException{
		HashSet<String> hs = new HashSet<String>();
		CollectionSetting collectionSetting = (CollectionSetting) DocumentReader.getSettingObj(collectionSettingFile, "m2.context.setting.collection");
		
		COLLECTION_HOME = collectionSetting.getBaseDirectory();
		
		List<SchemaSettingType> schemaSetting = collectionSetting.getSchemaSetting();
		for(SchemaSettingType schema : schemaSetting){
			hs.add(schema.getId());
		}
		return hs;
	}
	
	/**
	 * Replaces whatever set init built with exactly the given names.
	 */
	public void load(String infile, String[] fields) throws IOException, NxException, JAXBException{
		int idx = infile.lastIndexOf('.');
		String ext = infile.substring(idx+1);
		br = new BufferedReader(new InputStreamReader(new FileInputStream(infile), ext));
		
		fieldSet.clear();
		for(int i=0; i<fields.length; i++){
			fieldSet.add(fields[i]);
		}
	}
	
	public void close() throws IOException{
		br.close();
	}
	
	/**
	 * Skips to the next exact "(DQ_DOC" line, then reads until the next "(DQ_DOC" or ")DQ_DOC"
	 * line. Each field value is its lines joined with a newline after each, so "(DDC", "004",
	 * ")DDC" stores DDC = "004\n".
	 */
	public boolean next() throws IOException{
		docMap.clear();
		fieldList.clear();
		
		String line = null;
		while( (line = br.readLine()) != null ){
			if(line.equals(START_TAG)){
				break;
			}
		}
		
		String start = "";
		String end = "";
		while( (line = br.readLine()) != null ){
			if(line.equals(START_TAG) || line.equals(END_TAG)){ // 다음문서거나, 끝에 있을 경우
				break;
			}
			
			// start is reassigned by any line that begins with '(' and is longer than one
			// character, even one whose name is not in the set. Such a line inside a field makes
			// the closing name mismatch, which ends the document early. A lone "(" counts as
			// content.
			if(line.length() > 1 && line.charAt(0) == '(' && fieldSet.contains( (start = line.substring(1)) )){
				buffer.setLength(0);
				continue;
			}
			
			if(line.length() > 1 && line.charAt(0) == ')' && fieldSet.contains( (end = line.substring(1)) ) ){
				// A mismatched close stops reading this document; the rest of its lines are
				// skipped by the next call's search for a start line.
				if(!start.equals(end)){ // <AA> 과 </BB> 가 있을 경우
					break;
				}
				putField(start, buffer.toString());
				
			}else{ // 나머지 내용이 있을 경우
				buffer.append(line);
				buffer.append('\n');
			}
		}
		
		// This is also false for a document that has none of the chosen fields, which stops every
		// while(next()) loop in this package even if documents follow.
		if(docMap.size() == 0){ 
			return false;
		}
		return true;
	}
	
	public String getField(String fieldName){
		return docMap.get(fieldName);
	}
	
	public void putField(String fieldName, String fieldValue){
		fieldList.add(fieldName);
		docMap.put(fieldName, fieldValue);
	}
	
	public void print(){
		Iterator<String> itr = fieldList.iterator();
		while(itr.hasNext()){
			String key = itr.next();
			String value = docMap.get(key);
			System.out.println(key + " = [" + value + "]");
		}
	}
	
	public void printNormal(char from, char to){
		Iterator<String> itr = fieldList.iterator();
		while(itr.hasNext()){
			String key = itr.next();
			String value = docMap.get(key);
			System.out.println(key + " = [" + value.replace(from, to) + "]");
		}
	}
	
	/**
	 * Values read by next already end in a newline, so each closing line lands on its own line.
	 */
	public void write(BufferedWriter bw) throws IOException{
		Iterator<String> itr = fieldList.iterator();
		
		bw.write(START_TAG);bw.write('\n');
		
		while(itr.hasNext()){
			String key = itr.next();
			String value = docMap.get(key);
			
			bw.write('(');bw.write(key);bw.write('\n');
			bw.write(value);
			bw.write(')');bw.write(key);bw.write('\n');
		}
		
		bw.write(END_TAG);bw.write('\n');
	}
	
	/**
	 * Each value is trimmed and then normalized onto a single line with a leading space. For
	 * example, "A, B (x);C" becomes " A  B  x \tC".
	 */
	public void writeNormal(BufferedWriter bw) throws IOException{
		Iterator<String> itr = fieldList.iterator();
		
		bw.write(START_TAG);bw.write('\n');
		
		while(itr.hasNext()){
			String key = itr.next();
			String value = docMap.get(key);
			
			value = norm(value.trim());
			
			bw.write('(');bw.write(key);bw.write('\n');
			bw.write(' ');bw.write(value);bw.write('\n');
			bw.write(')');bw.write(key);bw.write('\n');
		}
		
		bw.write(END_TAG);bw.write('\n');
	}
	
	/**
	 * Commas and both parentheses become spaces and semicolons become tabs; newlines inside the
	 * value are kept.
	 */
	private String norm(String value){
		value = value.replace(',', ' ');
		value = value.replace('(', ' ');
		value = value.replace(')', ' ');
		value = value.replace(';', '\t');
		
		return value.trim();
	}
	
	/**
	 * Writes one line per document, with values in read order, not in the order of the requested
	 * fields. Every value, including the last, is followed by delim, so DDC "004" and KATS "AB"
	 * give "004\tAB\t".
	 */
	public void writeDelims(BufferedWriter bw, String delim) throws IOException{
		Iterator<String> itr = fieldList.iterator();
		
		while(itr.hasNext()){
			String key = itr.next();
			String value = docMap.get(key);
			bw.write(value.trim());
			bw.write(delim);
		}
		bw.write('\n');
	}
	
	/**
	 * The JAXB context is built from the given package name, so the XML root must map to a class
	 * in that package.
	 */
	public static Object getSettingObj(String xml, String packageName) throws JAXBException, FileNotFoundException {
		JAXBContext jc = JAXBContext.newInstance(packageName);
		Unmarshaller u = jc.createUnmarshaller();
		
		return u.unmarshal(new BufferedInputStream(new FileInputStream(xml)));
	}
	

	/**
	 * Rewrites a training file with four fields in writeNormal form. The output charset is taken
	 * from the output file's extension.
	 */
	public static void main(String[] args) throws IOException, NxException, JAXBException{
		String infile = "E:\\apps\\categorizer\\data\\kisti\\tranningSet.paper.UTF-8";
		String outfile = "E:\\apps\\categorizer\\data\\kisti\\tranningSet.paper.norm.UTF-8";
		
		String[] fields = {"DQ_ID", "DDC", "KATS", "TERMS"};		// paper train set
		
		int idx = outfile.lastIndexOf('.');
		String ext = outfile.substring(idx+1);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile),ext));
		
		DocumentReader doc = new DocumentReader(); 
		
		doc.load(infile, fields);
		
		while(doc.next()){
			doc.writeNormal(bw);
		}
		doc.close();
		
		if(bw != null){
			bw.flush();
			bw.close();
		}
	}
}
