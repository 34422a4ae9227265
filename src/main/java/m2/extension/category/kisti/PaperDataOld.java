/*
 * Loads one exported paper-record text file into memory and copies selected columns into an Oracle
 * table. insertPaperData clears the two lists, readData fills dataArr with one split String[] per
 * record, and saveData turns each row into a 23-value bind array in qArr. saveData then hands the
 * statement and the whole list to ExecuteQueryOld in one insQuery call. checkData can narrow
 * dataArr beforehand by dropping rows whose file name already has a row in PAPER, and deleteStr is
 * a standalone helper that cuts marked spans out of a string.
 */
package m2.extension.category.kisti;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PaperDataOld {
	
	/**
	 * Raw records, one array per record as produced by readData; saveData reads positions 0 to 48
	 * of each, so every row must have at least 49 fields.
	 */
	public ArrayList<String[]> dataArr=new ArrayList<String[]>();
	/**
	 * Bind values for the insert, one 23-element array per record in the same order as the column
	 * list built in saveData.
	 */
	public ArrayList<String[]> qArr=new ArrayList<String[]>();
	/**
	 * Picks the file-name column in checkData: "K" uses field 10, any other value uses field 35.
	 */
	public String type="K";

	public void insertPaperData() throws Exception{
		
		// Both lists are replaced first, since readData and saveData only append; without this a
		// second call would insert the previous run's rows again.
		dataArr=new ArrayList<String[]>();
		qArr=new ArrayList<String[]>();
		String dataFile="D:\\project\\temp\\KSCI\\";
		
		
		//------------------------------------------------------------------
		dataFile+="07_NTIS_제공자료_논문정보(2010)_part4.txt";
		
		readData(dataFile);
		
		// An empty file leads to no database connection being opened at all.
		if(dataArr.size()>0){
						
			saveData();
		}	
	}
	
	public void saveData(){
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		String today =sdf.format(calendar.getTime());
		
		String query="";
				
		
		// The column list, the placeholder count and queryArr below must stay in step: 23 columns,
		// 23 question marks, 23 values in the same order.
		query="insert into RD_NDSL_PAPER_CLOB( ART_SEQ";//1
	    query+=" , ISS_SEQ ";//2
	    query+=" , CONTRO_NO ";//3
	    query+=" , CONTRO_NO2 ";//4
	    query+=" , KOR_NATION ";//5  
	        
	    query+=" , PUBLISH_JOURNAL ";//6
	    query+=" , PUBLISH_KOR ";//7  
	    query+=" , PUBLISH_ENG ";//8
	           
	    query+=" , KOR_TITLE ";//9
	    query+=" , ENG_TITLE ";//10 
	    
	    query+=" , KOR_AUTHOR ";//11  
	    query+=" , ENG_AUTHOR ";//12
	    query+=" , ORG_NM_KOR ";//13  
	    query+=" , ORG_NM_ENG ";//14  
	    query+=" , LANG ";//15
	    
	    query+=" , KEYWORD_KOR ";//16
	    query+=" , KEYWORD_ENG ";//17
	    query+=" , KOR_ABSTRACT ";//18
	    query+=" , ENG_ABSTRACT ";//19
	    query+=" , PAGE ";//20
	    
	    query+=" , KOI ";//21
	    query+=" , HUID ";//22
	    query+=" , PUBYEAR )";//23
	    
	    query+=" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    
	    String ISS_SEQ="";
		String ART_SEQ="";
		String CN1="";
		String CN2="";
		String DBT="";
		String PC="";
		String PA="";
		String PBK="";
		String PBE="";
		String LO="";
		String TIK="";
		String TIE="";
		String AUK="";
		String AUE="";
		String AUG="";
		String AUF="";
		String EM="";
		String CSK="";
		String CSE="";
		String AUC="";
		String AUHANJA="";
		String LA="";
		String KWK="";
		String KWE="";
		String ABK="";
		String ABE="";
		String PG="";
		String NP="";
		String SP="";
		String RC="";
		String ACC="";
		String KOI="";
		String ABF="";
		String IMF="";
		String CP="";
		String DIR="";
		String FN1="";
		String FN2="";
		String INSERTDATE="";
		String DOI="";
		String HUID="";
		String RES_CN="";
		String RES_NM="";
		String RES_EOKN="";
		String RECV_DT="";
		String REVS_DT="";
		String ACPT_DT="";
		String PUBL_DT="";
		String UGI_CD="";
		
	    System.out.println("dataArr.size()==="+dataArr.size()+"\n");
	    
	    // Each pass copies the row's fields into the locals by position, then builds queryArr from
	    // 23 of them.
	    for(int i=0;i<dataArr.size();i++){
	    	
	    	System.out.println("ART_SEQ========  "+ART_SEQ+"\n");
	    	
	    	ART_SEQ=dataArr.get(i)[0];           //기사조작번호                  
			ISS_SEQ=dataArr.get(i)[1];           //호(발행)조작번호                  
			CN1=dataArr.get(i)[2];               //학술지명_대                     
			CN2=dataArr.get(i)[3];               //학술지명_소                     
			DBT=dataArr.get(i)[4];               //문헌유형                      
			PC=dataArr.get(i)[5];                //발행국                       
			PA=dataArr.get(i)[6];                //발행처                       
			PBK=dataArr.get(i)[7];               //발행처_한국어                   
			PBE=dataArr.get(i)[8];               //발행처_영어                     
			LO=dataArr.get(i)[9];                //문헌소재                      
			TIK=dataArr.get(i)[10];               //논문명_한국어                   
			TIE=dataArr.get(i)[11];               //논문명_영어                     
			AUK=dataArr.get(i)[12];               //저자명_한국어                   
			AUE=dataArr.get(i)[13];               //저자명_영어                     
			AUG=dataArr.get(i)[14];               //저자소속기관                    
			AUF=dataArr.get(i)[15];               //저자이메일_한국어               
			EM=dataArr.get(i)[16];                //저자메일                      
			CSK=dataArr.get(i)[17];               //대표저자_한국어                 
			CSE=dataArr.get(i)[18];               //대표저자_영어                   
			AUC=dataArr.get(i)[19];               //저자국적                      
			AUHANJA=dataArr.get(i)[20];           //저자명_한자                  
			LA=dataArr.get(i)[21];                //언어                       
			KWK=dataArr.get(i)[22];               //주제어_한국어                   
			KWE=dataArr.get(i)[23];               //주제어_영어                     
			ABK=dataArr.get(i)[24];               //초록_한국어                    
			ABE=dataArr.get(i)[25];               //초록_영어                      
			PG=dataArr.get(i)[26];                //페이지                       
			NP=dataArr.get(i)[27];                //참고문헌                      
			SP=dataArr.get(i)[28];                //특수기호                      
			RC=dataArr.get(i)[29];                //참조문헌                      
			ACC=dataArr.get(i)[30];               //ISSN_TYPE                  
			KOI=dataArr.get(i)[31];               //KOI                      
			ABF=dataArr.get(i)[32];               //초록_기타언어                 
			IMF=dataArr.get(i)[33];               //저자메일                     
			CP=dataArr.get(i)[34];                //참조문헌영어꼬리                   
			DIR=dataArr.get(i)[35];               //문헌디렉토리                    
			FN1=dataArr.get(i)[36];               //문헌명1                     
			FN2=dataArr.get(i)[37];               //문헌명2                     
			INSERTDATE=dataArr.get(i)[38];        //INSERTDATE                 
			DOI=dataArr.get(i)[39];               //DOI                      
			HUID=dataArr.get(i)[40];              //huid                     
			RES_CN=dataArr.get(i)[41];            //연구분야_한국어                              
			RES_NM=dataArr.get(i)[42];            //연구분야_영어                                
			RES_EOKN=dataArr.get(i)[43];          //기반지식분류                                  
			RECV_DT=dataArr.get(i)[44];           //논문접수일자                                   
			REVS_DT=dataArr.get(i)[45];           //논문수정일자                                   
			ACPT_DT=dataArr.get(i)[46];           //논문승인일자                                   
			PUBL_DT=dataArr.get(i)[47];           //논문발행일자                                   
			UGI_CD=dataArr.get(i)[48];           //UGI_CD
	    	
    		// Over-long values are cut before binding, e.g. a 35-character PUBL_DT passes the >30
    		// test and keeps its first 20 characters, a 31-character PG keeps 28, while a
    		// 30-character value of either is left whole.
    		if(LA.length()>10) LA=LA.substring(0,8);
    		if(PG.length()>30) PG=PG.substring(0,28);
    		if(KOI.length()>49) KOI=KOI.substring(0,48);
    		if(INSERTDATE.length()>30) INSERTDATE=INSERTDATE.substring(0,28);
    		if(PUBL_DT.length()>30) PUBL_DT=PUBL_DT.substring(0,20);
    		
    		// Position in this array is the bind position: ART_SEQ is parameter 1 and PUBL_DT is
    		// parameter 23, which lands in PUBYEAR.
    		String[] queryArr={ART_SEQ
    							, ISS_SEQ
    							, CN1
    							, CN2
    							, PC
    							, PA
    							, PBK
    							, PBE
    							, TIK
    							, TIE
    							, AUK
    							, AUE
    							, CSK
    							, CSE
    							, LA
    							, KWK
    							, KWE
    							, ABK
    							, ABE
    							, PG
    							, KOI
    							, HUID
    							, PUBL_DT};
    		this.qArr.add(queryArr);
	    }
	    
	    ExecuteQueryOld exQ=new ExecuteQueryOld();
	    
	    // If the connection fails nothing is inserted, but disconn is still called; an
	    // SQLException from insQuery is printed and not rethrown, so the caller cannot tell the
	    // batch failed.
	    Boolean connCheck=exQ.connect("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@203.0.113.10:1521:ORCL", "DB_USER", "DB_PASSWORD");
		if(connCheck){
			try {
				exQ.insQuery(query,this.qArr);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		exQ.disconn();
	}
	
	/**
	 * Removes marked spans by keeping the text before the first startStr and the text after the
	 * first character of the first endStr, repeating while both markers remain. For "a(b)c(d)e"
	 * with "(" and ")" the first pass gives "ac(d)e" and the recursive pass gives "ace". If either
	 * marker is absent from the input, the result is an empty string.
	 */
	public String deleteStr(String inputStr, String startStr, String endStr){
		
		String outputStr="";
		
		if(inputStr.contains(startStr) && inputStr.contains(endStr)){
			
			outputStr=inputStr.substring(0,inputStr.indexOf(startStr));
			
			outputStr+=inputStr.substring(inputStr.indexOf(endStr)+1,inputStr.length());
			
			if(outputStr.contains(startStr) && outputStr.contains(endStr)) outputStr=this.deleteStr(outputStr, startStr, endStr);
		}
		
		return outputStr;
	}
	
	/**
	 * Keeps only rows whose file name has no row in PAPER, counted with one select per row over a
	 * single connection; rows that exist are logged and dropped.
	 */
	public void checkData(){
		
		ArrayList<String[]> checkArr=new ArrayList<String[]>();
		ExecuteQueryOld exQ=new ExecuteQueryOld();
		Boolean connCheck=exQ.connect("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@203.0.113.10:1521:ORCL", "DB_USER", "DB_PASSWORD");
		
		if(connCheck){
			
			try{
				
				for(int i=0;i<dataArr.size();i++){
		    		
					String paperFile="";
					
					if(this.type.equals("K")) paperFile=dataArr.get(i)[10].trim(); //한국학술지인용색인(NKCI)
					else paperFile=dataArr.get(i)[35].trim();
	
					int rs_count=-1;
	
					// quotes are doubled so the file name stays inside the SQL literal
					rs_count=exQ.exQuery("select count(*) from PAPER where FILE_NAME='"+paperFile.replace("'", "''")+"'");
					
					// Any count other than zero drops the row.
					if(rs_count==0){
						
						checkArr.add(dataArr.get(i));
					}else{
							
						System.out.println("Already Exist : "+paperFile);
					}
				}
			}catch (SQLException e){
				
				e.printStackTrace();
			}
		}
		
		exQ.disconn();
		
		// dataArr is replaced even when the connection failed or a query threw, so it then holds
		// only the rows accepted before that point, possibly none.
		this.dataArr=checkArr;
	}
	
	/**
	 * Appends records to dataArr without clearing it.
	 */
	public void readData(String dataFile) throws Exception{
		
		FileReader fr=new FileReader(dataFile);
		BufferedReader brf=new BufferedReader(fr);

		String temp="";
		String real="";

		// a record may span several lines and ends with a line ending in '#'
		while((temp=brf.readLine())!=null)
		{
			// Lines are joined with no separator, so line breaks inside a record are lost; lines
			// after the last '#' never form a record and are dropped.
			if(!temp.endsWith("#")){
				
				real+=temp;
			}else{

				real+=temp;
				// Fields are separated by the character with code 14. The '#' stays at the end of
				// the last field, which keeps that piece non-empty so split does not discard
				// trailing empty fields.
				String[] tmpArr=real.split(String.valueOf((char)14));

				this.dataArr.add(tmpArr);
				
				real="";
			}
		}

		brf.close(); 
		fr.close(); 
		
	}
	
	/**
	 * Runs the read-and-insert pass only; checkData is not part of it.
	 */
	public static void main(String[] args) throws Exception {
		
		PaperDataOld pd=new PaperDataOld();
		pd.insertPaperData();
	}

}
