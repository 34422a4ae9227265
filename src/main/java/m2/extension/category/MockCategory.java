package m2.extension.category;

/**
 * The arrays start null and termSize starts at 0.
 */
class MockCategory {
	public int termSize = 0;  // 키워드 갯수
	public int tck = 0; 
    public int dfSum;
	public String[] terms; // 키워드 
	public float[] xqs;  // xq 벡터값
	public int[] dfs; // 카테고리당 df
}
