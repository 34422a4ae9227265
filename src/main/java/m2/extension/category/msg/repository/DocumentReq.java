/*
 * Holds the keyword lists of a document request for each select index, along with option flags, a
 * weight, symbol-map options and a highlight threshold. Each index's keywords start as plain char
 * arrays. The first add to an index copies that index's arrays into an insertion-ordered set,
 * nulls the array slot and then adds to the set, so duplicates are dropped. getKeywords and
 * getExtKeywords write every pending set back into its array slot and clear the set, so reads and
 * adds can alternate. Adds are refused once an index holds highlightThreshold entries, unless the
 * threshold is -1.
 */
package m2.extension.category.msg.repository;

import aiur.forge.util.vector.CharVector;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

import m2.context.msg.protocol.query.SelectSet;

public class DocumentReq {
	/**
	 * Cap on keywords per select index: an index already holding 10 entries rejects the 11th add.
	 */
	public final static int DEFAULT_HIGHLIGHT_THRESHOLD = 10;

	private SelectSet[] selectSet;
	private int[] docIDs;
	/**
	 * Keywords for each select index; a slot is null while its keywords live in the matching
	 * keywordsAux set.
	 */
	private char[][][] keywords;
	/**
	 * extKeywords and extKeywordsAux follow the same scheme as keywords and keywordsAux.
	 */
	private char[][][] extKeywords;
	/**
	 * A non-null entry replaces the array slot after the first add to that index; a null entry
	 * means the array slot is current.
	 */
	private LinkedHashSet[] keywordsAux;
	private LinkedHashSet[] extKeywordsAux;
	private boolean synonymExtend;
	private boolean stopwordExtend;
	private boolean stopcategoryExtend;
	private boolean usePercentage;
	private boolean bannedWordExtend;
	private int maxWeight;
	/**
	 * -1 turns the cap off; any other value N lets an index grow only while it holds fewer than N
	 * keywords.
	 */
	private int highlightThreshold = DEFAULT_HIGHLIGHT_THRESHOLD;

	private boolean[][] symbolMapOptions;

	/**
	 * Leaves every array null, so setSelectSet, or setKeywords and setExtKeywords, must run before
	 * any keyword add or get.
	 */
	public DocumentReq()
	{
	}

	public DocumentReq(SelectSet[] selSet, int[] docIDs, char[][][] keywords,
			char[][][] extKeywords, boolean synonymExtend, boolean stopwordExtend,
			boolean stopcategoryExtend, boolean usePercentage, boolean bannedWordExtend,
			boolean[][] symbolMapOptions, int highlightThreshold)
	{
		this.selectSet = selSet;
		this.docIDs = docIDs;
		setKeywords(keywords);
		setExtKeywords(extKeywords);
		this.synonymExtend = synonymExtend;
		this.stopwordExtend = stopwordExtend;
		this.stopcategoryExtend = stopcategoryExtend;
		this.usePercentage = usePercentage;
		this.bannedWordExtend = bannedWordExtend;
		// maxWeight starts at 1 here, while the no-argument constructor leaves it at 0 until
		// setMaxWeight is called.
		this.maxWeight = 1;
		this.symbolMapOptions = symbolMapOptions;
		this.highlightThreshold = highlightThreshold;
	}

	public DocumentReq(SelectSet[] selSet, int[] docIDs, char[][][] keywords,
			char[][][] extKeywords, boolean synonymExtend, boolean stopwordExtend,
			boolean stopcategoryExtend, boolean usePercentage, boolean bannedWordExtend,
			boolean[][] symbolMapOptions)
	{
		this(selSet, docIDs, keywords, extKeywords, synonymExtend, stopwordExtend,
				stopcategoryExtend, usePercentage, bannedWordExtend, symbolMapOptions, DEFAULT_HIGHLIGHT_THRESHOLD);
	}

	public void setMaxWeight(int max)
	{
		this.maxWeight = max;
	}

	public int[] getDocIDs()
	{
		return docIDs;
	}

	/**
	 * Returns the internal array after draining pending sets, so added keywords follow the
	 * originals in insertion order: a slot of {a, b} with adds of c and then a reads back as {a,
	 * b, c}.
	 */
	public char[][][] getKeywords()
	{
		drainTo(keywordsAux, keywords);

		return keywords;
	}

