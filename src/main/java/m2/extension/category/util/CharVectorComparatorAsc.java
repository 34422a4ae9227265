package m2.extension.category.util;

import aiur.forge.util.vector.CharVector;

import java.util.Comparator;

/**
 * The reverse of CharVectorComparator: the larger char sorts first, so order is descending by code
 * value, and of a shared prefix the longer comes first; a null compares equal.
 */
public class CharVectorComparatorAsc  implements Comparator<CharVector>
{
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
			if(o1c[i] > o2c[i] )		// 큰 문자를 가진 쪽을 앞으로 보낸다.
			{
				return -1;
			}
			else if ( o1c[i] < o2c[i] )
			{
				return 1;
			}
		}
		
		return o2.length - o1.length;
	}
}
