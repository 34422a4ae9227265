package m2.extension.category.util;

import aiur.forge.util.FileUtil;
import aiur.nexus.common.NxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 입력 디렉토리의 DQ 문서 파일을 읽어, 사용자가 입력한 태그 순서에 맞게
 * 빠진 필드를 empty field 로 추가하여 출력 디렉토리에 기록한다.
 * 파일의 확장자를 인코딩으로 사용한다.
 * 
 * 입력되는 값은 아래의 형식과 같다
 * 
 * (DQ_DOC
 * (DOC_VERSION
 * 51
 * )DOC_VERSION
 * (DOC_LANG
 * kor
 * )DOC_LANG
 * (INVALID_PUB_DATE
 * 1
 * )INVALID_PUB_DATE
 * (DOC_ID
 * 20100425000013
 * )DOC_ID
 * (SVC_ID
 * 2
 * )SVC_ID
 * )DQ_DOC
 *
 */
public class DQDocConverter 
{
	public static final String BOPEN = "(";
	public static final String BCLOSE = ")";
	public static final String DQDOC_OPEN		=	BOPEN+"DQ_DOC";
	public static final String DQDOC_CLOSE		=	BCLOSE+"DQ_DOC";
	public static final String W_DQDOC_OPEN		=	BOPEN+"DQ_DOC"+"\n";
	public static final String W_DQDOC_CLOSE	=	BCLOSE+"DQ_DOC"+"\n";
	public static final String N = "\n";
	
	/**
	 * Inserts ".out" before the last extension, e.g. "a.UTF-8" becomes "a.out.UTF-8", which keeps
	 * the encoding. A name with no '.' makes substring(-1) throw.
	 */
	public static String getOutputFileName( String in )
	{
		int lasIndex = in.lastIndexOf('.');
		String ext = in.substring(lasIndex);
		return in.substring(0,lasIndex) + ".out" + ext;
	}
	
	public static void main(String[] args) throws IOException, NxException 
	{
		if( args.length < 3 )
		{
			System.out.println("$usage : DQDocConverter $InputDirectory $OutputDirectory $TAGS");
			
			// The exit status is minus the argument count, e.g. 2 arguments give -2.
			System.exit( -args.length );
		}
		
		String inputDir  = args[0];
		String outputDir = args[1];
		String []tags    = args[2].split(",");
		
		
		boolean [] tagFounder = new boolean [ tags.length ];
		Arrays.fill(tagFounder, false);
		
		HashMap<String,Integer> tagSet = new HashMap<String,Integer>();
		
		System.out.println("TAG list : ");
		for( int i = 0 ; i < tags.length ; i++ )
		{
			// Each tag's list position is its expected order, so a duplicate would make the order
			// ambiguous.
			if( tagSet.containsKey( tags[i] ) )
			{
				System.out.println("ERROR! TAG duplicated : " + tags[i] );
				System.exit(-1);
			}
			
			tagSet.put( tags[i] , i);
			System.out.println("\t[" + tags[i]+"]" );
		}
		
		// listFiles returns null if inputDir is not a readable directory, which fails at .length.
		File [] inputFileList = new File(inputDir).listFiles();

		// 전체 문서 수
		int totalDocCounter = 0;
		
		
		
		for( int i = 0 ; i < inputFileList.length ; i++ )
		{
			// 해당 파일 요루분의 문서 카운팅
			int localDocCounter = 0;
			String inputFileName = inputFileList[i].getName();
			File outputFile = new File(outputDir,getOutputFileName(inputFileName));
			// The upper-cased extension is the charset name for both reading and writing.
			String encoding = FileUtil.getUpperExtension(inputFileList[i]);
			
			BufferedReader 	reader = new BufferedReader( new InputStreamReader( new FileInputStream( inputFileList[i] ) , encoding ) );
			BufferedWriter 	writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( outputFile ) , encoding ) );

			
			System.out.println("Process [" + inputFileName + "] ...");
			
			
			String line = reader.readLine();
			
			
			String currentTag = null;
			StringBuffer fieldBuf = new StringBuffer();
			
			int tagIndex = 0;
			