	public SelectSet[] getSelectSet()
	{
		return this.selectSet;
	}

	public void setDocIDs(int[] docIDs)
	{
		this.docIDs = docIDs;
	}

	/**
	 * Replacing the arrays also replaces the set array, so keywords added since the last get are
	 * discarded.
	 */
	public void setKeywords(char[][][] keywords)
	{
		keywordsAux = new LinkedHashSet[keywords.length];
		this.keywords = keywords;
	}

	/**
	 * Returns false when the keyword is already in the set, since the set compares keywords by
	 * content.
	 */
	private boolean addKeywords(int selectIndex, CharArrayWrapper keyword)
	{
		if (keywordsAux[selectIndex] == null)
		{
			keywordsAux[selectIndex] = new LinkedHashSet();
			for (int i = 0; i < keywords[selectIndex].length; i++)
			{
				keywordsAux[selectIndex].add(new CharArrayWrapper(keywords[selectIndex][i]));
			}

			keywords[selectIndex] = null;
		}

		return keywordsAux[selectIndex].add(keyword);
	}

	private boolean addExtKeywords(int selectIndex, CharArrayWrapper keyword)
	{
		if (extKeywordsAux[selectIndex] == null)
		{
			extKeywordsAux[selectIndex] = new LinkedHashSet();
			for (int i = 0; i < extKeywords[selectIndex].length; i++)
			{
				extKeywordsAux[selectIndex].add(new CharArrayWrapper(extKeywords[selectIndex][i]));

			}

			extKeywords[selectIndex] = null;
		}

		return extKeywordsAux[selectIndex].add(keyword);
	}

	private boolean checkKeywordsAddable(int index)
	{
		// -1 skips the size check, so the list grows without limit.
		if(highlightThreshold == -1)
		{
			return true;
		}
		
		int size = 0;
		// A null slot means the set holds the current keywords, including those added since the
		// last drain.
		if (keywords[index] == null)
		{
			size = keywordsAux[index].size();
		}
		else
		{
			size = keywords[index].length;
		}

		if (size < highlightThreshold)
		{
			return true;
		}

		return false;
	}

	private boolean checkExtKeywordsAddable(int index)
	{
		if(highlightThreshold == -1)
		{
			return true;
		}
		
		int size = 0;

		if (extKeywords[index] == null)
		{ 
			size = extKeywordsAux[index].size();
		}
		else
		{
			size = extKeywords[index].length;
		}

		if (size < highlightThreshold)
		{
			return true;
		}

		return false;
	}

	/**
	 * The char[] is copied into the wrapper, so later changes by the caller do not alter the
	 * stored keyword; false means the cap was reached or the keyword was a duplicate.
	 */
	public boolean addKeywords(int selectIndex, char[] keyword)
	{
		if (checkKeywordsAddable(selectIndex))
		{
			return addKeywords(selectIndex, new CharArrayWrapper(keyword, true));
		}
		return false;
	}

	public boolean addKeywords(int selectIndex, CharVector keyword)
	{
		if (checkKeywordsAddable(selectIndex))
		{
			// Keeps the array from toCharArray as it is, with no further copy.
			return addKeywords(selectIndex, new CharArrayWrapper(keyword.toCharArray(), false));
		}
		return false;
	}

	public boolean addExtKeywords(int selectIndex, char[] keyword)
	{
		if (checkExtKeywordsAddable(selectIndex))
		{
			return addExtKeywords(selectIndex, new CharArrayWrapper(keyword, true));
		}
		return false;
	}

	public boolean addExtKeywords(int selectIndex, CharVector keyword)
	{
		if (checkExtKeywordsAddable(selectIndex))
		{
			return addExtKeywords(selectIndex, new CharArrayWrapper(keyword.toCharArray(), false));
		}
		return false;
	}

	/**
	 * Gives every select index an empty keyword list and an empty ext-keyword list and drops
	 * pending sets, so earlier keywords are cleared.
	 */
	public void setSelectSet(SelectSet[] selectSet)
	{
		this.selectSet = selectSet;

		char[][][] _keywords = new char[selectSet.length][][];
		char[][][] _extKeywords = new char[selectSet.length][][];
		
		for (int i = 0; i < _keywords.length; i++)
		{
			_keywords[i] = new char[0][];
			_extKeywords[i] = new char[0][];
		}

		setKeywords(_keywords);
		setExtKeywords(_extKeywords);
		
	}

