package m2.extension.category.util;

import aiur.forge.util.vector.CharVector;

import java.util.Comparator;

/**
 * CharVector 를 문자 순서대로 정렬하기 위한 Comparator
 * 앞쪽 문자부터 비교하여 큰 문자를 가진 쪽을 뒤로 보낸다.
 *
 */
public class CharVectorComparator implements Comparator<CharVector>
{
	/**
	 * Compares by char code value up to the shorter length, then the shorter sorts first, so "ab"
	 * comes before "abc"; a null on either side gives 0.
	 */
	public int compare(CharVector o1, CharVector o2) 
	{
		if( o1 == null || o2 == null )
		{
			return 0;
		}
		
		char [] o1c = o1.toCharArray();
		char [] o2c = o2.toCharArray();
		
		for(int i = 0 ; i < Math.min(o1.length, o2.length) ; i++)
		{
			if(o1c[i] > o2c[i] )
			{
				return 1;
			}
			else if ( o1c[i] < o2c[i] )
			{
				return -1;
			}
		}
		
		return o1.length - o2.length;
	}
}