			while( line != null)		
			{
				// currentTag non-null means we are inside a field. Lines are buffered until the
				// matching close tag. Other close lines count as content.
				if( currentTag != null ) // >>> open
				{
					// 닫는 태그를 만난경우 
					if( line.startsWith(BCLOSE) )
					{
						String expectedTag = line.substring(1).trim();
						if(  currentTag.equalsIgnoreCase( expectedTag ) )
						{
							writer.append(BOPEN+currentTag+"\n");
							writer.append( fieldBuf );
							writer.append(BCLOSE+currentTag+"\n");
							
							fieldBuf = new StringBuffer();		// clear
							
							currentTag = null;					// 닫힌 태그임을 표시 
						}
						else  // 닫는 태그를 만났지만 내가 기대하고 있는 닫는 태그가 아닌 경우
						{
							fieldBuf.append(line).append("\n");
						}
					}
					else // field 정보 area 
					{
						fieldBuf.append(line).append("\n");
					}
				}
				
				else 	// >>>>>>> close 
				{
					// 문서의 시작을 만났을 겅우 
					if( line.equalsIgnoreCase(DQDOC_OPEN) )
					{
						writer.append(W_DQDOC_OPEN);
					}
					// 문서의 끝을 만났을 경우 
					else if( line.equalsIgnoreCase(DQDOC_CLOSE ) )
					{
						// 문서가 끝나기전까지 누누이 출력되지 않은 값을 확인하여 empty 태그를 출력해준다.
						for( int ti = tagIndex ; ti < tags.length ; ti++ )
						{
							// 지금가지 출력된 적이 없는 필드만을 확인한다.
							if(tagFounder[ti] == false)
							{
								writer.append(BOPEN);
								writer.append(tags[ti]).append("\n");
								writer.append("\n");
								writer.append(BCLOSE);
								writer.append(tags[ti]).append("\n");
								tagIndex++;	// 필드 출력 한곳을 증가
							}
						}
						
						writer.append(W_DQDOC_CLOSE);
						// Reset per document, so the tag order check starts over at the first tag.
						Arrays.fill(tagFounder, false);
						tagIndex = 0;
						localDocCounter++;
						
						if( localDocCounter%10000 == 0 )
						{
							System.out.println(localDocCounter+" documents are processed.");
						}
					}
					// 여는 태그를 만났다.
					else if( line.startsWith( "(" ))
					{
						String expectedTag = line.substring(1).trim();
						// This lookup is case-sensitive, while the close match is not. Fields not
						// in the list are dropped: currentTag stays null, so their content and
						// closing lines are ignored.
						Integer index = tagSet.get(expectedTag);
					 	if( index != null )
					 	{
					 		int tagI = index.intValue();
					 		
					 		/** 이 경우에 태그 순서에 문제가 있는 경우 
					 		 *  에러처리를 해주면 된다. 
					 		 *  우선 현재는 에러처리 하지 않고 프로세스를 종료
					 		 */
					 		if( tagI < tagIndex )
					 		{
					 			System.out.println("ERROR, tag sequence invalid : "+expectedTag );
					 			System.exit(-1);
					 		}
					 		
					 		// 0 부터 tagI 전까지 출력되지 않은 태그를 empty field 와 함께 출력해준다.
					 		for( int ti = 0 ; ti < tagI ; ti++ )
					 		{
					 			// 지금가지 출력된 적이 없는 필드만을 확인한다.
					 			if(tagFounder[ti] == false)
					 			{
									writer.append(BOPEN);
									writer.append(tags[ti]).append("\n");  // tag를 출력해 준다.
									writer.append("\n");				   // field문자열의 empty field를 출력해 준다.
									writer.append(BCLOSE);
									writer.append(tags[ti]).append("\n");  // tag를 출력해 준다.
									tagIndex++;	// 필드 출력 한곳을 증가
					 			}
							}
					 		
					 		currentTag = expectedTag;
					 		tagFounder[tagI] = true;
					 		tagIndex++;
					 	}
					}
				}
				line = reader.readLine();
			}
			
			reader.close();
			writer.close();
			
			totalDocCounter += localDocCounter;
			System.out.println("Finished [" + inputFileName+"] "+localDocCounter+" documents. total "+totalDocCounter+" documents." );
		}
		
		System.out.println("Total " + totalDocCounter + " documents are processed.");
	}

}