	public boolean isSynonymExtend()
	{
		return synonymExtend;
	}

	public void setSynonymExtend(boolean synonymExtend)
	{
		this.synonymExtend = synonymExtend;
	}

	public char[][][] getExtKeywords()
	{
		drainTo(extKeywordsAux, extKeywords);

		return extKeywords;
	}

	public void setExtKeywords(char[][][] extKeywords)
	{
		extKeywordsAux = new LinkedHashSet[extKeywords.length];
		this.extKeywords = extKeywords;
	}

	public boolean isStopwordExtend()
	{
		return stopwordExtend;
	}

	public void setStopwordExtend(boolean stopwordExtend)
	{
		this.stopwordExtend = stopwordExtend;
	}

	public boolean isStopcategoryExtend()
	{
		return stopcategoryExtend;
	}

	public void setStopcategoryExtend(boolean stopcategoryExtend)
	{
		this.stopcategoryExtend = stopcategoryExtend;
	}

	public int getMaxWeight()
	{
		return maxWeight;
	}

	public void setUsePercentage(boolean usePercentage)
	{
		this.usePercentage = usePercentage;
	}

	public boolean isUsePercentage()
	{
		return usePercentage;
	}

	public boolean isBannedWordExtend()
	{
		return bannedWordExtend;
	}

	public void setBannedWordExtend(boolean bannedWordExtend)
	{
		this.bannedWordExtend = bannedWordExtend;
	}

	public boolean[][] getSymbolMapOptions()
	{
		return symbolMapOptions;
	}

	public void setSymbolMapOptions(
			boolean[][] symbolMapOptions)
	{
		this.symbolMapOptions = symbolMapOptions;
	}

	/**
	 * ORs the flag in, so an option once set to true stays true; select and option must fall
	 * within the array set earlier.
	 */
	public void orSymbolMapOptions(int select,
			int option, boolean usage)
	{
		this.symbolMapOptions[select][option] |= usage;
	}

	/**
	 * Wraps a char[] so the sets compare keywords by content through Arrays.equals rather than by
	 * identity.
	 */
	private class CharArrayWrapper
	{
		private int hash;
		private char[] array;

		CharArrayWrapper(char[] array)
		{
			this.array = array;
		}

		CharArrayWrapper(char[] array, boolean copy)
		{
			if (copy)
			{
				this.array = new char[array.length];
				System.arraycopy(array, 0, this.array, 0, array.length);
			}
			else
			{
				this.array = array;
			}
		}

		public char[] getArray()
		{
			return array;
		}

		@Override
		public boolean equals(Object obj)
		{
			return Arrays.equals(array, ((CharArrayWrapper) obj).array);
		}

		@Override
		public int hashCode()
		{
			if (hash == 0)
			{
				int i = 0;
				while (i < array.length)
				{
					hash <<= 5 - hash + array[i];
					i += i + 1;
				}

				// Zero marks the hash as not yet computed, so a computed zero is stored as 1 to
				// avoid recomputing it on every call.
				if (hash == 0)
				{
					hash = 1;
				}
			}

			return hash;
		}
	}

	/**
	 * Rebuilds each slot that has a set as an array of the set's arrays in iteration order, then
	 * nulls every set; slots without a set keep their arrays.
	 */
	private static void drainTo(LinkedHashSet[] sets, char[][][] key)
	{
		CharArrayWrapper wrap;
		for (int i = 0; i < sets.length; i++)
		{
			if (sets[i] != null)
			{
				key[i] = new char[sets[i].size()][];
				int j = 0;
				Iterator it = sets[i].iterator();
				while (it.hasNext())
				{
					wrap = (CharArrayWrapper) it.next();
					key[i][j++] = wrap.getArray();
				}
			}

			sets[i] = null;
		}
	}
	
	public void setHighlightThreshold(int highlightThreshold) {
		this.highlightThreshold = highlightThreshold;
	}
	
	public int getHighlightThreshold() {
		return this.highlightThreshold;
	}
}
