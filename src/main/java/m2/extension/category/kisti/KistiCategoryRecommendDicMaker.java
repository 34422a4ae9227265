/*
 * Builds SQL INSERT statements that map each DDC value to the KATS value seen with it most often
 * in a training file. main first writes one tab-separated DDC/KATS line per document into an
 * intermediate file through DocumentReader. calculate then counts the pairs in that file and
 * writes one INSERT per DDC. normilize rewrites a file in DocumentReader's normalized form.
 */
package m2.extension.category.kisti;

import aiur.nexus.common.NxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBException;

public class KistiCategoryRecommendDicMaker {

	public static void main(String[] args) throws IOException, NxException, JAXBException {
		
		String infile = "E:\\apps\\categorizer\\data\\kisti\\trainingset.kisti.paper.UTF-8";
		String interfile = "E:\\apps\\categorizer\\data\\kisti\\ddc2kcas.UTF-8";
		String outfile = "E:\\apps\\categorizer\\script\\kisti.recommend.UTF-8";
		
		KistiCategoryRecommendDicMaker maker = new KistiCategoryRecommendDicMaker();
		maker.makeRecommandTxt(infile, interfile);
		
		maker.calculate(interfile, outfile);

	}
	
	/**
	 * Columns follow the order in which fields appear in each document, so calculate's reading of
	 * column 0 as DDC and column 1 as KATS holds only when DDC comes before KATS.
	 */
	private void makeRecommandTxt(String infile, String outfile) throws IOException, NxException, JAXBException{
		
		int idx = outfile.lastIndexOf('.');
		String ext = outfile.substring(idx+1);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile), ext));
		
		String[] fields = {"DDC", "KATS"};
		
		DocumentReader doc = new DocumentReader(); 
		
		doc.load(infile, fields);
		
		while(doc.next()){
			doc.writeDelims(bw, "\t");
		}
		doc.close();
		
		if(bw != null){
			bw.flush();
			bw.close();
		}
	}
	
	/**
	 * The charset is taken from the output file name and is used both to read interfile and to
	 * write the output.
	 */
	private void calculate(String interfile, String outfile) throws IOException{
		
		int idx = outfile.lastIndexOf('.');
		String ext = outfile.substring(idx+1);
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(interfile), ext));
		BufferedWriter bw2 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile),ext));
		
		Map<String, String> resultMap = new HashMap<String, String>();
		Map<String, Map<String, Integer>> ddcMap = new HashMap<String, Map<String, Integer>>();
		
		String line = null;
		int nD =0;
		// count how often each KATS occurs per DDC
		while( (line = br.readLine()) !=null){

			// A line with fewer than two tab-separated parts throws ArrayIndexOutOfBoundsException
			// at ddcNkats[1].
			String[] ddcNkats = line.split("\t");
			
			Map<String, Integer> map = ddcMap.get(ddcNkats[0]);
			// A DDC seen for the first time starts with a count of 1 for its KATS, and n counts
			// distinct DDC values. For example, lines "004\tA", "004\tA" and "004\tB" give {A=2,
			// B=1}.
			if(map == null){
				map = new HashMap<String, Integer>();
				map.put(ddcNkats[1], 1);
				System.out.println("n=" + (nD++));
			}else{
				Integer count = map.get(ddcNkats[1]);
				if(count == null){
					count = new Integer(0);
				}
				map.put(ddcNkats[1], count+1);
			}
			ddcMap.put(ddcNkats[0], map);
			
		}
		
		// pick the most frequent KATS for each DDC
		Iterator<String> iter = ddcMap.keySet().iterator();
		while(iter.hasNext()){
			String ddc = iter.next();
			
			Map<String, Integer> cMap = ddcMap.get(ddc);
			int max = Integer.MIN_VALUE;
			Iterator<String> iter2 = cMap.keySet().iterator();
			String topKats = null;
			while(iter2.hasNext()){
				String kats = iter2.next();
				int count = cMap.get(kats);
				
				// The strict comparison keeps the first maximum met, and HashMap iteration order
				// is unspecified. A tie such as {A=2, B=2} can therefore pick either value.
				if(max < count){
					max = count;
					topKats = kats;
				}
			}
			resultMap.put(ddc, topKats);
			
		}
		
		Iterator<String> iter3 = resultMap.keySet().iterator();
		while(iter3.hasNext()){
			String ddc = iter3.next();
			String kats = resultMap.get(ddc);
			
			// Each line has the form INSERT INTO cat_category_recommend VALUES("KISTI",
			// "CAT_KATS", "004", "A", 1349950487726, 1349950487726); and the lines come out in
			// HashMap order.
			bw2.write("INSERT INTO cat_category_recommend VALUES(\"KISTI\", \"CAT_KATS\", \"");
			bw2.write(ddc + "\", \"");
			bw2.write(kats + "\", 1349950487726, 1349950487726);");
			bw2.write('\n');
		}
		
		if(br != null){
			br.close();
		}
		if(bw2 != null){
			bw2.flush();
			bw2.close();
		}
	}
	
	/**
	 * Uses the same four fields and writeNormal output as DocumentReader.main, with the charset
	 * taken from the output file name.
	 */
	private void normilize(String infile, String outfile) throws IOException, NxException, JAXBException{
		String[] fields = {"DQ_ID", "DDC", "KATS", "TERMS"};
		int idx = outfile.lastIndexOf('.');
		String ext = outfile.substring(idx+1);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile), ext));
		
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
