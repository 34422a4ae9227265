/*
 * Collects Korean noun terms from text and loads them into a dictionary store. init calls
 * M2Server.main and loads the collection settings. extractTerm then pulls nouns from text into the
 * shared static termSet with counts. copyStringToTxt writes each distinct term to a file in the
 * collection's dic directory, and insertTxtToDB hands that file to StopcategoryDicMaker. All state
 * is static and shared, so init must run before extractTerm, and the file written must be the one
 * named by the filename field, as main arranges with test.txt.
 */
package m2.extension.category.util;

import aiur.forge.util.CharUtil;
import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import m2.context.setting.collection.CategorySettingType;
import m2.context.setting.collection.CollectionSetting;
import m2.core.index.extractor.TermExtractor;
import m2.core.index.extractor.TermExtractorPool;
import m2.core.schema.DocumentSchema;
import m2.core.search.symbolmap.SymbolMapManager;
import m2.core.search.symbolmap.SymbolTable;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.extension.category.msg.protocol.StopcategoryDicMaker;
import m2.extension.category.service.StopcategoryManager;
import m2.space.server.m2server.M2Server;

public class ReadFile2DB {
	private static SymbolTable symbolMap;
	static boolean useSymbolMap;

	static final String sampleText1 = "최근 검색 트렌드는 의미 검색(Semantic Search)인 것 같다. "
			+ "구글이 키워드 검색을 꽉잡고 있고 개인 맞춤 검색은 시들해진 여파 같다. "
			+ "의미 검색(Semantic Search)을 어떤 식으로 얘기해도 역 파일 기반 검색엔진을 통해 구현한다면 검색어, 색인어 선별 문제로 국한된다. "
			+ "문장 또는 검색어에 나타난 그대로를 색인하면 키워드 검색이 된다. "
			+ "의미 기준에 따라 선별하면 의미 검색이라고 불릴 자격이 부여된다. "
			+ "사용자 입장에서 보면 검색어가 돌출돼 있는 문서를 머릿속에서 상상하며 검색하면 키워드 검색이다. "
			+ "반면 문서를 그 자체로 생각하며 검색한다면 의미 검색이 된다. "
			+ "웹 검색이 대표적인 키워드 검색라면 쇼핑몰 검색이 대표적인 의미 검색 분야다. "
			+ "웹 문서는 디지털화된 문자열로 쉽게 상상되지만 구매 대상인 옷들을 문자열로 상상하기란 힘들다. "
			+ "쇼핑몰에서는 잘 조직화된 의미사전을 사용해 검색어를 자동 확장하여 의미 검색을 시도한다. "
			+ "아래에 GS이숍의 \"나이키\" 검색결과가 있다. "
			+ "잘보면 첫 결과에 \"나이키\"란 단어가 없다. "
			+ "나이키의 영문표기인 \"NIKE\"를 자동으로 넣어 검색했다. "
			+ "\"NIKE\"와 \"나이키\"는 수작업으로 의미사전에 등록되어 있고 검색엔진에서는 \"나이키\"를 \"나이키 or NIKE\"로 확장해서 검색했을 뿐이다. "
			+ "질의확장 용도의 의미사전은 정교하게 튜닝되어야 하기에 모두 수작업으로 만든다. "
			+ "잘못된 오확장은 검색결과를 나쁘게 만들기 때문이다. "
			+ "일일이 등록되는 모든 상품을 검토할 수 있다면 수작업을 뭐라 할 수 없다. "
			+ "하지만 옥션과 같이 사용자들이 올리는 상품이라면 불가능하다. "
			+ "이런 경우 자동화된 질의확장방법이 절대적이다.";

