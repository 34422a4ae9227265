package m2.extension.category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 추천 카테고리 추출시 사용되는 자료구조 클래스<br>
 * term 별 category 영향력 조사시 사용됨. 
 */
public class RecommendCategoryInfo {

	private String term;
	private int matchProb; // 키워드 별 카테고리 일치도
	private String category; 
	
	
	/** 자료구조 객체 초기화 함수 */
	public RecommendCategoryInfo(String term, int matchProb, String category) {
		this.term = term;
		this.matchProb = matchProb;
		this.category = category;
	}
	/** term 반환 함수 */
	public String getTerm() {
		return term;
	}
	/** term 설정 함수 */
	public void setTerm(String term) {
		this.term = term;
	}
	/** matchProb 반환 함수 */
	public int getMatchProb() {
		return matchProb;
	}
	/** matchProb 설정 함수 */
	public void setMatchProb(int matchProb) {
		this.matchProb = matchProb;
	}
	/** category 반환 함수 */
	public String getCategory() {
		return category;
	}
	/** category 설정 함수 */
	public void setCategory(String category) {
		this.category = category;
	}
	
	
	/**
	 * 추출된 카테고리 값을 내림차순으로 정렬하는 함수 (asc 이면 오름차순)
	 * @param map 추천 카테고리 추출값
	 * @param asc 정렬 옵션
	 * @return 정렬된 키 목록
	 */
	public static List<RecommendCategoryInfo> sortByValue(final Map<RecommendCategoryInfo, Float> map, boolean asc){
		
		List<RecommendCategoryInfo> list = new ArrayList<RecommendCategoryInfo>();
		list.addAll(map.keySet());
		
		// Order is by score, highest first, then by matchProb, highest first. Remaining ties put
		// the larger category name first, so "b" comes before "a"; the same category compares equal.
		Collections.sort(list, new Comparator<RecommendCategoryInfo>(){

			public int compare(RecommendCategoryInfo k1, RecommendCategoryInfo k2) {
				
				float v1 = map.get(k1);
				float v2 = map.get(k2);
				
				if ( v1 > v2 ) {
					return -1;
				}
				else if (v1 < v2) {
					return 1;
				}
				else {
					
					
					if ( k1.getMatchProb() > k2.getMatchProb() )
						return -1;
					else if (k1.getMatchProb() < k2.getMatchProb())
						return 1;
					else {
						Set<String> order = new TreeSet<String>();
						
						order.add(k1.getCategory());
						order.add(k2.getCategory());
						
						Iterator<String> iterator = order.iterator();
						if (order.size() > 1 && iterator.hasNext()) {
							String key = iterator.next();
							if (key.equals(k1.getCategory()))
								return 1;
							else
								return -1;
						}
						
						return 0;
					}
					
				}
				
			}
		
		});
		
		// asc reverses the whole descending list, so tie order is reversed as well.
		if (asc) 
			Collections.reverse(list);

		return list;
	}
	@Override
	public String toString() {
		return "RecommendCategoryInfo [term=" + term + ", matchProb="
				+ matchProb + ", category=" + category + "]";
	}
}