	static final String sampleText2 = "잠금장치 없는 삼성전자 옴니아 리뷰 기사를 게재한 적이 있다. 그때만 해도 이 제품이 터치 스크린 스마트폰에 대한 모든 요구사항을 반영한 업그레이드 제품으로 미국에서 조만간 발매될 것이라는 사실은 알지 못했다. 그러나 버라이즌 와이어리스는 삼성 '옴니아'(제품명: SCH-i910)를 채택해 11월 26일 비즈니스 채널과 온라인 판매를 시작했고, 이달 8일부터는 매장에서도 판매할 예정이다."
		    + " 마치 연말 휴가 시즌을 맞아 새로운 디바이스를 원하는 고객의 갈망에 부응하는 듯하다. "
		    + "버라이즌 옴니아는 잠금장치 없는 GSM 버전과 마찬가지로 다양한 종류의 괜찮은 기능들을 제공한다. 삼성의 커스터마이징 가능한 '터치위즈'(TouchWiz) 사용자 인터페이스의 대형 스크린, 500메가 화소 카메라, 통합 와이파이, 블루투스, GPS 등이다."
		    + " 또 웹브라우징과 다운로드 속도를 높여주는 버라이즌 EV-DO도 지원한다."
		    + " 옴니아는 스크린 키보드가 다소 빡빡하게 배치돼 있어 림(RIM)사의 블랙베리 스톰처럼 메시징 위주의 기능을 원하는 사람들에게는 그다지 인기가 없을 듯 싶다. 그러나 터치스크린 스마트폰을 간절히 기다려온 버라이즌 와이어리스 고객이라면 기존의 블랙베리 스톰보다 나은 사용자 경험과 빠른 성능에 만족할 것이다. "
		    + "판매가는 249.99 달러(2년 약정에 보상판매 및 할인 포함)로 블랙베리 스톰보다 약간 비싸지만 50달러를 추가로 지불할 만한 충분한 가치가 있고, 애플 아이폰과도 견줄 만하다."
		    + " 디자인 삼성 옴니아의 하이라이트는 터치스크린과 터치위즈(TouchWiz) 사용자 인터페이스다. 옴니아 전면을 차지하고 있는 3.2인치 TFT LCD 스크린은 26만 2천 컬러에 240x400 픽셀 해상도로 시선을 사로잡는다. HTC 터치 다이아몬드, 블랙베리 스톰 등 현재 시판중인 다른 터치스크린 디바이스만큼 화면이 선명하지는 않지만 이미지와 텍스트는 밝고 깔끔하다.";
	
	/**
	 * Maps each accepted term to how many times it was seen; counts pile up across every
	 * extractTerm call, since no method here clears the map.
	 */
	static HashMap<CharVector, Integer> termSet = new HashMap<>();
	private static boolean useStopcategory;
	private static StopcategoryManager stopcategory ;
	private static CollectionService collectionService;
	private static CollectionSetting setting;
	private static String collection;
	private static String serverName;
	private static long indexBufferSize;
	private boolean clean;
	private static final String baseDirectory = "C:/searchsuite/categorizer/servers/adminServer/";
	private static String dicDirectory;
	private static List<CategorySettingType> categorySetting;
	private static DocumentSchema schema;
	private static String filename;

	/**
	 * Exceptions from server startup and schema building are printed and swallowed, so later steps
	 * still run after a failed start; dicDirectory, built from baseDirectory and the collection
	 * name, is the folder later read and written by init, copyStringToTxt and insertTxtToDB.
	 */
	protected static void setUp() {
		try {
			M2Server.main(new String[] { "A", "adminServer", baseDirectory });
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		collection = "chosun";
		collectionService = CoreService.getInstance().getCollectionService(collection);
		setting = collectionService.getSetting();
		categorySetting = setting.getCategorySetting();
		try {
			schema = new DocumentSchema(setting);
		} catch (NxException e) {
			e.printStackTrace();
		}
		serverName = setting.getServer();
		indexBufferSize = collectionService.getBufferSize();
		dicDirectory = baseDirectory + "/collections/" + collection + "/dic/";
		
		filename = "test.txt";
	}

	public static void init() throws NxException {
		setUp();
		symbolMap = SymbolMapManager.getInstance().getSymbolMap(true, true, true, false, false);
		// A null symbol map turns off normalization in extractTerm instead of failing there.
		useSymbolMap = symbolMap != null;
		// The flag is set true just before it is tested, so the stop-category dictionary is always
		// loaded from stopcategory.dic in dicDirectory.
		useStopcategory = true;
		if (useStopcategory) {
			stopcategory = new StopcategoryManager(new File(dicDirectory, "stopcategory.dic"), false);
		}
		
	}

	private static boolean validateTerm(CharVector cv) {
		// accept terms shorter than 32 chars that contain a Latin letter or a Hangul syllable
		if (cv.length >= 32)
			return false;

		for (int i = 0; i < cv.length; i++) {
			if (CharUtil.isAlpha(cv.vector[cv.start + i]))
				return true;

			// Characters outside the Hangul syllable range are skipped and the scan goes on; a
			// term such as "3.2" never matches and returns false, while any term holding a
			// syllable like 검 returns true at that character.
			if (cv.vector[cv.start + i] < 0x00AC00 || cv.vector[cv.start + i] >= 0x00D7A4)
				continue;

			return true;
		}

		return false;
	}

	public static void extractTerm(String inputStr) throws NxException {

		if (useSymbolMap) {
			// The input is replaced by its symbol-mapped form before extraction.
			inputStr = symbolMap.get(inputStr);
		}

		// The extractor is borrowed from a shared pool and handed back after the loop.
		TermExtractor extractor = TermExtractorPool.KOREAN_NOUN_POOL.acquireExtractor();
		extractor.setInput(inputStr.toCharArray());
		CharVector cv = new CharVector();
		boolean isStopword = false;
		while (extractor.next(cv)) {
			isStopword = false;

			// Terms found in the stop-category dictionary are dropped before validation and
			// counting.
			if (useStopcategory && stopcategory.find(cv)) {
				isStopword = true;
			}

			if (!isStopword) {
				if (validateTerm(cv)) {
					// A first sighting stores 1 and each repeat stores the old count plus one, so
					// a noun seen three times ends at 3.
					Integer i = termSet.get(cv);
					if (i == null) {
						termSet.put(cv, new Integer(1));
					} else {
						termSet.put(cv, new Integer(i.intValue() + 1));
					}
				}
			}
			// A fresh CharVector is needed on each pass because the previous one may now be a key
			// in termSet, and next() would otherwise overwrite a stored key.
			cv = new CharVector();
		}
		TermExtractorPool.KOREAN_NOUN_POOL.releaseExtractor(extractor);
	}

	/**
	 * Prints every distinct term followed by a comma, adds a line break after each 20 terms, then
	 * prints how many distinct terms there were.
	 */
	public static void printAll() {
		CharVector[] terms = new CharVector[termSet.size()];
		Iterator<CharVector> iter = termSet.keySet().iterator();
		int i = 0;
		
		while( iter.hasNext() ){
			CharVector term = iter.next();
			terms[i] = term;
			
			i++;
			System.out.print(term + ",");
			if(i%20==0)
				System.out.println("");
		}
		
		System.out.println("total count=" + i);
	}
	
	/**
	 * Writes each distinct term on its own line in HashMap iteration order, without counts;
	 * FileWriter replaces any existing file of that name in dicDirectory.
	 */
	public static void copyStringToTxt(String inFile) throws IOException{
		File outFile = new File(dicDirectory, inFile);
		FileWriter osw = new FileWriter(outFile);
		BufferedWriter bw = new BufferedWriter(osw);
		CharVector[] terms = new CharVector[termSet.size()];
		Iterator<CharVector> iter = termSet.keySet().iterator();
		int i = 0;
		
		try {
			while( iter.hasNext() ){
				CharVector term = iter.next();
				terms[i++] = term;
				bw.write(term.toString() + "\n");
			}
		} finally {
			bw.flush();
			bw.close();
		}
		
		System.out.println("done making dictionary file!!");
	}
	
	/**
	 * Reads dicDirectory plus the filename field, not the argument given to copyStringToTxt, so
	 * both must name the same file.
	 */
	public static void insertTxtToDB(String ip, int port, String collectionID){
		StopcategoryDicMaker sdm = new StopcategoryDicMaker(ip, port, collectionID);
		sdm.transTxtToDB(dicDirectory + filename);
		System.out.println("insert txt to db OK!!");
	}

	/**
	 * Runs the whole pipeline on one sample text: setup, extraction, writing test.txt, then
	 * loading it into the given collection on a fixed host and port.
	 */
	public static void main(String[] args) throws NxException, IOException {

		init();
		extractTerm(sampleText2);
		copyStringToTxt(filename);
		insertTxtToDB("203.0.113.41", 9995, "chosun");
	}

}
