/*
 * Turns a text query made of sections, each opened by an '@' keyword such as @select, @from or
 * @where, into a Query object, and writes a Query (or just its where or filter sets) back into the
 * same text form. A parse first records, in parseReservedWord, where each section's body lies
 * within the trimmed input. Each section parser then reads only its own span and cuts it into
 * pieces with parseCommaToBracket, parseCommaToEqual and parseRoundBracket. Those helpers leave
 * their results in the shared sPartIndex and ePartIndex arrays, and the parser builds set objects
 * from them and stores them on query. The input, the spans and the Query being built live in
 * instance fields that every parse call overwrites, so one instance handles one parse at a time.
 * Text values are escaped by encode when written and unescaped by decode when read, which keeps
 * quotes inside values from being taken as delimiters.
 */
package m2.extension.category.msg.protocol.query;

import m2.context.common.ContextException;
import m2.context.msg.protocol.query.FilterSet;
import m2.context.msg.protocol.query.GroupBySet;
import m2.context.msg.protocol.query.OrderBySet;
import m2.context.msg.protocol.query.SelectSet;
import m2.context.msg.protocol.query.WhereSet;
import m2.extension.category.msg.protocol.Protocol;

/**
 * A parse method has to run before getWhereSet or getFilterSet can return anything but empty
 * arrays, since both read the query field a parse leaves behind.
 */
public class QueryParser {
	private static final String SELECT = "@select";
	private static final String FROM   = "@from";
	private static final String WHERE  = "@where";
	private static final String FILTERBY  = "@filterby";
	private static final String ORDERBY  = "@orderby";
	private static final String GROUPBY = "@groupby";
	private static final String MODIFIER = "@modifier";
	private static final String QUERYLOGGER = "@querylogger";
	private static final String DATA = "@data";	
	/**
	 * Outside single quotes, every '@' starts a new keyword, so an '@' inside a value has to sit
	 * between single quotes.
	 */
	private static final char   AT_SIGN = '@';
	private static final char   LEFT_ROUNDBRACKET = '(';
	private static final char   RIGHT_ROUNDBRACKET = ')';	
	/**
	 * Single quotes delimit literal text. Between a pair, the scanners below do not read brackets,
	 * commas, bars, semicolons, equal signs, blanks or '@' as syntax, apart from the comma split
	 * in parseModifier, which ignores quotes.
	 */
	private static final char   SINGLE_QUOTATION = '\'';	
	private static final char   BLANK = ' ';
	private static final char   COMMA = ',';
	private static final char   VERTICAL_BAR = '|';
	private static final char   SEMICOLON = ';';
	private static final char   EQUAL = '=';
	private static final char   LEFT_BRACKET = '{';
	private static final char   RIGHT_BRACKET = '}';
	/**
	 * Characters that encode replaces with the escape strings below and that decode restores.
	 */
	private static final char   CHAR_BACK_SLASH = '\\';
	private static final char   CHAR_SINGLE_QUOTATION = '\'';
	private static final char   CHAR_QUOTATION = '"';
	private static final char   CHAR_PERCENT  = '%';
	/**
	 * Letters that follow a backslash in an escape; decode maps S to a single quote, Q to a double
	 * quote and P to a percent sign.
	 */
	private static final char   CHAR_S		  = 'S';
	private static final char   CHAR_Q		  = 'Q';
	private static final char   CHAR_P 		  = 'P';
	/**
	 * Escapes written by encode, each a backslash plus one char; for example "it's" is written as
	 * "it\Ss".
	 */
	private static final String DQ_BACK_SLASH = "\\\\";
	private static final String DQ_SINGLE_QUOTATION = "\\S";
	private static final String DQ_QUOTATION = "\\Q";
	private static final String DQ_PERCENT = "\\P";
	/**
	 * Trimmed characters of the input being parsed. Every index held in startIndex, endIndex,
	 * sPartIndex and ePartIndex points into this array.
	 */
	private char[] str;
	/**
	 * The position of each keyword in this array is its slot in startIndex and endIndex;
	 * getReservedWordIndex and getReservedWord convert between word and slot.
	 */
	private final String[] reservedWords = { SELECT, FROM, WHERE, FILTERBY, ORDERBY, GROUPBY, MODIFIER, QUERYLOGGER, DATA };
	/**
	 * For each keyword slot, the inclusive start and end of that section's body in str, or -1 when
	 * it was not found. A body begins at the blank that follows its keyword.
	 */
	private int[] startIndex;	
	private int[] endIndex;
	/**
	 * Scratch buffers of inclusive piece spans filled by the splitting helpers. Callers read them
	 * right after the helper returns, because the next helper call overwrites them from index 0.
	 */
	private int[] sPartIndex;
	private int[] ePartIndex;
	/**
	 * The Query built by the latest parse. getWhereSet and getFilterSet read it, and parseWhereSet
	 * and parseFilterSet reuse it when it is set.
	 */
	private Query query;

	
	/**
	* initializes query with reserved words.
	*/
	private void init() {
		// Fresh arrays filled with -1 make every section absent until parseReservedWord finds it;
		// without this reset, spans left from an earlier input would be read against the new str.
		startIndex = new int[reservedWords.length];
		endIndex = new int[reservedWords.length];
		
		for(int i=0;  i<reservedWords.length; i++) {
			startIndex[i] = -1;
			endIndex[i] = -1;
		}
		// Ten slots to start with; parseRoundBracket grows both arrays through ensureCapacity when
		// its items outnumber the slots.
		sPartIndex = new int[10];
		ePartIndex = new int[10];
	}

	/**
	* parse query string and creates query instance.
	*@param queryString query string.
	*@return query instance of m2.context.msg.protocol.query.Query.
	*@exception m2.context.common.ContextException Exception string with error code and error message.
	*/
	public Query parseQuery(String queryString) throws ContextException
	{
		// init has to come before parseReservedWord, which writes spans only for the keywords it
		// finds.
		init();
	
		/* Input string is empty or blank */
		if(queryString.trim().equals("")) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										"Protocol Error : input string is empty.");
		}

		// Trimming lets the first-character check in parseReservedWord see the '@' even when the
		// input has leading blanks. It also makes the last section's span end on a non-blank char.
		str = queryString.trim().toCharArray();
		parseReservedWord();
		query = null;
		// parseFrom runs first because it is the step that constructs the Query, passing the
		// highlight tags to its constructor. Every later parser stores into query and needs it
		// set.
		parseFrom();
		// Without a @from body, parseFrom leaves query null and a new one is made here, so
		// nothing from an earlier call on this instance carries over.
		if(query == null) {
			query = new Query();
		}
		// Each of these reads only its own keyword's span and sets a different part of query. The
		// first ContextException ends the call, and query then holds only what was stored before
		// it.
		parseSelect();
		parseWhere();
		parseFilterBy();
		parseOrderBy();
		parseGroupBy();
		parseModifier();
		parseQueryLogger();
		
		/* process user-defined value part */
		parseData();
		
		return query;
	}
	
	/**
	* returns where sets of the last parsed query.
	*@return where sets, or an empty array if no query has been parsed.
	*@exception m2.context.common.ContextException Exception string with error code and error message.
	*/
	public WhereSet[] getWhereSet() throws ContextException
	{
		// Returns an empty array before any parse rather than failing, so callers can iterate the
		// result without a null check.
		if(query == null) return new WhereSet[0];
		return query.getWhereFields();
	}
	
	/**
	* returns filter sets of the last parsed query.
	*@return filter sets, or an empty array if no query has been parsed.
	*@exception m2.context.common.ContextException Exception string with error code and error message.
	*/
	public FilterSet[] getFilterSet() throws ContextException
	{
		// Same as getWhereSet, for the filter sets.
		if(query == null) return new FilterSet[0];
		return query.getFilterFields();
	}	

	/**
	* parse where part of query string.
	*@param queryString query string.
	*@return where sets of the parsed query.
	*@exception m2.context.common.ContextException Exception string with error code and error message.
	*/
	public WhereSet[] parseWhereSet(String queryString) throws ContextException
	{
		// Unlike parseQuery, this does not clear query. A Query left by an earlier call on this
		// instance is reused, and only its where fields can change here.
		init();
	
		/* Input string is empty or blank */
		if(queryString.trim().equals("")) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										"Protocol Error : input string is empty.");
		}
		
		str = queryString.trim().toCharArray();
		parseReservedWord();
		if(query == null) {
			query = new Query();
		}			
		// Only the @where body is turned into sets. parseReservedWord still locates the other
		// sections and checks them for quote, bracket and keyword errors, but nothing else reads
		// them.
		parseWhere();
		
		// When there is no non-blank @where body, parseWhere stores nothing, so this returns
		// whatever the reused or new Query already held.
		return query.getWhereFields();
	}	
	
	/**
	* parse filterby part of query string.
	*@param queryString query string.
	*@return filter sets of the parsed query.
	*@exception m2.context.common.ContextException Exception string with error code and error message.
	*/
	public FilterSet[] parseFilterSet(String queryString) throws ContextException
	{
		// Same steps as parseWhereSet, but for @filterby, and a Query left by an earlier call is
		// reused in the same way.
		init();
	
		/* Input string is empty or blank */
		if(queryString.trim().equals("")) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										"Protocol Error : input string is empty.");
		}
		
		str = queryString.trim().toCharArray();
		parseReservedWord();
		if(query == null) {
			query = new Query();
		}			
		parseFilterBy();
		
		return query.getFilterFields();
	}
	
	/**
	* returns reserved word of Query with String format.
	* @param index index of reserved word.
	* @return reserved word.
	*/
	private String getReservedWord(int index) {
		return reservedWords[index];
	}
	
	
	/**
	* returns index of input Query word.
	* @param word query word such as @select, @from.
	* @return index index of word. -1 is unknown word.
	*/
	private int getReservedWordIndex(String word) {
		// Linear, case-insensitive search, so "@WHERE" and "@where" map to the same slot; -1 tells
		// the caller that the word is not a keyword.
		for(int i=0; i<reservedWords.length; i++) {
			if(word.equalsIgnoreCase(reservedWords[i])) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	* confirm that real value exists.
	* @param index index of reserved word.
	* @return boolean boolean true means that real values exist in startIndex[index] and
	* 		  endIndex[index]. false means that real values not exist.
	*/
	private boolean isExistValue(int index)
	{
		/* real values not exist */
		if( startIndex[index] == -1 || endIndex[index] == -1 ||
			startIndex[index] == endIndex[index]) {
			// A body counts as absent when either bound is unset, for example a keyword at the
			// very end of the input gets endIndex -1. It also counts as absent when the span is a
			// single char, as in "@from @select", where the from body is only the blank between
			// the two keywords.
			return false;
		}
		
		boolean doNotExist = true;
		// The scan runs through endIndex inclusive, and one non-space char is enough for the body
		// to count as present. "@from   @select" is treated as having no from body.
		for(int i=startIndex[index]; i<=endIndex[index]; i++) {
			if(str[i] != ' ') {
				doNotExist = false;
				break;
			}
		}
		
		if(doNotExist) {
			return false;
		}
		/* real values exist */
		else {
			return true;
		}
	}
	
	/**
	* doubles the size of sPartIndex and ePartIndex.
	*/
	private void ensureCapacity()
	{
		// Both buffers grow together so a piece's start and end keep the same index. The old
		// contents are copied, so spans already stored stay valid; 10 slots become 20.
		int[] sStartIndex = new int[sPartIndex.length*2];
		System.arraycopy(sPartIndex, 0, sStartIndex, 0, sPartIndex.length);
		sPartIndex = sStartIndex;
		
		int[] sEndIndex = new int[ePartIndex.length*2];
		System.arraycopy(ePartIndex, 0, sEndIndex, 0, ePartIndex.length);
		ePartIndex = sEndIndex;
	}

	/**
	* parse reserved words in query string.
	* This method checks start index and end index of reserved words.
	* Preconditions :
	* 1. Each protocol part starts with AT_SIGN.
	* 2. Number of "'" should be correct.
	* Exception :
	* 1. If parser encounters RIGHT_ROUNDBRACKET first, ContextException is thrown.
	* 2. If parser encounters invalid reserved word, ContextException is thrown.
	* 3. If quotation marks and round brackets are used incorrectly in protocol part, ContextException is thrown.
	*
	*@exception m2.context.common.ContextException Exception string with error code and error message.
	*/
	private void parseReservedWord() throws ContextException
	{
		// Counting every quote first rejects an odd total before any span is recorded; "@where
		// a(HASALL|'x|1)" has one quote and fails here.
		int singleQuotation = 0;
		for(int i=0; i<str.length; i++) {
			if(str[i] == SINGLE_QUOTATION) singleQuotation++;
		}
		
		/* Error. Query cannot be correctly parsed because number of ' is not correct */
		if((singleQuotation % 2 ) != 0) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										"Protocol Error : Number of \' is not correct.");		
		}
		
		// Holds the keyword just read. It stays "" when the loop closes a section at the last
		// char.
		String reservedWord = "";
		
		// Slot of the section being scanned, -1 until the first keyword is read. start is where
		// that section's body begins and end is where it stops.
		int reserved = -1;
		int start = 0;
		int end = 0;
		int countLeftRoundBracket = 0;
		int countRightRoundBracket = 0;
		int countSingleQuotation = 0;
		// Set when an unquoted '@' is seen; the block below then closes the open section and reads
		// the new keyword.
		boolean create = false;
		
		for(int i=0; i<str.length; i++) {
			/* check tha first char is '@'. */
			if(i == 0 && str[i] != AT_SIGN) {
				throw new ContextException("QueryParser", "[ERROR] parse Query",
										   "Protocol Error: Input protocol must be started with '@'");
			}
			
			// The three counters restart at every keyword, so quote and bracket balance is checked
			// separately for each section.
			switch(str[i]) {
				/* case single quotation, increase the number of quotations */				
				case SINGLE_QUOTATION:
					/* Real value */
					/* increase the number of single quotations */
					countSingleQuotation++;
					break;
					
				/* case LEFT_ROUNDBRACKET, check the number of left round brackets */
				case LEFT_ROUNDBRACKET:
					/* Real value */
					if((countSingleQuotation % 2)	!= 0) break;
					
					// A '(' is accepted only when every earlier '(' in the section has been
					// closed, so brackets cannot nest; "a((b))" throws at the second '('.
					if(countLeftRoundBracket != countRightRoundBracket) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error : () is not correct in " +
													 getReservedWord(reserved) + ".");
					} else {
						countLeftRoundBracket++;
					}
					
					break;
					
				/* case RIGHT_ROUNDBRACKET, check the number of left round brackets */
				case RIGHT_ROUNDBRACKET:
					/* Real value */
					if((countSingleQuotation %2) != 0) break;
					
					// The right count is raised before the comparison, so a ')' with no open '('
					// makes the counts differ and throws, as in "a)b(".
					if(countLeftRoundBracket != ++countRightRoundBracket) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error : () is not correct in " +
													 getReservedWord(reserved) + ".");
					}

					break;
					
				/* case @, check reserved word */
				case AT_SIGN:
					/* Real value */
					if((countSingleQuotation %2) != 0) break;

					// The '@' itself is handled by the block below in this same iteration.
					create = true;
					break;
					
				default:
					break;	
			}

			// Reaching the last char also closes the open section, even when no keyword follows.
			if((create == true) || (i == str.length-1)) {
				if(i == str.length-1) {
					// No keyword follows here, so the body runs through the last char and
					// reservedWord stays empty.
					end = i;
					reservedWord = "";
				} else {				
					// The body of the section being closed ends just before the '@' of the next
					// keyword.
					end = i-1;
					reservedWord = "";
					// Reading moves i past the keyword, up to the next blank or the end of the
					// input.
					while(	(i<str.length) && (str[i] != BLANK) ) {
						reservedWord += str[i++];
					}
					// Stepping back one lets the loop's i++ land on the blank after the keyword,
					// and that blank becomes the first char of the new body.
					--i;
			
					if(	(!reservedWord.equalsIgnoreCase(SELECT)) &&
						(!reservedWord.equalsIgnoreCase(FROM)) &&
						(!reservedWord.equalsIgnoreCase(WHERE)) &&
						(!reservedWord.equalsIgnoreCase(FILTERBY)) &&
						(!reservedWord.equalsIgnoreCase(ORDERBY))   &&
						(!reservedWord.equalsIgnoreCase(GROUPBY))  &&
						(!reservedWord.equalsIgnoreCase(MODIFIER)) &&
						(!reservedWord.equalsIgnoreCase(QUERYLOGGER)) &&						
						(!reservedWord.equalsIgnoreCase(DATA)) ) {
						
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: " +
													 "Unknown reserved word : " + reservedWord + ". " +
													 "Reserved Words : " + SELECT + ", " + FROM + ", " + WHERE + ", " +
													 FILTERBY + ", " + ORDERBY + ", " + GROUPBY + ", " + MODIFIER + ", " +
													 QUERYLOGGER + ", " + DATA);
					}
				}
				
				/* error the number of single quotation is not correct*/
				if(countSingleQuotation % 2 != 0) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : Incorrect number of \' in " +
												 getReservedWord(reserved) + "(" + SINGLE_QUOTATION +
												 " cannot be placed between " +
												 SINGLE_QUOTATION + SINGLE_QUOTATION + ".");
				}				
				/* error ( and ) used unproperly */
				if(countLeftRoundBracket != countRightRoundBracket) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : () is not correct in " + getReservedWord(reserved) + ".");
				}

				// The first keyword has no earlier section to store. For "@select a @from b" the
				// select slot is chosen here, and start moves to 7, the blank after "@select".
				if(reserved == -1) {
					reserved = getReservedWordIndex(reservedWord);
					// An input that is only a keyword, such as "@select", ends here with the span
					// [0, -1], which isExistValue treats as absent.
					if(i == str.length-1) {
						startIndex[reserved] = start;
						endIndex[reserved] = end;
					}
					countSingleQuotation = 0;
					countLeftRoundBracket = 0;
					countRightRoundBracket = 0;
					start = i+1;
					create = false;		
				} else {
					// Stores the span of the section that just ended. In "@select a @from b" this
					// gives select [7, 9] (" a ") at the '@' of "@from", and from [15, 16] (" b")
					// at the last char. A repeated keyword lands on the same slot, so only its
					// last body is kept.
					startIndex[reserved] = start;
					endIndex[reserved] = end;
					
					// At the last char reservedWord is "", so reserved becomes -1 here; nothing
					// reads it afterwards because the loop is over.
					reserved = getReservedWordIndex(reservedWord);
					
					// A keyword that ends the input, as in "@select a @from", gets endIndex -1, so
					// its section is treated as absent rather than as empty text.
					if((i == str.length-1)
						&& ( (reservedWord.equalsIgnoreCase(SELECT)) 
							|| (reservedWord.equalsIgnoreCase(FROM)) 
							|| (reservedWord.equalsIgnoreCase(WHERE)) 
							|| (reservedWord.equalsIgnoreCase(FILTERBY)) 
							|| (reservedWord.equalsIgnoreCase(ORDERBY))   
							|| (reservedWord.equalsIgnoreCase(GROUPBY))  
							|| (reservedWord.equalsIgnoreCase(MODIFIER))
							|| (reservedWord.equalsIgnoreCase(QUERYLOGGER))
							|| (reservedWord.equalsIgnoreCase(DATA)) ) ) {
							startIndex[reserved] = start;
							endIndex[reserved] = -1;
					}
					
					countSingleQuotation = 0;
					countLeftRoundBracket = 0;
					countRightRoundBracket = 0;
					// The next body starts at the blank after the keyword, so every stored span
					// begins with that blank.
					start = i+1;
					create = false;		
				}
			}
		}
	}
	
	/**
	 * Narrows the inclusive span [startPos, endPos] of str by dropping blanks at both ends, and
	 * returns the new bounds as a two-element array. It returns {-1, -1} when the span is reversed
	 * or holds only blanks. Only the ' ' char counts as blank, so tabs are kept. For " ab " at
	 * positions 0..3 it returns {1, 2}.
	 */
	private int[] charTrim(int startPos, int endPos)
	{
		int[] result = new int[2];
		
		// A reversed span arrives when a separator is the first char of a piece; a '(' right at
		// startPos gives end = startPos - 1.
		if(startPos > endPos) {
			result[0] = -1;
			result[1] = -1;
		
			return result;
		}
	
		int start = startPos;
		int end = endPos; 
		
		// Finds the first non-blank from the left. If every char is blank, start ends on the last
		// one so the check below can catch it.
		for(int i=startPos; i<=end; i++) {
			if(str[i] == BLANK) {
				if(i==end) {
					start = i;
				}
			} else {
				start = i;
				break;
			}
		}
		
		// A one-char span is kept only when that char is not a blank.
		if(start==end) {
			if(str[start] == BLANK) {
				result[0] = -1;
				result[1] = -1;
				
				return result;
			} else {
				result[0] = start;
				result[1] = end;
				
				return result;
			}
		}
				
		// The same scan from the right, stopping at start, so end never moves below start.
		for(int i=end; i>=start; i--) {
			if(str[i] == BLANK) {
				if(i==start) {
					end = i;
				}			
			} else {
				end = i;
				break;
			}
		}
		
		if(start == end) {
			if(str[start] == BLANK) {
				result[0] = -1;
				result[1] = -1;
				
				return result;
			} 
			result[0] = start;
			result[1] = end;
			
			return result;
		}
		
		result[0] = start;
		result[1] = end;
		
		return result;
	}
	
	/**
	* splits a part like "ID(arguments)" at the round brackets.
	* Example : "abc('good bad'|test)" => 
	* "abc" and "'good bad'|test" are stored
	* using internal variable sPartIndex and ePartIndex.
	* Exception :
	* 1. If left round bracket or right round bracket is used more than once, return -1.
	*
	*@param startPos start position of the part.
	*@param endPos end position of the part.
	*@return number of non-blank pieces, or -1.
	*/
	private int parseCommaToBracket(int startPos, int endPos)
	{
		String testString="";
		for( int k = startPos; k <= endPos; k++ )testString += str[k];

		// start marks the first char of the piece being collected; each bracket closes the current
		// piece, and the next piece starts just after it.
		int start = startPos;
		int end = 0;
				
		boolean roundBracketLeft = false;
		boolean roundBracketRight = false;
		boolean singleQuotation = false;
		int count = 0;
		int[] intBuf = null;
		boolean create = false;
		
		// The span is cut at most at one '(' and one ')', giving the text before '(', the text
		// between the brackets, and the text after ')'. "abc('x'|1)" yields "abc" and "'x'|1"
		// (count 2). "abc()" yields only "abc" (count 1), because the empty inner piece is
		// dropped. Text after ')' becomes a third piece, which callers reject.
		for(int i=startPos; i<=endPos; i++) {
			switch(str[i]) {
				/* case SINGLE_QUOTATION, check the number of single quotations */
				case SINGLE_QUOTATION:
					// The quote state flips on every quote, so brackets between a pair of quotes
					// stay part of the piece.
					singleQuotation = !singleQuotation;
					break;
				case LEFT_ROUNDBRACKET:	
					/* Real value */
					if(singleQuotation == true) break;
					
					// A second unquoted '(' returns -1, which no caller accepts.
					if(roundBracketLeft == true) return -1;	
					else {
						/* encounter left round bracket with start tag(example : "'hello'" )*/
						create = true;
						roundBracketLeft = true;
					}
					break;
					
				case RIGHT_ROUNDBRACKET:
					/* Real value */
					if(singleQuotation == true) break;
					
					if(roundBracketRight == true) return -1;
					else {
						/* closing part */
						create = true;
						roundBracketRight = true;
					}
				
					break;
					
			}
			
			// The last char closes the final piece even when no bracket is there.
			if(create == true || i == endPos) {
				/* check count and enlarge s/ePartIndex array */
				if(count > sPartIndex.length) {
					ensureCapacity();
				}

				// When the closing char is a bracket it is left out of the piece; otherwise the
				// last char is included.
				if(create == true || i != endPos ) {
					end = i-1;
				}
				else {
					end = i;
				}
				
				/* trim start and end char[] */
				intBuf = charTrim(start, end);
				
				// Blank pieces are dropped without taking a slot, so count is the number of
				// non-blank pieces and slot 0 holds the first of them.
				if(intBuf[0] != -1 && intBuf[1] != -1) {
					sPartIndex[count] = intBuf[0];
					ePartIndex[count++] = intBuf[1];
				} 
				start = i+1;
				create = false;
			}
		}
		
		return count;
	}

	/**
	* splits a part like "key=value" at the equal sign.
	* Key and value are stored using internal variable sPartIndex and ePartIndex.
	* If equal sign is used more than once outside quotation marks, return -1.
	*@param startPos start position of the part.
	*@param endPos end position of the part.
	*@return number of non-blank pieces, or -1.
	*/
	private int parseCommaToEqual(int startPos, int endPos)
	{
		// Works like parseCommaToBracket but cuts at one unquoted '='; "'k' = 'v'" yields "'k'"
		// and "'v'" (count 2). An '=' inside quotes, as in "'a=b'='c'", stays in the key.
		int start = startPos;
		int end = 0;
				
		boolean equal = false;
		boolean singleQuotation = false;
		int count = 0;
		int[] intBuf = null;
		boolean create = false;
		
		for(int i=startPos; i<=endPos; i++) {
			switch(str[i]) {
				/* case SINGLE_QUOTATION, check the number of single quotations */
				case SINGLE_QUOTATION:
					singleQuotation = !singleQuotation;
					break;
				case EQUAL:	
					/* Real value */
					if(singleQuotation == true) break;
					
					// A second unquoted '=' returns -1, which parseModifier and parseData report
					// as a format error.
					if(equal == true) return -1;	
					else {
						/* encounter equal sign (example : "abc = def" )*/
						create = true;
						equal = true;
					}
					break;				
			}
			
			if(create == true || i == endPos) {
				/* check count and enlarge s/ePartIndex array */
				if(count > sPartIndex.length) {
					ensureCapacity();
				}

				if(create == true || i != endPos ) {
					end = i-1;
				}
				else {
					end = i;
				}
				
				/* trim start and end char[] */
				intBuf = charTrim(start, end);
				
				// As in parseCommaToBracket, blank pieces are dropped, so "q=" yields a count of
				// 1.
				if(intBuf[0] != -1 && intBuf[1] != -1) {
					sPartIndex[count] = intBuf[0];
					ePartIndex[count++] = intBuf[1];
				} 
				start = i+1;
				create = false;
			}
		}
		
		return count;
	}
	
	/**
	* parse parts of parameters regarding each function in parsed string.
	* Example : @where ( abc|def ) => "abc|def" 
	* "abc|def" will be divided into "abc" and "def" using internal variable sPartIndex and ePartIndex.
	* Items of one argument are separated by ";".
	*@param startPos start position of parameters associated with function.
	*@param endPos end position of parameters associated with function.
	*@return number of items of each argument.
	*/
	private int[] parseRoundBracket(int startPos, int endPos)
	{
		/* count "|"s in the input string */
		int insertCount = 1;
		// One more than the number of '|' is an upper bound on the argument count. Bars inside
		// quotes are counted too, and the result is shortened below.
		for(int i=startPos; i<=endPos; i++) {
			if(str[i] == VERTICAL_BAR) insertCount++;
		}
		
		// count[k] receives the number of items in argument k.
		int[] count = new int[insertCount];

		int start = startPos;
		boolean singleQuotation = false;
		int arrayPos = 0;
		int insertPos = 0;
		int insertItemCount = 1;
		
		// Unlike the other splitters, items are stored untrimmed and blank items keep their slot,
		// so callers can step through the arguments by adding count[k] to a running position.
		// "HASALL|'a';'b'|1;2" stores five items and returns {1, 2, 2}.
		for(int i=startPos; i<=endPos; i++) {
			switch(str[i]) {
				case SINGLE_QUOTATION:
					singleQuotation = !singleQuotation;
					break;
				case SEMICOLON:
					if(singleQuotation == true) break;
					
					/* enlarge array size if needed */
					if(arrayPos >= sPartIndex.length) {
						ensureCapacity();
					}
					
					// A ';' closes an item inside the current argument. For input like "a;;b" the
					// middle span has its end before its start, and callers then read "".
					sPartIndex[arrayPos] = start;
					ePartIndex[arrayPos++] = i-1;
					insertItemCount++;
					
					start = i+1;	
					break;

				case VERTICAL_BAR:
					if(singleQuotation == true) break;
					
					/* enlarge array size if needed */
					if(arrayPos >= sPartIndex.length) {
						ensureCapacity();
					}
					
					sPartIndex[arrayPos] = start;
					ePartIndex[arrayPos++] = i-1;
					// A '|' closes both the current item and the argument, recording how many
					// items the argument had.
					count[insertPos] = insertItemCount;
					
					++insertPos;
					insertItemCount = 1;
					start = i + 1;
					break;
					
				default:
					break;
			}
				
			// The last char closes the final item and argument. If that char was itself a
			// separator, an empty trailing item is stored.
			if(i == endPos) {
				/* enlarge array size if needed */
				if(arrayPos >= sPartIndex.length) {
					ensureCapacity();
				}
				sPartIndex[arrayPos] = start;
				ePartIndex[arrayPos] = i;
				
				count[insertPos] = insertItemCount;
			}
		}
		
		// insertPos + 1 is the real argument count. The array is copied to that length when quoted
		// bars made the first estimate too large.
		if(count.length == insertPos+1) {
			return count;
		}
		
		int[] result = new int[insertPos+1];
		
		System.arraycopy(count, 0, result, 0, result.length);
		
		return result;
	}
			
	/**
	* parse From part in parsed string.
	*@exception ContextException If error happens while parsing From part, throws ContextException.
	*/
	private void parseFrom() throws ContextException
	{
		int fromIndex = getReservedWordIndex(FROM.toString());
		
		// Without a non-blank body, query stays null and parseQuery creates a plain Query.
		if( !isExistValue(fromIndex) ) {
			return;
		}
			
		String collectionID = "";
		String hStartTag = "";
		String hEndTag = "";
		int startValue = -1;
		int endValue = -1;
		int searchOption = 0;
		
		// Accepts "collectionID" alone or
		// "collectionID(startTag|endTag|resultStart|resultEnd|options)".
		int argumentNum = parseCommaToBracket(startIndex[fromIndex], endIndex[fromIndex]);
		
		/* Incorrect format */
		if(argumentNum != 1 && argumentNum != 2) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error : Incorrect format in @from. " +
										 "regular format is \"Collection ID('Highlight " +
										 "start tag'|'Highlight end tag'|Result start number|" +
										 "Result end number|search option)\"");
		}
		/* first part is collection ID */
		for( int k = sPartIndex[0]; k <= ePartIndex[0]; k++ ) {
			collectionID += str[k];
		}	
		
		// Escapes are decoded before the checks, so a body of just "\X" decodes to "" and fails
		// the empty check.
		collectionID = decode(collectionID);
		if(collectionID.equals("")) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Collection ID is not defined in @from.");
		}
		
		/* error blank exists in collection ID. e.g abc def */
		if(collectionID.indexOf(BLANK) != -1) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Collection ID cannot " +
										 "contains empty chractor(space) in @from.");			
		}		
		
		/* if is exist() part */
		if(argumentNum == 2) {
			int[] argNum = null;
			// The inner piece has to split into exactly five arguments. The first four hold one
			// item each, and the fifth may list several search options separated by ';'.
			argNum = parseRoundBracket(sPartIndex[1], ePartIndex[1]);
			
			/* check the correctness of argument number */
			if( argNum.length != 5) {
				throw new ContextException("QueryParser", "[ERROR] parse Query",
											 "Protocol Error: Incorrect number of arguments in @from. " +
											 "Number of arguments is 5 " +
											 "('Highlight start tag'|'Highlight end tag'|" +
											 "Result start number|Result end number|search option)");
			}
			
			/* checks if each argument appears only once */
			/* first argument is highlight start tag */
			if(argNum[0] != 1) {
				throw new ContextException("QueryParser", "[ERROR] parse Query",
											 "Protocol Error: Highlight start tag cannot be multiple in @from.");
			}
			
			// pos walks the items: each argument starts at the sum of the item counts of the
			// arguments before it.
			int pos = 0;
			for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) hStartTag += str[k];
			
			// A tag, when given, must be wrapped in single quotes after decoding, and the quotes
			// are then removed. An empty argument leaves the tag "".
			hStartTag = decode(hStartTag);
			hStartTag = hStartTag.trim();
			
			if(!hStartTag.equals("")) {
				/* single quotation mark(') is used as start tag and end tag */
				if((hStartTag.charAt(0) != SINGLE_QUOTATION) ||
				   (hStartTag.charAt(hStartTag.length()-1) != SINGLE_QUOTATION)) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Highlight start tag must be placed between " +
												 "single quotation mark(').");
				} else {
					/* delete the single quotaion mark */
					hStartTag = hStartTag.substring(1, hStartTag.length()-1);
				}
			}

			/* second argument is highlight end tag */
			if(argNum[1] != 1) {
				throw new ContextException("QueryParser", "[ERROR] parse Query",
											 "Protocol Error: Highlight end tag cannot be multiple in @from.");
			}			
			
			pos += argNum[0];
			for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) hEndTag += str[k];
			
			hEndTag = decode(hEndTag);
			hEndTag = hEndTag.trim();
			
			if(!hEndTag.equals("")) {
				/* single quotation mark(') is used as start tag and end tag */
				if((hEndTag.charAt(0) != SINGLE_QUOTATION) ||
				   (hEndTag.charAt(hEndTag.length()-1) != SINGLE_QUOTATION)) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Highlight end tag must be placed between " +
												 "single quotation mark(').");
				} else {
					/* delete the single quotaion mark */
					hEndTag = hEndTag.substring(1, hEndTag.length()-1);
				}
			}
			
			/* third argument is result start number */
			if(argNum[2] != 1) {
				throw new ContextException("QueryParser", "[ERROR] parse Query",
											 "Protocol Error: Result start number cannot be multiple in @from.");
			}
			
			pos += argNum[1];
			String startValueStr = "";
			for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) startValueStr += str[k];
			startValueStr = startValueStr.trim();
			
			if(!startValueStr.equals("")) {
				try {
					// A blank number leaves the value at -1, and a negative number or a non-number
					// throws. Both numbers have to be given for setResult to be called below.
					startValue = Integer.parseInt(startValueStr);
					
					/* result start number must be greater than or equal 0 */
					if(startValue < 0) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error : Result start number must be greater than or equal 0 in @from.");
					}
						
										
				} catch(NumberFormatException ce) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : Result start number must be a number in @from.");
				}
			}

			/* fourth argument is result end number */
			if(argNum[3] != 1) {
				throw new ContextException("QueryParser", "[ERROR] parse Query",
											 "Protocol Error : Result end number cannot be multiple in @from.");
			}			

			pos += argNum[2];
			String endValueStr = "";
			for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) endValueStr += str[k];
			endValueStr = endValueStr.trim();
			
			if(!endValueStr.equals("")) {
				try {
					endValue = Integer.parseInt(endValueStr);
					
					/* result end number must be greater than or equal 0 */
					if(endValue < 0) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error : Result end number must be greater than or equal 0 in @from.");
					}
					
				} catch(NumberFormatException ce) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : Result end number must be a number in @from.");					
				}
			}
			
			// Blank option items are skipped, so len counts the non-blank ones, which are packed
			// at the front of searchOptionStr.
			String[] searchOptionStr = new String[argNum[4]];
			pos += argNum[3];
			int len = 0;
			for(int j=pos; j<pos+argNum[4]; j++) {
				String tempStr = "";
				for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
					tempStr += str[k];
				}
				tempStr = tempStr.trim();
				if(!tempStr.equals("")){
					searchOptionStr[len++] = tempStr;
				}
			}			
			
			/* checkes the search option */			
			if(len > 0) {
				for(int j=0; j<len; j++) {
					if(searchOptionStr[j].equalsIgnoreCase("CACHE")) {
						// Named options are OR'd in as bit flags, and any other item has to parse
						// as an int and is OR'd in as it is. "CACHE;SYNONYM" sets both flags, and
						// "CACHE;4" adds the bits of 4 to CACHE.
						searchOption = searchOption | Protocol.SearchOption.CACHE;
					} else if(searchOptionStr[j].equalsIgnoreCase("SYNONYM")) {
						searchOption = searchOption | Protocol.SearchOption.SYNONYM;
					} else if(searchOptionStr[j].equalsIgnoreCase("STOPWORD")) {
						searchOption = searchOption | Protocol.SearchOption.STOPWORD;
					} else if(searchOptionStr[j].equalsIgnoreCase("PERCENT")) {
						searchOption = searchOption | Protocol.SearchOption.PERCENT;
					} else if(searchOptionStr[j].equalsIgnoreCase("BANNED")) {
						searchOption = searchOption | Protocol.SearchOption.BANNED;
					} else {
						try {
							searchOption = searchOption | Integer.parseInt(searchOptionStr[j]);
						} catch(Exception e) {
							throw new ContextException("QueryParser", "[ERROR] parse Query", 
														"Protocol Error : Unknown search option " + 
														searchOptionStr[j] + " in " + FROM + ". " + 
														"(search option : 'CACHE', 'SYNONYM', 'STOPWORD', 'PERCENT', 'BANNED', or number");
						}
					}
				}
			}
		}
	
		/* now store values */
		if(!(hStartTag.equals("") && hEndTag.equals("")))
			query = new Query(hStartTag, hEndTag);
		else query = new Query();
		
		// The Query receives the tags only when at least one of them is non-empty; the other
		// values are stored through setter calls.
		query.setFrom(collectionID);
		// -1 marks a number that was not given, so a result range is stored only when both numbers
		// are present.
		if(startValue != -1 && endValue != -1) {
			query.setResult(startValue, endValue);
		}
		
		// Zero means no option was given, so setSearchOption is not called.
		if(searchOption != 0) {
			query.setSearchOption(searchOption);		
		}
	}

	/**
	* parse Select part in parsed string.
	*@exception ContextException If error happens while parsing select part, throws ContextException.
	*/
	private void parseSelect() throws ContextException
	{
		// The body is a comma-separated list of "schemaID" or
		// "schemaID(option;option|summarySize)".
		int selectIndex = getReservedWordIndex(SELECT.toString());
		
		if( !isExistValue(selectIndex) ) {
			return;
		}	
		
		// One more than the number of commas, quoted ones included, bounds the entry count; the
		// array is cut to the real count at the end.
		int insertCount = 1;
		for(int i=startIndex[selectIndex]; i<=endIndex[selectIndex]; i++) {
			if(str[i] == COMMA) insertCount++;
		}
		
		SelectSet[] select = new SelectSet[insertCount];
		String field = "";
		byte option = 0;
		int size = -1;
		int start = startIndex[selectIndex];
		boolean singleQuotation = false;
		int insertPos = 0;
		boolean create = false;
		
		for(int i=startIndex[selectIndex]; i<=endIndex[selectIndex]; i++) {
			switch(str[i]) {
				case SINGLE_QUOTATION:
					singleQuotation = !singleQuotation;
					break;
				case COMMA:
					if(singleQuotation == true) break;
					
					create = true;
					break;
			}
		
			// At a comma the entry stops before the comma; at the last char the entry includes it.
			// In "@select a, @from x" the blank after the comma forms a last entry for which
			// parseCommaToBracket returns 0, and the format check throws.
			if(create == true || i == endIndex[selectIndex]) {
				int num = -1;
				if(i==endIndex[selectIndex]) {
					num = parseCommaToBracket(start, i);
				} else {
					num = parseCommaToBracket(start, i-1);
				}
				
				// One piece is a bare schema ID; two pieces add the bracketed options and size.
				if(num !=1 && num != 2) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : Incorrect @select format. " +
												 "Schema ID(option;option|summary size)");
				}
				
				/* get schema id */ 			
				for(int j=sPartIndex[0]; j<=ePartIndex[0]; j++) {					
					// sPartIndex[0] holds the schema ID and has to be read before the
					// parseRoundBracket call below overwrites the scratch arrays.
					field += str[j];
				}
				
				// The ID must decode to a non-empty string with no blank in it.
				field = decode(field);
				if(field.equals("")) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : Schema ID is not defined in @select.");
				}
				
				/* error blank exists in field */
				if(field.indexOf(BLANK) != -1) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : Schema ID cannot contains empty character(space) " +
												 "in @select.");	
				}
										
				/* if is exist (option;option|summary size) part */
				if(num == 2) {
					int[] argNum = null;
					// Exactly two arguments are allowed, the options and then a single summary
					// size, as in "title(HIGHLIGHT;SUMMARIZE|200)".
					argNum = parseRoundBracket(sPartIndex[1], ePartIndex[1]);
				
					/* check the correctness of argument number */
					if(argNum.length != 2) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error : Incorrect number of arguments in @select. " +
													 "Number of arguments is 2, (option;option;summary size)");
					}
					
					// Blank option items are skipped, and each remaining item is OR'd into option.
					String[] operationStr = new String[argNum[0]];
					int pos = 0;
					int len = 0;
					for(int j=pos; j<pos+argNum[0]; j++) {
						String tempStr = "";
						for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
							tempStr += str[k];
						}
						tempStr = tempStr.trim();
						if(!tempStr.equals("")){
							operationStr[len++] = tempStr;
						}
					}
														
					if(len > 0) {
						for(int j=0; j<len; j++) {
							if(operationStr[j].equalsIgnoreCase("SUMMARIZE")) {
								option = (byte)(option | Protocol.SelectSet.SUMMARIZE);
							} else if(operationStr[j].equalsIgnoreCase("HIGHLIGHT")) {
								option = (byte)(option | Protocol.SelectSet.HIGHLIGHT);
							} else if(operationStr[j].equalsIgnoreCase("SYNONYM_HIGHLIGHT")) {
								option = (byte)(option | Protocol.SelectSet.SYNONYM_HIGHLIGHT);
							} else if(operationStr[j].equalsIgnoreCase("NONE")) {
								option = (byte)(option | Protocol.SelectSet.NONE);
							} else {			
								try{								
									// A numeric option is accepted only when it equals one of the
									// four named flags.
									byte data = Byte.parseByte(operationStr[j]); 
									
									/* if data is valid */
									if((data == Protocol.SelectSet.SUMMARIZE) || (data == Protocol.SelectSet.HIGHLIGHT)
										|| (data == Protocol.SelectSet.SYNONYM_HIGHLIGHT) || (data == Protocol.SelectSet.NONE)) {
										option = (byte)(option | data);
									/* if data is invalid */
									} else {
										throw new ContextException("QueryParser", "[ERROR] parse Query",
															 		 "Protocol Error : "
															 		 + operationStr[j] + " is unknown option in " +
															 		 SELECT + ". (SUMMARIZE, HIGHLIGHT, SYNONYM_HIGHLIGHT, NONE)");
									}
								} catch(Exception e) {
									throw new ContextException("QueryParser", "[ERROR] parse Query",
															 	 "Protocol Error : "
															 	 + operationStr[j] + " is unknown option in " +
															 	 SELECT + ". (SUMMARIZE, HIGHLIGHT, SYNONYM_HIGHLIGHT, NONE)");
								}
							}
						}
					}		
					
					/* second arguemnt is summary size */
					if(argNum[1] != 1) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Summary size cannot be multiple in @select.");
					}
						
					// pos moves past the option items to the single size item.
					String sizeStr = "";
					pos += argNum[0];
					for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) sizeStr += str[k];
					
					sizeStr = sizeStr.trim();
					if(!sizeStr.equals("")) {
						try {
							// A blank size leaves -1 and selects the constructor without a size;
							// negatives and non-numbers throw.
							size = Integer.parseInt(sizeStr);
							
							/* summary size must be greater than or equal 0 */
							if(size < 0) {
								throw new ContextException("QueryParser", "[ERROR] parse Query",
															 "Protocol Error: Summary size must be greater than or equal 0 in @select.");								
							}
							
						} catch(NumberFormatException e) {
							throw new ContextException("QueryParser", "[ERROR] parse Query",
														 "Protocol Error: Summary size must be a number in @select.");								
						}
					}
				}

				/* if operation is not set */
				if(option == -1) {
					select[insertPos] = new SelectSet(field);
				/* if operation is set */
				} else {
					/* if summary size does not exist */
					if(size == -1) {
						// Without a size the two-argument constructor is used; option is 0 when no
						// options were given.
						select[insertPos] = new SelectSet(field, option);
					/* if summary size exists */
					} else {
						select[insertPos] = new SelectSet(field, option, size);
					}
				}
									
				// The per-entry values are reset so the next entry starts clean, and start moves
				// past the comma.
				field = "";
				option = 0;
				size = -1;				
				start = i+1;
				insertPos++;
				create = false;
			}
		}
		
		/* initialize SelectSet with exact array size to store values */
		if(select.length == insertPos) {
			query.setSelect(select);
		} else {
			// Shrinks the array when fewer entries were built than the comma estimate, for example
			// when commas sat inside quotes.
			SelectSet[] smallSelect = new SelectSet[insertPos];
			System.arraycopy(select, 0, smallSelect, 0, smallSelect.length);
			query.setSelect(smallSelect);
		}
	}
		
	/**
	* parse where part in parsed string.
	*@exception ContextException If error happens while parsing where part, throws ContextException.
	*/
	private void parseWhere() throws ContextException
	{
		// The body is a blank-separated sequence of '{', '}', the connectors and/or/not, and terms
		// of the form "indexID(ops|'kw';'kw'|w;w)", as in "{ a(HASALL|'x'|1) or b(HASANY|'y'|2)
		// }".
		int whereIndex = getReservedWordIndex(WHERE.toString());
		if( !isExistValue(whereIndex) ) {
			return;
		}	

		// Each token ends at a blank or at the end, and each brace adds one entry, so blanks plus
		// braces plus one bounds the number of WhereSet entries.
		int insertCount = 1;
		for(int i=startIndex[whereIndex]; i<=endIndex[whereIndex]; i++) {
			if((str[i] == BLANK) || (str[i] == LEFT_BRACKET) || (str[i] == RIGHT_BRACKET)) {
				insertCount++;
			}
		}
		
		WhereSet[] where = new WhereSet[insertCount];
		String indexId = "";
		// -1 marks that no operation has been set; it is reset after each token.
		byte operation = -1;
		String[] keyword = null;
		int[] weight = null;
		int start = startIndex[whereIndex];
		int countLeftBracket = 0;
		int countRightBracket = 0;
		boolean singleQuotation = false;
		int insertPos = 0;
		boolean create = false;

		for(int i=startIndex[whereIndex]; i<=endIndex[whereIndex]; i++) {
			switch(str[i]) {
				case LEFT_BRACKET:
					/* Real value */
					if(singleQuotation == true) break;
					
					// A brace becomes its own entry at once, and the next token starts after it.
					// For this reason braces are written with blanks around them, as queryToString
					// does.
					operation = Protocol.WhereSet.OP_BRACE_OPEN;
					where[insertPos] = new WhereSet(operation);
					operation = -1;
					start = i+1;
					countLeftBracket = 0;
					countRightBracket = 0;
					insertPos++;
					
					break;
				case RIGHT_BRACKET:
					/* Real value */
					if(singleQuotation == true) break;
					
					operation = Protocol.WhereSet.OP_BRACE_CLOSE;					
					where[insertPos] = new WhereSet(operation);
					operation = -1;
					start = i+1;
					countLeftBracket = 0;
					countRightBracket = 0;
					insertPos++;
					
					break;
				/* if encounters blank, it means the end of the sequence */
				case BLANK:
					if((singleQuotation == true) ||
					   (countLeftBracket != countRightBracket)) break;
						
					// A blank ends a token only outside quotes and outside an open bracket, so
					// "a(HASALL | 'x'|1)" stays one token.
					create = true;
					break;
				case LEFT_ROUNDBRACKET:
					if(singleQuotation == true) break;
					// The bracket counts both mark the token as a term and keep blanks inside its
					// brackets from splitting it.
					countLeftBracket++;
					break;
				case RIGHT_ROUNDBRACKET:
					if(singleQuotation == true) break;
					countRightBracket++;
					break;
				/* case SINGLE_QUOTATION, check the number of single quotations */
				case SINGLE_QUOTATION:
					singleQuotation = !singleQuotation;
					break;
				default:
					break;
			}
			
			// At the last char the token includes it; at a blank the token stops before it.
			if(create == true || i == endIndex[whereIndex]) {
				int end = -1;
				if(i == endIndex[whereIndex]) {
					end = i;
				} else {
					end = i-1;
				}
				
				String oper = "";
				for(int j=start; j<=end; j++) {
					oper += str[j];
				}
				oper = oper.trim();
				// Runs of blanks produce empty tokens, which are skipped without adding an entry.
				if(oper.equals("")) {
					start = i+1;
					create = false;
				} else {
				
				// Any bracket seen in the token makes it a term; otherwise it is a connector.
				if(countLeftBracket != 0 || countRightBracket != 0) {
					int num = -1;
					// A term needs exactly two pieces: the index ID and the contents of its
					// brackets.
					num = parseCommaToBracket(start, end);
					
					/* if incorrect number of argument exist */
					if(num != 2) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Incorrect format in @where. " +
													 "SingleOperation/Index ID(search option|keyword;keyword|weight;weight)");
					}
			
					/* first argument is index id */
					for(int j=sPartIndex[0]; j<=ePartIndex[0]; j++) {					
						indexId += str[j];
					}
					
					// Like the IDs in the other sections, the index ID must decode to a non-empty
					// string with no blank in it.
					indexId = decode(indexId);
					if(indexId.equals("")) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
												 	 "Protocol Error: Index ID is not defined in @where.");
					}
					
					/* error blank exists in field */
					if(indexId.indexOf(BLANK) != -1) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Index ID cannot contain empty chractor(space) in @where.");	
					}
					
					/* second argument is search operation, keyword, weight permitted */
					int[] argnum = null;
					// Three arguments are required: operations, keywords and weights. There must
					// be as many weight items as keyword items, so "'a';'b'|3;1" passes and
					// "'a';'b'|3" fails.
					argnum = parseRoundBracket(sPartIndex[1], ePartIndex[1]);
			
					/* check validity of the number of arguments */
					if(argnum.length != 3) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Incorrect number of arguments in @where. " +
													 "Number of arguments must be 3 " +
													 "(search option|keyword;keyword|weight;weight)");
					}
					
					/* check validity of the number of arguments */
					if(argnum[1] != argnum[2]) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Number of arguments and " +
													 " Number of operations must be equal in @where.");
					}

					/* get operation */
					int pos = 0;
					// Operations start from 0 and each named or numeric one is OR'd in, so
					// "HASALL;SYNONYM" sets both bits.
					operation = 0;
					String operationStr = "";
				
					for(int j=pos; j<pos+argnum[0]; j++) {
						// The item is read straight from str using its stored span. A blank
						// operation item throws here, unlike in the other lists.
						operationStr = new String(str, sPartIndex[j], ePartIndex[j]-sPartIndex[j]+1);

						operationStr = operationStr.trim();
						
						/* if operation is not exist */
						if(operationStr.equals("")) {
							throw new ContextException("QueryParser", "[ERROR] parse Query",
														 "Protocol Error: Operation is not defined in @where.");
						}
					
						if(operationStr.equalsIgnoreCase("HASALL")) {
							operation = (byte)(operation | Protocol.WhereSet.OP_HASALL);
						} else if(operationStr.equalsIgnoreCase("HASANY")) {
							operation = (byte)(operation | Protocol.WhereSet.OP_HASANY);
						} else if(operationStr.equalsIgnoreCase("SEMIHASANY")) {
							operation = (byte)(operation | Protocol.WhereSet.OP_SEMIHASANY);
						} else if(operationStr.equalsIgnoreCase("SYNONYM")) {
							operation = (byte)(operation | Protocol.WhereSet.SYNONYM);					
						} else {
							try {
								// A numeric operation must equal one of the four named codes.
								byte data = Byte.parseByte(operationStr);
								
								/* if operation is valid */
								if((data == Protocol.WhereSet.OP_HASALL) ||
								(data == Protocol.WhereSet.OP_HASANY) ||
								(data == Protocol.WhereSet.OP_SEMIHASANY) ||
								(data == Protocol.WhereSet.SYNONYM)) {
									operation = (byte)(operation | data);
								/* if operation is invalid */
								} else {
									throw new ContextException("QueryParser", "[ERROR] parse Query",
																 "Protocol Error: " +
																 operationStr + " is unknown operation in " +
																 WHERE + ". (HASALL, HASANY, SEMIHASANY, SYNONYM)");										
								}
							} catch(Exception e) {
										throw new ContextException("QueryParser", "[ERROR] parse Query",
																	 "Protocol Error: " +
																 	 operationStr + " is unknown operation in " +
																 	 WHERE + ". (HASALL, HASANY, SEMIHASANY, SYNONYM)");
							}
						}
					}

					String[] keywordStr = new String[argnum[1]];
					pos += argnum[0];
					int len = 0;
					for(int j=pos; j<pos+argnum[1]; j++) {
						String tempStr = "";
						for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
							tempStr += str[k];
						}
						// Keywords are decoded and then must be quoted; the outer quotes are
						// stripped and blank items dropped, so "'it\Ss'" becomes "it's".
						tempStr = decode(tempStr);
						tempStr = tempStr.trim();
						
						if(!tempStr.equals("")){
							if( (tempStr.charAt(0) != SINGLE_QUOTATION) || 
							    (tempStr.charAt(tempStr.length()-1) != SINGLE_QUOTATION) ) {
								throw new ContextException("QueryParser", "[ERROR] parse Query",
															 "Protocol Error: Keyword must be placed between" +
															 " single quotation markes(') in @where.");																												
							}
							tempStr = tempStr.substring(1, tempStr.length()-1);
							keywordStr[len++] = tempStr;
						}
					}
					
					// Copies the keywords to an array as long as the number kept.
					String[] mergeStr = new String[len];
					System.arraycopy(keywordStr, 0, mergeStr, 0, mergeStr.length);
					keyword = mergeStr;
															
					// Weights run over as many items as keywords, which were checked to be equal
					// above. A blank weight becomes -1 and a non-number throws.
					int[] weightStr = new int[argnum[2]];
					pos += argnum[1];
					len = 0;
					for(int j=pos; j<pos+argnum[1]; j++) {
						String tempStr = "";
						for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
							tempStr += str[k];
						}
						tempStr = tempStr.trim();
						if(tempStr.equals("")) {
							weightStr[len++] = -1;
						} else {
							try {
								weightStr[len++] = Integer.parseInt(tempStr);
							} catch(Exception e) {
								throw new ContextException("QueryParser", "[ERROR] parse Query",
															 "Protocol Error: Weight must be a number in @where.");								
							}
						}
					}

					int[] mergeInt = new int[len];
					System.arraycopy(weightStr, 0, mergeInt, 0, mergeInt.length);
					weight = mergeInt;
					
					if(weight == null || weight.length == 0) {
						where[insertPos] = new WhereSet(indexId, operation, keyword);
					} else {
						where[insertPos] = new WhereSet(indexId, operation, keyword, weight);
					}
					
				/* if there is no bracket, there is just single operation */
				} else {
					// Connector words are compared without case. A numeric connector must equal
					// one of the three connector codes.
					if(oper.equalsIgnoreCase("and")) {
						operation = Protocol.WhereSet.OP_AND;
					} else if(oper.equalsIgnoreCase("or")) {
						operation = Protocol.WhereSet.OP_OR;
					} else if(oper.equalsIgnoreCase("not")) {
						operation = Protocol.WhereSet.OP_NOT;
					} else {
						try {
							byte data = Byte.parseByte(oper);
							
							if((data == Protocol.WhereSet.OP_AND) ||
							   (data == Protocol.WhereSet.OP_OR) ||
							   (data == Protocol.WhereSet.OP_NOT)) {
								operation = data;
							} else {
								throw new ContextException("QueryParser", "[ERROR] parse Query",
									 						 "Protocol Error: " + 
									 						 oper + " is Unknown single operation in " +
									 						 WHERE + ". ('{', '}', 'and', 'or', 'not')");								
							}
						} catch(Exception e) {
							throw new ContextException("QueryParser", "[ERROR] parse Query",
								 						 "Protocol Error: " + 
								 						 oper + " is Unknown single operation in " +
							 	 						 WHERE + ". ('{', '}', 'and', 'or', 'not')");
						}
					}
					
					where[insertPos] = new WhereSet(operation); 
				}
							
				// Resets the token state; insertPos advances once for each term or connector.
				indexId = "";
				operation = -1;
				keyword = null;
				weight = null;
				start = i+1;
				countLeftBracket = 0;
				countRightBracket = 0;
				insertPos++;
				create = false;
				
				}
			}
		}
		
		/* initialize WhereSet with exact array size to store values */
		if(where.length == insertPos) {
			// Only filled entries are stored, and the array is shortened when the estimate was
			// larger.
			query.setWhere(where);
		} else {
			WhereSet[] smallWhere = new WhereSet[insertPos];
			System.arraycopy(where, 0, smallWhere, 0, smallWhere.length);
			query.setWhere(smallWhere);
		}		
	}
	
	/**
	* parse filterBy part in parsed string.
	*@exception ContextException If error happens while parsing filterBy part, throws ContextException.
	*/
	private void parseFilterBy() throws ContextException
	{
		// Entries have the form "filterID(ops|'kw';'kw'|weight)" and are separated by commas
		// outside quotes, with the comma count giving the size estimate as in parseSelect.
		int filterIndex = getReservedWordIndex(FILTERBY.toString());
		if( !isExistValue(filterIndex) ) {
			return;
		}
			
		int insertCount = 1;
		for(int i=startIndex[filterIndex]; i<=endIndex[filterIndex]; i++) {
			if(str[i] == COMMA) insertCount++;
		}
		
		FilterSet[] filterBy = new FilterSet[insertCount];
		String filterId = "";
		byte operation = 0;
		String[] keyword = null;
		int weight = -1;
		int start = startIndex[filterIndex];
		boolean singleQuotation = false;
		int insertPos = 0;
		boolean create = false;
		
		for(int i=startIndex[filterIndex]; i<=endIndex[filterIndex]; i++) {
			switch(str[i]) {
				case SINGLE_QUOTATION:
					singleQuotation = !singleQuotation;
					break;
				case COMMA:
					if(singleQuotation == true) break;
					
					create = true;
					break;
			}
		
			if(create == true || i == endIndex[filterIndex]) {
				int num = -1;
				if(i==endIndex[filterIndex]) {
					num = parseCommaToBracket(start, i);
				} else {
					num = parseCommaToBracket(start, i-1);
				}
				
				/* if incorrect number of argument exists */
				if(num != 2) {
					// The bracketed part is required here, unlike in @select and @groupby.
					throw new ContextException("QueryParser", "[ERROR] parse Query",
									 			 "Protocol Error: Incorrect format in @filterby. Filter ID(opeartion|keyword;keyword|weight|");									
				}
						
				/* first argument is filter ID */
				for(int j=sPartIndex[0]; j<=ePartIndex[0]; j++) {					
					filterId += str[j];
				}	
				
				filterId = decode(filterId);
				if(filterId.equals("")) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
									 		 	 "Protocol Error: Filter ID is not defined in @filterby.");					
				}
				
				/* error blank exists in filter id. e.g abc def */
				if(filterId.indexOf(BLANK) != -1) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
									 			 "Protocol Error: Filter ID cannot contains empty chractor(space) in @filterby.");					
				}
				
				/* second argument is operation, keyword, weight permitted */
				int[] argNum = null;
				// All three arguments must be present.
				argNum = parseRoundBracket(sPartIndex[1], ePartIndex[1]);

				/* check the correctness of argument number */
				if(argNum.length != 3) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error : Incorrect number of " +
												 "arguments in @filterby. Number of arguments is 3, (operation|keyword;keyword|weight)");
				}
				
				/* get operations */
				operation = 0;				
				// Blank operation items are skipped. At least one non-blank operation has to
				// remain, or the else branch below throws.
				String[] operationStr = new String[argNum[0]];
				int pos = 0;
				int len = 0;
				for(int j=pos; j<pos+argNum[0]; j++) {
					String tempStr = "";
					for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
						tempStr += str[k];
					}
					tempStr = tempStr.trim();
					if(!tempStr.equals("")){
						operationStr[len++] = tempStr;
					}
				}
								
				if(len > 0) {
					for(int j=0; j<len; j++) {
						if(operationStr[j].equalsIgnoreCase("MATCH")) {
							operation = (byte)(operation | Protocol.FilterSet.OP_MATCH);
						} else if(operationStr[j].equalsIgnoreCase("NOT")){
							operation = (byte)(operation | Protocol.FilterSet.OP_NOT);
						} else if(operationStr[j].equalsIgnoreCase("RANGE")){
							operation = (byte)(operation | Protocol.FilterSet.OP_RANGE);
						} else if(operationStr[j].equalsIgnoreCase("PARTIAL")){
							operation = (byte)(operation | Protocol.FilterSet.OP_PARTIAL);
						} else if(operationStr[j].equalsIgnoreCase("PREFIX_MATCH")) {
							operation = (byte)(operation | Protocol.FilterSet.OP_PREFIX_MATCH);
						} else if(operationStr[j].equalsIgnoreCase("SUFFIX_MATCH")) {
							operation = (byte)(operation | Protocol.FilterSet.OP_SUFFIX_MATCH);
						} else if(operationStr[j].equalsIgnoreCase("PARTIAL_NOT")){
							operation = (byte)(operation | Protocol.FilterSet.OP_PARTIAL_NOT);
						} else if(operationStr[j].equalsIgnoreCase("PREFIX_NOT")) {
							operation = (byte)(operation | Protocol.FilterSet.OP_PREFIX_NOT);						
						} else if(operationStr[j].equalsIgnoreCase("SUFFIX_NOT")) {
							operation = (byte)(operation | Protocol.FilterSet.OP_SUFFIX_NOT);
						} else if(operationStr[j].equalsIgnoreCase("SECURE")) {
							// SECURE assigns instead of OR-ing, replacing the bits gathered from
							// earlier items, and items after it are OR'd on top. So "MATCH;SECURE"
							// stores only OP_SECURE, while "SECURE;MATCH" stores OP_SECURE |
							// OP_MATCH.
							operation = Protocol.FilterSet.OP_SECURE;
						} else if(operationStr[j].equalsIgnoreCase("CONDITION_ALL")) {
							operation = (byte)(operation | Protocol.FilterSet.OP_CONDITION_ALL);
						} else if(operationStr[j].equalsIgnoreCase("WEIGHT_ADJUST")) {
							operation = (byte)(operation | Protocol.FilterSet.OP_WEIGHT_ADJUST);
						}  else {
							try {
								// A numeric operation must equal one of the twelve named codes.
								byte data = Byte.parseByte(operationStr[j]);
								if((data == Protocol.FilterSet.OP_MATCH) ||
								   (data == Protocol.FilterSet.OP_NOT) ||
								   (data == Protocol.FilterSet.OP_RANGE) ||
								   (data == Protocol.FilterSet.OP_PARTIAL) ||
								   (data == Protocol.FilterSet.OP_PREFIX_MATCH) ||
									(data == Protocol.FilterSet.OP_SUFFIX_MATCH) ||
									(data == Protocol.FilterSet.OP_PARTIAL_NOT) ||
								   (data == Protocol.FilterSet.OP_PREFIX_NOT) ||
								   (data == Protocol.FilterSet.OP_SUFFIX_NOT) ||
								   (data == Protocol.FilterSet.OP_SECURE) ||
								   (data == Protocol.FilterSet.OP_CONDITION_ALL) ||
								 (data == Protocol.FilterSet.OP_WEIGHT_ADJUST) ) {
									operation = (byte)(operation | data);
								} else {
									throw new ContextException("QueryParser", "[ERROR] parse Query",
																 "Protocol Error: " +
																 operationStr[j] + " is unknown operation in " +
																 FILTERBY + 
																 ". (MATCH, NOT, RANGE, PARTIAL, PREFIX_MATCH, SUFFIX_MATCH PARTIAL_NOT, PREFIX_NOT, SUFFIX_NOT, SECURE, CONDITION_ALL, WEIGHT_ADJUST)");
								}
							} catch(Exception e) {
										throw new ContextException("QueryParser", "[ERROR] parse Query",
																	 "Protocol Error: " +
																	 operationStr[j] + " is unknown operation in " +
																	 FILTERBY + 
																	 ". (MATCH, NOT," + 
																	 " RANGE, PARTIAL, PREFIX_MATCH, SUFFIX_MATCH" + 
																	 " PARTIAL_NOT, PREFIX_NOT, SUFFIX_NOT, SECURE, CONDITION_ALL, WEIGHT_ADJUST)");
							}
						}
					}
				/* if operation is not exist */
				} else {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Operation is not defined in @filterby");
				}
				
				/* second item is keywords */
				String[] keywordStr = new String[argNum[1]];
				// Keywords must be quoted after decoding; the quotes are stripped and blank items
				// dropped, so "(MATCH||1)" gives an empty keyword array.
				pos += argNum[0];
				len = 0;
				for(int j=pos; j<pos+argNum[1]; j++) {
					String tempStr = "";
					for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
						tempStr += str[k];
					}
					tempStr = decode(tempStr);	
					tempStr = tempStr.trim();
					
					if(!tempStr.equals("")){
						if( (tempStr.charAt(0) != SINGLE_QUOTATION) || 
							(tempStr.charAt(tempStr.length()-1) != SINGLE_QUOTATION) ) {
							throw new ContextException("QueryParser", "[ERROR] parse Query",
														 "Protocol Error: keyword must be placed between" +
														 " single quotation mark(') in @filterby.");																												
						}
						
						tempStr = tempStr.substring(1, tempStr.length()-1);
						keywordStr[len++] = tempStr;
					}
				}
				
				String[] mergeKeywordStr = new String[len];
				System.arraycopy(keywordStr, 0, mergeKeywordStr, 0, mergeKeywordStr.length);
				keyword = mergeKeywordStr;

				/* third item is weight */
				if(argNum[2] != 1) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Weight cannot be multiple in @filterby.");
				}
				
				// The weight is a single item. A blank weight keeps -1 and selects the constructor
				// without a weight.
				pos += argNum[1];
				String weightStr = "";
				for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) weightStr += str[k];
				
				weightStr = weightStr.trim();
				if(!weightStr.equals("")) {
					try {
						weight = Integer.parseInt(weightStr);
					} catch(Exception e) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: weight must be a number in @filterby.");								
					}
				}

				if(keyword == null) {
					keyword = new String[0];
				}
								
				if(weight == -1) {
					filterBy[insertPos] = new FilterSet(operation, filterId, keyword);	
				} else {
					filterBy[insertPos] = new FilterSet(operation, filterId, keyword, weight);
				}								
				
				// Resets the per-entry state; operation is set back to 0 before the next entry's
				// operations are read.
				filterId = "";
				operation = (byte)(-1);
				keyword = null;
				weight = -1;
				start = i+1;
				insertPos++;
				create = false;
			}
		}
		
		/* initialize FilterSet with exact array size to store values */
		if(filterBy.length == insertPos) {
			query.setFilter(filterBy);
		} else {
			FilterSet[] smallFilter = new FilterSet[insertPos];
			System.arraycopy(filterBy, 0, smallFilter, 0, smallFilter.length);
			query.setFilter(smallFilter);
		}
	}

	/**
	* parse orderBy part in parsed string.
	*@exception ContextException If error happens while parsing orderBy part, throws ContextException.
	*/
	private void parseOrderBy() throws ContextException
	{
		// The whole body is one "orderID(ASC|operation)" term with no comma split, so exactly one
		// OrderBySet is stored. A second term brings a second '(' and fails the format check.
		int orderIndex = getReservedWordIndex(ORDERBY.toString());
		if( !isExistValue(orderIndex) ) {
			return;
		}
			
		String orderId = "";
		boolean order = false;	// true : ascending false : descending
		// -1 marks that no operation was given, which selects the two-argument constructor below.
		byte operation = -1;
		int num = -1;		
		num = parseCommaToBracket(startIndex[orderIndex], endIndex[orderIndex]);
		
		/* if incorrect number of arguemnt exists */		
		if(num != 2) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Incorrect format in @orderby. (order option|operation)");
		}
				
		/* first argument is order id */
		for(int j=sPartIndex[0]; j<=ePartIndex[0]; j++) {					
			orderId += str[j];
		}	
		
		orderId = decode(orderId);
		if(orderId.equals("")) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Order ID is not defined in @orderby.");								
		}
		
		/* error blank exists in order id. e.g abc def */
		if(orderId.indexOf(BLANK) != -1) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Order ID cannot contain empty character(space)" +
										 " in @orderby.");	
		}		
		
		/* second argument is order option and operation */
		int[] argnum = null;
		// Two arguments of one item each: the order option, which is required, and an optional
		// operation.
		argnum = parseRoundBracket(sPartIndex[1], ePartIndex[1]);

		/* check the correctness of argument number */
		if(argnum.length != 2) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Incorrect number of arguments in @orderby." + 
										 " Number of arguments is 2." + " (order option|operation)");
		}	

		if(argnum[0] != 1) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Order option cannot be multiple in @orderby.");
		}
		
		String orderOption="";
		int pos = 0;
		for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) {
			orderOption += str[k];
		}
		
		orderOption = orderOption.trim();
		/* order option does not exist */
		if(orderOption.equals("")) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: Order option is not defined in @orderby.");		
		} else {
			// Only ASC and DESC, in any case, are accepted.
			if( orderOption.equalsIgnoreCase("ASC") ) {
				order = true;
			} else if( orderOption.equalsIgnoreCase("DESC") ) {
				order = false;
			} else {
				throw new ContextException("QueryParser", "[ERROR] parse Query",
											 "Protocol Error : "
											 + orderOption + " is unknown order option in " +
											 ORDERBY + ". (ASC, DESC)");												
			}
		}
		
		if(argnum[1] != 1) {
			throw new ContextException("QueryParser", "[ERROR] parse Query",
										 "Protocol Error: operation cannot be multiple in @orderby.");
		}
		
		pos += argnum[0];		
		String orderOper="";
		for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) {
			orderOper += str[k];
		}
		
		orderOper = orderOper.trim();
		
		/* operation exists */
		if(!orderOper.equals("")) {
			// The operation is given by name or by numeric code; a blank leaves -1.
			if(orderOper.equalsIgnoreCase("PREWEIGHT")) {
				operation = Protocol.OrderBySet.OP_PREWEIGHT;
			} else if(orderOper.equalsIgnoreCase("POSTWEIGHT")) {
				operation = Protocol.OrderBySet.OP_POSTWEIGHT;
			} else if(orderOper.equalsIgnoreCase("ADDWEIGHT")) {
				operation = Protocol.OrderBySet.OP_ADDWEIGHT;
			} else if(orderOper.equalsIgnoreCase("MERGEWEIGHT")) {
				operation = Protocol.OrderBySet.OP_MERGEWEIGHT;
			} else if(orderOper.equalsIgnoreCase("NONE")) {
				operation = Protocol.OrderBySet.OP_NONE;
			} else {
				try {
					byte data = Byte.parseByte(orderOper);
					
					if( (data == Protocol.OrderBySet.OP_PREWEIGHT) || 
					    (data == Protocol.OrderBySet.OP_POSTWEIGHT) ||
						(data == Protocol.OrderBySet.OP_ADDWEIGHT) ||
						(data == Protocol.OrderBySet.OP_MERGEWEIGHT) ||						
					    (data == Protocol.OrderBySet.OP_NONE) ) {
						operation = data;
					} else {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: " +
													 orderOper + " is unknown operation in " +
													 ORDERBY +
													 ". (PREWEIGHT, POSTWEIGHT, ADDWEIGHT, MERGEWEIGHT, NONE)");										
					}
				} catch(Exception e) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: " + 
												 orderOper + " is unknown operation in " + 
												 ORDERBY +
												 ". (PREWEIGHT, POSTWEIGHT, ADDWEIGHT, MERGEWEIGHT, NONE)");									
				}
			}
		}
		
		OrderBySet[] orderBy = new OrderBySet[1];
		// Compares against the byte -1 sentinel set above.
		if(operation == (byte)(-1)) {
			orderBy[0] = new OrderBySet(order, orderId);
		} else {
			orderBy[0] = new OrderBySet(order, orderId, operation);
		}

		/* store values */
		query.setOrderby(orderBy);
	}	

	/**
	* parse groupBy part in parsed string.
	*@exception ContextException If error happens while parsing groupBy part, throws ContextException.
	*/
	private void parseGroupBy() throws ContextException
	{
		// Entries are "groupID" or "groupID(op;op|'arg';'arg'|'filter')", separated by commas
		// outside quotes.
		int groupIndex = getReservedWordIndex(GROUPBY.toString());
		if( !isExistValue(groupIndex) ) {
			return;
		}
			
		int insertCount = 1;
		for(int i=startIndex[groupIndex]; i<=endIndex[groupIndex]; i++) {
			if(str[i] == COMMA) insertCount++;
		}
		
		GroupBySet[] groupBy = new GroupBySet[insertCount];		
		String groupId = "";	// group id
		byte[] operation = null;		
		String[] operArgument = null;		
		// Stays "" for an entry without brackets.
		String filterKeyword = "";
		int start = startIndex[groupIndex];
		boolean singleQuotation = false;
		int insertPos = 0;
		boolean create = false;
		
		for(int i=startIndex[groupIndex]; i<=endIndex[groupIndex]; i++) {
			switch(str[i]) {
				case SINGLE_QUOTATION:
					singleQuotation = !singleQuotation;
					break;
				case COMMA:
					if(singleQuotation == true) break;
					
					create = true;
					break;
			}
		
			if(create == true || i == endIndex[groupIndex]) {
				int num = -1;
				if(i==endIndex[groupIndex]) {
					num = parseCommaToBracket(start, i);
				} else {
					num = parseCommaToBracket(start, i-1);
				}
				
				/* if incorrect number of arguments exists */
				if(num !=1 && num != 2) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Incorrect format in" + 
												 "@groupby. Group ID(opeartion;operation|opeartion argument;operation argument|group filter keyword)");									
				}	
				
				/* first argument is group id */
				for(int j=sPartIndex[0]; j<=ePartIndex[0]; j++) {					
					groupId += str[j];
				}	
				
				groupId = decode(groupId);
				if(groupId.equals("")) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Group ID is not defined in" + "@groupby.");					
				}
				
				/* error blank exists in filter id. e.g abc def */
				if(groupId.indexOf(BLANK) != -1) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Group ID cannot contain empty character(space)" + 
												"in@groupby.");					
				}
				
				/* if (operation(s|...);operation argument(s|...)| filter keyword) exists */
				if(num == 2) {
					int[] num2 = null;
					// Three arguments are required, and there must be at least as many operation
					// items as argument items; "COUNT;ORDER_NAME|'x'|'f'" passes with 2 and 1.
					num2 = parseRoundBracket(sPartIndex[1], ePartIndex[1]);
	
					/* check the correctness of argument number */
					if(num2.length != 3) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Incorrect number or arguments in" + "@groupby. Number of arguments must be 3. (operation;operation|operation argument;operation argument|group filter keyword)");
					}
		
					/* check the correctness of the number of arguments, operation arguments */
					if((num2[1] < 0) || (num2[0] < num2[1])) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Number of operation and " + 
													 " Number of operation argument must be equal in @groupby.");									
					}

					/* get operation or simple counting */
					String[] operationStr = new String[num2[0]];
					int pos = 0;
					int len = 0;
					// The operations are the first num2[0] items; blank ones are skipped.
					for(int j=0; j<num2[0]; j++) {
						String tempStr = "";
						for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
							tempStr += str[k];
						}
						tempStr = tempStr.trim();
						if(!tempStr.equals("")){
							operationStr[len++] = tempStr;
						}
					}
						
					// Sized to the non-blank operations. If all are blank the array is empty, and
					// the constructor without operations is used below.
					operation = new byte[len];

					for(int j=0; j<len; j++) {
						operationStr[j] = operationStr[j].trim();
						if(operationStr[j].equalsIgnoreCase("COUNT")) {
							operation[j] = Protocol.GroupBySet.OP_COUNT;
						} else if(operationStr[j].equalsIgnoreCase("RANGE_COUNT")) {
							operation[j] = Protocol.GroupBySet.OP_RANGE_COUNT;
						} else if(operationStr[j].equalsIgnoreCase("ORDER_COUNT")) {
							operation[j] = Protocol.GroupBySet.ORDER_COUNT;
						} else if(operationStr[j].equalsIgnoreCase("ORDER_NAME")) {
							operation[j] = Protocol.GroupBySet.ORDER_NAME;
						} else if(operationStr[j].equalsIgnoreCase("ORDER_NONE")) {
							operation[j] = Protocol.GroupBySet.ORDER_NONE;
						} else {
							try {
								// A numeric operation must equal one of the five named codes.
								byte data = Byte.parseByte(operationStr[j]);
								
								/* if operation is valid */
								if( (data == Protocol.GroupBySet.OP_COUNT) ||
									(data == Protocol.GroupBySet.OP_RANGE_COUNT) ||
									(data == Protocol.GroupBySet.ORDER_COUNT) ||
									(data == Protocol.GroupBySet.ORDER_NAME) ||
									(data == Protocol.GroupBySet.ORDER_NONE) ) {
									operation[j] = data;
								/* if operation is invalid */ 
								} else {
									throw new ContextException("QueryParser", "[ERROR] parse Query",
																 "Protocol Error: " +
																 operationStr[j] + " is unknown operation in " + 
																 GROUPBY + ". (COUNT, RANGE_COUNT, ORDER_COUNT, ORDER_NAME, ORDER_NONE)");													
								}
							} catch(Exception e) {
										throw new ContextException("QueryParser", "[ERROR] parse Query",
																	 "Protocol Error: " + 
																	 operationStr[j] + " is unknown operation in "
																	 + GROUPBY + 
																	 ". (COUNT, RANGE_COUNT, ORDER_COUNT, ORDER_NAME, ORDER_NONE)");													
							}
						}
					}

					/* get operation argument(s) */
					String[] operArgumentStr = new String[num2[1]];
					pos += num2[0];
					len = 0;				
					for(int j=pos; j<pos+num2[1]; j++) {
						String tempStr = "";
						for(int k=sPartIndex[j]; k<=ePartIndex[j]; k++) {
							tempStr += str[k];
						}
						
						tempStr = decode(tempStr);
						tempStr = tempStr.trim();
						// Unlike @where keywords, a blank argument item is kept as "". Any other
						// item must be quoted after decoding and loses its quotes.
						if(tempStr.equals("")) {
							operArgumentStr[len++] = tempStr;
						} else {
							if(!((tempStr.charAt(0) == SINGLE_QUOTATION) && (tempStr.charAt(tempStr.length() - 1) == SINGLE_QUOTATION))) {
								throw new ContextException("QueryParser", "[ERROR] parse Query",
															 "Protocol Error: Operation argument must be placed between" +
														 	 " single quotation marks(') in @groupby.");								
							}
							tempStr = tempStr.substring(1, tempStr.length()-1);
							operArgumentStr[len++] = tempStr;
						}
					}
					
					String[] mergeOperStr = new String[len];
					System.arraycopy(operArgumentStr, 0, mergeOperStr, 0, mergeOperStr.length);
					operArgument = mergeOperStr;				
								
					/* third argument is filter keyword */
					if(num2[2] != 1) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Group filter keyword cannot be multiple in @groupby.");
					}
						
					// The filter keyword is a single item that must be quoted even when it is
					// empty, written as ''.
					pos += num2[1];
					String filterKeywordStr = "";
					for( int k = sPartIndex[pos]; k <= ePartIndex[pos]; k++ ) filterKeywordStr += str[k];
	
					filterKeywordStr = decode(filterKeywordStr);					
					filterKeywordStr = filterKeywordStr.trim();
					if(filterKeywordStr.length() == 0 || !(  ((filterKeywordStr.charAt(0) == SINGLE_QUOTATION) 
							&& (filterKeywordStr.charAt(filterKeywordStr.length() - 1) == SINGLE_QUOTATION) ))) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
													 "Protocol Error: Group filter keyword must be placed between" + 
													 " single quotation marks(') in @groupby.");								
					}
						
					// Strips the quotes, so '' gives "".
					filterKeyword = filterKeywordStr.substring(1, filterKeywordStr.length()-1);
				}
				
				/* initialize array size according to the number of operations */
				if((operation == null) || (operation.length == 0)) {
					// Without operations, only the filter keyword (empty when there were no
					// brackets) and the group ID are passed.
					groupBy[insertPos] = new GroupBySet(filterKeyword, groupId);				
				} else {
					// With operations, the set is built and then given the group ID as its
					// category.
					groupBy[insertPos] = new GroupBySet(1, 1, filterKeyword);			
					groupBy[insertPos].addCategory(groupId);
					
					/* all operations are combined into one */
					byte ored = 0;
					// All operation codes are OR'd into one byte, and only the first operation
					// argument is attached. "COUNT;ORDER_NAME|'x';'y'|'f'" stores OP_COUNT |
					// ORDER_NAME with "x".
					for(int j=0; j<operation.length; j++) {
						ored = (byte)(ored | operation[j]);
					}
					groupBy[insertPos].addOperation(ored, operArgument[0]);
				}
				
				groupId = "";
				operation = null;
				operArgument = null;				
				filterKeyword = "";
				start = i+1;
				insertPos++;
				create = false;
			}
		}
		
		/* initialize GroupBySet with exact array size to store values */
		if(groupBy.length == insertPos) {
			query.setGroupBy(groupBy);
		} else {
			GroupBySet[] smallGroup = new GroupBySet[insertPos];
			System.arraycopy(groupBy, 0, smallGroup, 0, smallGroup.length);
			query.setGroupBy(smallGroup);
		}			
	}

	/**
	* parse modifier part in parsed string.
	*@exception ContextException If error happens while parsing modifier part, throws ContextException.
	*/
	private void parseModifier() throws ContextException
	{
		int modifierIndex = getReservedWordIndex(MODIFIER.toString());
		if( !isExistValue(modifierIndex) ) {
			return;
		}
			
		String qmodifier = "";
		String rmodifier = "";		
		int start = startIndex[modifierIndex];
		boolean create = false;
		int num = -1;
		
		/* search for COMMA */
		for(int i=startIndex[modifierIndex]; i<=endIndex[modifierIndex]; i++) {
			// The body is "q=Name", "r=Name" or both, split at every comma; this split ignores
			// quotes.
			switch(str[i]) {
				case COMMA:
					create = true;
					break;
			}
		
			if(create == true || i == endIndex[modifierIndex]) {
				/* case COMMA, divide each part between two commas */
				if(i==endIndex[modifierIndex]) {
					// Each piece has to split into exactly a key and a non-blank value.
					num = parseCommaToEqual(start, i);
				} else {
					num = parseCommaToEqual(start, i-1);
				}
								
				/* if incorrect number of arguments or parts exist */
				if(num != 2 ) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Incorrect format in @modifier." +
												 " (q=QueryModifier class name / r=ResultModifier class name)");								
				}
								
				/* find out value specification for q or r */
				String temp = "";
				for(int j=sPartIndex[0]; j<=ePartIndex[0]; j++) {					
					temp += str[j];
				}	

				// The key, already trimmed by charTrim, must be exactly q or r in either case.
				if(!(temp.length() == 1 && (temp.equalsIgnoreCase("q") || temp.equalsIgnoreCase("r")))) {
					throw new ContextException("QueryParser", "[ERROR] parse Query", 
												"Protocol Error: Unknown key (" + temp + ") in " + 
												MODIFIER +
												". (Key is 'q' or 'r')");	
				}
				
				/* get value */
				if(temp.equalsIgnoreCase("q")) {
					/* q=QueryModifier; only one query modifier is allowed */
					if(!qmodifier.equals("")) {
						// A second q is refused only once a non-blank q value is held; the same
						// rule applies to r below.
						throw new ContextException("QueryParser", "[ERROR] parse Query", 
												 	"Protocol Error: QueryModifier must be one and only in @modifier.");
					}

					for(int j=sPartIndex[1]; j<=ePartIndex[1]; j++) {					
						qmodifier += str[j];
					}

					// The value is decoded and trimmed, and it is stored only when it is non-blank
					// and has no inner blank.
					qmodifier = decode(qmodifier);
					qmodifier = qmodifier.trim();
					if(!qmodifier.equals("")) {	
						if(qmodifier.indexOf(BLANK) != -1) {
							throw new ContextException("QueryParser", "[ERROR] parse Query", 
													"Protocol Error: QueryModifier cannot contain " + 
													"empty character(space) in @modifier.");								
						}
						query.setQueryModifier(qmodifier);
					}
				} else if(temp.equalsIgnoreCase("r")) {
					/* r=ResultModifier; only one result modifier is allowed */
					if(!rmodifier.equals("")) {
						throw new ContextException("QueryParser", "[ERROR] parse Query",
												 	"Protocol Error: ResultModifier must be one and only in @modifier.");
					}
					
					for(int j=sPartIndex[1]; j<=ePartIndex[1]; j++) {					
						rmodifier += str[j];
					}			
					
					rmodifier = decode(rmodifier);
					rmodifier = rmodifier.trim();						
					if(!rmodifier.equals("")) {
						if(rmodifier.indexOf(BLANK) != -1) {
							throw new ContextException("QueryParser", "[ERROR] parse Query", 
													"Protocol Error: ResultModifier cannot contain " + 
													"empty character(space) in @modifier.");					
						}
						query.setResultModifier(rmodifier);		
					}
				}
																											  							
				start = i+1;
				create = false;
			}
		}
	}

	/**
	* parse QueryLogger part in parsed string.
	*@exception ContextException If error happens while parsing QueryLogger part, throws ContextException.
	*/
	private void parseQueryLogger() throws ContextException
	{
		// The whole body, decoded and trimmed, is the logger name; it is not split.
		int loggerIndex = getReservedWordIndex(QUERYLOGGER.toString());
		
		if( !isExistValue(loggerIndex) ) {
			return;
		}
			
		String logger = "";
		for(int i=startIndex[loggerIndex]; i<=endIndex[loggerIndex]; i++) {
			logger += str[i];
		}
		
		logger = decode(logger);
		logger = logger.trim();
		// A blank name leaves query untouched, and a name with an inner blank throws.
		if(!logger.equals("")) {
			if(logger.indexOf(BLANK) != -1) {
				throw new ContextException("QueryParser", "[ERROR] parse Query", 
											 "Protocol Error: Logger name cannot contain empty character(space) in " + 
											 QUERYLOGGER + ". (" + logger + ")");								
			}
			query.setQueryLogger(logger);
		}
	}
	
	/**
	* parse user defined values in query message
	*@exception ContextException If error happens while parsing data part, throws ContextException.	
	*/
	private void parseData() throws ContextException
	{
		// The body is a list of "'key'='value'" pairs separated by commas outside quotes, so
		// "'a,b'='1', 'c'='2'" gives two pairs.
		int dataIndex = getReservedWordIndex(DATA.toString());

		if( !isExistValue(dataIndex) ) {
			return;
		}				

		String key = "";
		String value = "";
		int start = startIndex[dataIndex];
		boolean singleQuotation = false;	// check if reside in single quotation
		boolean create = false;	// boolean create means comma exists
		int num = -1;
		
		/* search comma */
		for(int i=startIndex[dataIndex]; i<=endIndex[dataIndex]; i++) {
			switch(str[i]) {
				/* case SINGLE_QUOTATION, check the number of single quotations */
				case SINGLE_QUOTATION:
					singleQuotation = !singleQuotation;	// change mode
					break;
				case COMMA:

					if(singleQuotation == true) break;
					create = true; // we say comma exists
					break;
			}
		
			/* comma exists or end of part */
			if(create == true || i == endIndex[dataIndex]) {
				/* divide key and value at equal sign */
				if(i==endIndex[dataIndex]) {
					// Each pair has to split at exactly one unquoted '=' into two non-blank
					// pieces.
					num = parseCommaToEqual(start, i);
				} else {
					num = parseCommaToEqual(start, i-1);
				}
								
				/* if incorrect number of arguments or parts exist */
				if(num != 2 ) {
					throw new ContextException("QueryParser", "[ERROR] parse Query",
												 "Protocol Error: Incorrect format in " +
												 DATA + ". ('key'='value')");								
				}
								
				/* separate key and value */
				key = "";
				for(int j=sPartIndex[0]; j<=ePartIndex[0]; j++) {					
					key += str[j];
				}	
				
				// Keys and values are decoded, trimmed and must then be wrapped in single quotes,
				// which are removed; "'k'='it\Ss'" stores key k with value it's.
				key = decode(key);
								
				key = key.trim();		

				if( !( (key.charAt(0) == SINGLE_QUOTATION) 
					  && (key.charAt(key.length()-1) == SINGLE_QUOTATION) )) {
					throw new ContextException("QueryParser", "[ERROR] parse Query", 
												"Protocol Error: Key must be placed in single quotation marks(') in " + 
												DATA + ".");								
				}
				key = key.substring(1, key.length()-1);
				
				value="";
				for(int j=sPartIndex[1]; j<=ePartIndex[1]; j++) {					
					value += str[j];
				}
								
				value = decode(value);
								
				value = value.trim();
								
				if( !( (value.charAt(0) == SINGLE_QUOTATION) 
					  && (value.charAt(value.length()-1) == SINGLE_QUOTATION) )) {
					throw new ContextException("QueryParser", "[ERROR] parse Query", 
												"Protocol Error: Value must be placed in single quotation marks(') in " + 
												DATA + ".");
				}
				value = value.substring(1, value.length()-1);

				/* store key and value using Query API */
				query.setValue( key, value );
				// Each pair goes straight to setValue, and the next pair starts after the comma.
				start = i+1;
				create = false;
			}
		}		
	}
	
	/**
	* parse query instance and converts each data into String type.
	*@param query created query.
	*@return String consisting of query in string format.
	*/
	public String queryToString(Query query) 
	{
		// Sections are written in a fixed order (select, from, where, filterby, orderby, groupby,
		// modifier, querylogger, data), each preceded by " keyword ", and a section with nothing
		// to write is left out. The final trim drops the leading blank. Text values pass through
		// encode so parseQuery can read them back through decode.
		StringBuffer sb = new StringBuffer();
		
		/* process select part */		
		SelectSet[] selectSets = query.getSelectFields();
		for(int i=0; i<selectSets.length; i++) {
			if(i == 0) sb.append(" " + SELECT + " ");
			// Each entry is written as "field(OPTIONS|size)" with the options joined by ';', in
			// the order HIGHLIGHT, SUMMARIZE, SYNONYM_HIGHLIGHT.
			sb.append(this.encode(String.valueOf(selectSets[i].getField())));

			String operStr = "";
			if((selectSets[i].getOption() & Protocol.SelectSet.HIGHLIGHT) == Protocol.SelectSet.HIGHLIGHT) {
				operStr += "HIGHLIGHT;";
			}
			
			if((selectSets[i].getOption() & Protocol.SelectSet.SUMMARIZE) == Protocol.SelectSet.SUMMARIZE) {
				operStr += "SUMMARIZE;";
			}
			
			if((selectSets[i].getOption() & Protocol.SelectSet.SYNONYM_HIGHLIGHT) == Protocol.SelectSet.SYNONYM_HIGHLIGHT) {
				operStr += "SYNONYM_HIGHLIGHT;";
			}
			
			// When none of those three flags is set, NONE is written; otherwise the trailing ';'
			// is cut off.
			if(operStr.equals("")) {
				sb.append("(NONE|");
			} else {
				sb.append("(" + operStr.substring(0, operStr.length()-1) + "|");
			}
			
			// The size is always written, whatever getSummarySize returns.
			sb.append(selectSets[i].getSummarySize() + ")");

			if(i != selectSets.length - 1) {
				sb.append(", ");
			}
		}
		
		/* process from part */
		if(query.getFromField() != null) {
			// Written only when a collection is set. All five arguments are always written, with
			// both tags in quotes: "docs('<b>'|'</b>'|start|end|option)".
			sb.append(" " + FROM + " ");
			String collectionID = this.encode(String.valueOf(query.getFromField()));
			sb.append(collectionID);
			sb.append("('"+
			this.encode(String.valueOf(query.getHighLightStartTag()))+
			"'|");
			
			sb.append("'"+
			this.encode(String.valueOf(query.getHighLightEndTag()))+
			"'|");
			sb.append(query.getResultStart()+"|");
			sb.append(query.getResultEnd()+"|");
			sb.append(query.getSearchOption()+")");  
		}
		
		/* process where part */
		WhereSet[] whereSets = query.getWhereFields();
		for(int i=0; i<whereSets.length; i++) {
			if(i == 0) {
				sb.append(" " + WHERE + " ");
			}
			
			// A term is written as "field(ops|'kw';...|w;...)", while connectors and braces are
			// written as their words or symbols; entries are joined by one blank.
			if(!whereSets[i].isOperation()) {
				sb.append(this.encode(String.valueOf(whereSets[i].getField())));
				sb.append('(');
				// At most one of HASALL, HASANY and SEMIHASANY is written, checked in that order,
				// followed by SYNONYM when it is set.
				if(WhereSet.isHasAll(whereSets[i].getOperation())) {
					sb.append("HASALL;");
				} else if(WhereSet.isHasAny(whereSets[i].getOperation())) {
					sb.append("HASANY;");
				} else if(WhereSet.isSemiHasAny(whereSets[i].getOperation())) {
					sb.append("SEMIHASANY;");
				}
				
				if(WhereSet.isSynonymExtend(whereSets[i].getOperation())) {
					sb.append("SYNONYM;");
				}
				
				// Drops the trailing ';' of the last operation name. When no name was written the
				// last char is '(' and nothing is cut.
				if(sb.charAt(sb.length()-1) == ';') {
					sb.setLength(sb.length()-1);
				}
				sb.append('|');
				
				char[][] keywords = whereSets[i].getKeywords();
				// The last keyword is followed by '|' and the last weight by ')', which closes the
				// term.
				for(int j=0; j<keywords.length; j++) {
					sb.append("'"+this.encode(String.valueOf(keywords[j]))+"'");
					if(j != keywords.length - 1) {
						sb.append(";");
					} else {
						sb.append("|");
					}
				}
				
				int[] weights = whereSets[i].getWeight();
				for(int j=0; j<weights.length; j++) {
					sb.append(weights[j]);
					if(j != weights.length-1) {
						sb.append(";");
					} else {
						sb.append(")");
					}
				}
				
			} else {
				switch(whereSets[i].getOperation()) {    
					case Protocol.WhereSet.OP_AND:
						sb.append("and");  
						break;
					case Protocol.WhereSet.OP_BRACE_CLOSE:
						sb.append("}");
						break;
					case Protocol.WhereSet.OP_BRACE_OPEN:
						sb.append("{");				
						break;
					case Protocol.WhereSet.OP_NOT:
						sb.append("not");				
						break;
					case Protocol.WhereSet.OP_OR: 
						sb.append("or");				
						break;
				}
			}
			
			
			if(i != whereSets.length-1) {
				sb.append(" ");
			}
		}
		
		/* process filterBy part */
		FilterSet[] filterSets = query.getFilterFields();
		for(int i=0; i<filterSets.length; i++) {
			if(i == 0) {
				sb.append(" " + FILTERBY + " ");
			}
			sb.append(this.encode(String.valueOf(filterSets[i].getField())));
			
			String opStr = "";
			// CONDITION_ALL and WEIGHT_ADJUST are written first and subtracted from the code. The
			// remainder must equal exactly one base operation for its name to be written.
			byte operation = filterSets[i].getOperation();
				
			/* check condition all and weight adjust operations */
			if( (operation & Protocol.FilterSet.OP_CONDITION_ALL) == Protocol.FilterSet.OP_CONDITION_ALL) {
				opStr += "CONDITION_ALL;";
				operation -= Protocol.FilterSet.OP_CONDITION_ALL;
			}
				
			if( (operation & Protocol.FilterSet.OP_WEIGHT_ADJUST) != 0) {
				opStr += "WEIGHT_ADJUST;";
				operation -= Protocol.FilterSet.OP_WEIGHT_ADJUST;
			}
				
			/* check filter operation */
			switch(operation) {
				case Protocol.FilterSet.OP_MATCH:
					opStr += "MATCH;";
					break;
				case Protocol.FilterSet.OP_NOT:
					opStr += "NOT;";
					break;
				case Protocol.FilterSet.OP_RANGE:
					opStr += "RANGE;";
					break;
				case Protocol.FilterSet.OP_PARTIAL:
					opStr += "PARTIAL;";
					break;
				case Protocol.FilterSet.OP_PREFIX_MATCH:
					opStr += "PREFIX_MATCH;";
					break;
				case Protocol.FilterSet.OP_SUFFIX_MATCH:
					opStr += "SUFFIX_MATCH;";
					break;
				case Protocol.FilterSet.OP_PARTIAL_NOT:
					opStr += "PARTIAL_NOT;";
					break;
				case Protocol.FilterSet.OP_PREFIX_NOT:
					opStr += "PREFIX_NOT;";
					break;
				case Protocol.FilterSet.OP_SUFFIX_NOT:
					opStr += "SUFFIX_NOT;";
					break;
				case Protocol.FilterSet.OP_SECURE:
					opStr += "SECURE;";
					break;
			}
			
			// With no name at all, "(|" keeps the argument layout that parseFilterBy expects.
			if(opStr.equals("")) {
				sb.append("(|");
			} else {
				sb.append("(" + opStr.substring(0, opStr.length()-1) + "|");
			}
						
			char[][] keywords = filterSets[i].getKeyword();
			for(int j=0; j<keywords.length; j++) {
				sb.append(
						"'"+this.encode(String.valueOf(keywords[j]))+"'");
				if(j != keywords.length - 1) {
					sb.append(";");
				} else {
					sb.append("|");
				}
			}
			
			// The weight follows the '|' after the last keyword, and entries are joined by ", ".
			sb.append(filterSets[i].getWeight());
			
			if(i == filterSets.length -1) {
				sb.append(")");
			} else {
				sb.append("), ");
			}				
		}
		
		/* process orderBy part */
		OrderBySet[] orderBySets = query.getOrderbyFields();
		for(int i=0; i<orderBySets.length; i++) {
			if(i == 0) {
				sb.append(" " + ORDERBY + " ");
			}
			sb.append(this.encode(String.valueOf(orderBySets[i].getField())));
			
			// true is written as ASC and false as DESC, followed by the operation name.
			if(	orderBySets[i].getOrder() ) {
				sb.append("(ASC|");
			} else {
				sb.append("(DESC|");
			}
				
			switch(orderBySets[i].getOperation()) {   
				case Protocol.OrderBySet.OP_PREWEIGHT:
					sb.append("PREWEIGHT)");
					break;
				case Protocol.OrderBySet.OP_POSTWEIGHT:
					sb.append("POSTWEIGHT)");
					break;
				case Protocol.OrderBySet.OP_NONE:
					sb.append("NONE)");
					break;
				case Protocol.OrderBySet.OP_ADDWEIGHT:
					sb.append("ADDWEIGHT)");
					break;					
				case Protocol.OrderBySet.OP_MERGEWEIGHT:
					sb.append("MERGEWEIGHT)");
					break;					
			}
		}		
		/* process groupBy part */
		GroupBySet[] groupBySets = query.getGroupSelectFields();
		for(int i=0; i<groupBySets.length; i++) {
			if(i == 0) {
				sb.append(" " + GROUPBY + " ");
			}
			
			/* first argument */
			sb.append(this.encode(String.valueOf(groupBySets[i].getCategories()[0])));
			
			/* second argument */
			String operStr = "";
			
			// The operations are OR'd together. Then at most one of COUNT and RANGE_COUNT (COUNT
			// checked first) is named, and at most one of ORDER_COUNT, ORDER_NAME and ORDER_NONE.
			byte[] operations = groupBySets[i].getOperations();
			byte operation = 0;
				
			/* operation of second argument is ored */
			for(int j=0; j<operations.length; j++) {
				operation = (byte)(operation | operations[j]);
			}

			if((operation & Protocol.GroupBySet.OP_COUNT) == Protocol.GroupBySet.OP_COUNT) {
				operStr += "COUNT;";
			}else if((operation & Protocol.GroupBySet.OP_RANGE_COUNT) == Protocol.GroupBySet.OP_RANGE_COUNT) {
				operStr += "RANGE_COUNT;";
			}
				
			if((operation & Protocol.GroupBySet.ORDER_COUNT) == Protocol.GroupBySet.ORDER_COUNT) {
				operStr += "ORDER_COUNT;";
			}else if((operation & Protocol.GroupBySet.ORDER_NAME) == Protocol.GroupBySet.ORDER_NAME) {
				operStr += "ORDER_NAME;";
			} else if((operation & Protocol.GroupBySet.ORDER_NONE) == Protocol.GroupBySet.ORDER_NONE) {
				operStr += "ORDER_NONE;";
			}
				
			if(operStr.equals("")) {
				sb.append("(|");
			} else {
				sb.append("(" + operStr.substring(0, operStr.length()-1) + "|");
			}
			
			/* third arguemnt */
			String arguStr = "";
			// Only the first argument is written, matching parseGroupBy, which attaches only the
			// first.
			char[][] arguments = groupBySets[i].getArguments();
			if(arguments.length > 0) {
				arguStr += "'"+this.encode(String.valueOf(arguments[0]))+"';";
			}		
							
			if(arguStr.equals("")) {
				sb.append("|");
			} else {
				sb.append(arguStr.substring(0, arguStr.length()-1)+"|");
			}
			
			/* fourth argument */
			sb.append("'");
			// The filter keyword is always written in quotes, as parseGroupBy requires.
			sb.append(this.encode(String.valueOf(groupBySets[i].getGroupFilter())));
			sb.append("'");
			
			if(i == groupBySets.length -1) {
				sb.append(")");
			} else {
				sb.append("), ");
			}				
		}

		/* process modifier part */
		String qmodifier = query.getQueryModifier();
		String rmodifier = query.getResultModifier();
		// q is written before r and the two are joined by ", "; null or "" means not set.
		if(qmodifier == null || qmodifier.equals("")) {
			if(!(rmodifier == null || rmodifier.equals(""))) {
				sb.append(" " + MODIFIER + " ");
				sb.append("r=" + this.encode(rmodifier));
			}
		} else {
			sb.append(" " + MODIFIER + " ");
			sb.append("q=" + this.encode(qmodifier));
			
			if(!(rmodifier == null || rmodifier.equals(""))) {
				sb.append(", r=" + this.encode(rmodifier));
			}  
		}
		
		/* process queryLogger */
		String logger = query.getQueryLogger();
		if(query.getQueryLogger() != null && !query.getQueryLogger().equals("")) { 
			sb.append(" " + QUERYLOGGER + " ");
			sb.append(this.encode(logger));			
		}
		
		/* process data */
		String[] keys = query.getKeys();
		for(int i=0; i<keys.length; i++) {
			if(i == 0) {
				sb.append(" " + DATA + " ");				
			}
						
			// Keys and values are quoted after encoding, as parseData requires.
			sb.append("'"+this.encode(keys[i])+"'=");
			sb.append("'"+this.encode(query.getValue(keys[i]))+"'");
			if(i != keys.length-1) {
				sb.append(", ");
			}
		} 
		
		return sb.toString().trim();		
	}
	
	/**
	* parse where set instance and converts each data into String type.
	*@param whereSets where sets.
	*@return String consisting of query in string format.
	*/
	public String whereSetToString(WhereSet[] whereSets) 
	{
		// Writes only a @where section in the same term and connector format as queryToString, so
		// parseWhereSet can read the output.
		StringBuffer sb = new StringBuffer();

		/* process where part */
		for(int i=0; i<whereSets.length; i++) {
			if(i == 0) {
				sb.append(" " + WHERE + " ");
			}
			
			if(!whereSets[i].isOperation()) {
				sb.append(this.encode(String.valueOf(whereSets[i].getField())));
				sb.append('(');
				if(WhereSet.isHasAll(whereSets[i].getOperation())) {
					sb.append("HASALL;");
				} else if(WhereSet.isHasAny(whereSets[i].getOperation())) {
					sb.append("HASANY;");
				} else if(WhereSet.isSemiHasAny(whereSets[i].getOperation())) {
					sb.append("SEMIHASANY;");
				}
				
				if(WhereSet.isSynonymExtend(whereSets[i].getOperation())) {
					sb.append("SYNONYM;");
				}
				
				if(sb.charAt(sb.length()-1) == ';') {
					sb.setLength(sb.length()-1);
				}
				sb.append('|');
				
				char[][] keywords = whereSets[i].getKeywords();
				for(int j=0; j<keywords.length; j++) {
					sb.append("'"+this.encode(String.valueOf(keywords[j]))+"'");
					if(j != keywords.length - 1) {
						sb.append(";");
					} else {
						sb.append("|");
					}
				}
				
				int[] weights = whereSets[i].getWeight();
				for(int j=0; j<weights.length; j++) {
					sb.append(weights[j]);
					if(j != weights.length-1) {
						sb.append(";");
					} else {
						sb.append(")");
					}
				}
				
			} else {
				switch(whereSets[i].getOperation()) {   
					case Protocol.WhereSet.OP_AND:
						sb.append("and");  
						break;
					case Protocol.WhereSet.OP_BRACE_CLOSE:
						sb.append("}");
						break;
					case Protocol.WhereSet.OP_BRACE_OPEN:
						sb.append("{");				
						break;
					case Protocol.WhereSet.OP_NOT:
						sb.append("not");				
						break;
					case Protocol.WhereSet.OP_OR: 
						sb.append("or");				
						break;
				}
			}
			
			
			if(i != whereSets.length-1) {
				sb.append(" ");
			}
		}

		return sb.toString().trim();		
	}
	
	/**
	* parse filter set instance and converts each data into String type.
	*@param filterSets filter sets.
	*@return String consisting of query in string format.
	*/
	public String filterSetToString(FilterSet[] filterSets) 
	{
		// Writes only a @filterby section in the same format as queryToString, so parseFilterSet
		// can read the output.
		StringBuffer sb = new StringBuffer();
		
		/* process filterBy part */
		for(int i=0; i<filterSets.length; i++) {
			if(i == 0) {
				sb.append(" " + FILTERBY + " ");
			}
			sb.append(this.encode(String.valueOf(filterSets[i].getField())));
			
			String opStr = "";
			byte operation = filterSets[i].getOperation();
				
			/* check condition all and weight adjust operations */
			if( (operation & Protocol.FilterSet.OP_CONDITION_ALL) == Protocol.FilterSet.OP_CONDITION_ALL) {
				opStr += "CONDITION_ALL;";
				operation -= Protocol.FilterSet.OP_CONDITION_ALL;
			}
				
			if( (operation & Protocol.FilterSet.OP_WEIGHT_ADJUST) != 0) {
				opStr += "WEIGHT_ADJUST;";
				operation -= Protocol.FilterSet.OP_WEIGHT_ADJUST;
			}
				
			/* check filter operation */
			switch(operation) {
				case Protocol.FilterSet.OP_MATCH:
					opStr += "MATCH;";
					break;
				case Protocol.FilterSet.OP_NOT:
					opStr += "NOT;";
					break;
				case Protocol.FilterSet.OP_RANGE:
					opStr += "RANGE;";
					break;
				case Protocol.FilterSet.OP_PARTIAL:
					opStr += "PARTIAL;";
					break;
				case Protocol.FilterSet.OP_PREFIX_MATCH:
					opStr += "PREFIX_MATCH;";
					break;
				case Protocol.FilterSet.OP_SUFFIX_MATCH:
					opStr += "SUFFIX_MATCH;";
					break;
				case Protocol.FilterSet.OP_PARTIAL_NOT:
					opStr += "PARTIAL_NOT;";
					break;
				case Protocol.FilterSet.OP_PREFIX_NOT:
					opStr += "PREFIX_NOT;";
					break;
				case Protocol.FilterSet.OP_SUFFIX_NOT:
					opStr += "SUFFIX_NOT;";
					break;
				case Protocol.FilterSet.OP_SECURE:
					opStr += "SECURE;";
					break;
			}
			
			if(opStr.equals("")) {
				sb.append("(|");
			} else {
				sb.append("(" + opStr.substring(0, opStr.length()-1) + "|");
			}
						
			char[][] keywords = filterSets[i].getKeyword();
			for(int j=0; j<keywords.length; j++) {
				sb.append("'"+this.encode(String.valueOf(keywords[j]))+"'");
				if(j != keywords.length - 1) {
					sb.append(";");
				} else {
					sb.append("|");
				}
			}
			
			sb.append(filterSets[i].getWeight());
			
			if(i == filterSets.length -1) {
				sb.append(")");
			} else {
				sb.append("), ");
			}				
		}

		return sb.toString().trim();		
	}
				
	/**
	 * encode the string
	 * @param str string
	 * @return encoded string
	 */
	private String encode(String str) {
		// Maps backslash, single quote, double quote and percent to two-char escapes, so "it's 5%"
		// becomes "it\Ss 5\P". Because no raw single quote is left, a value can be wrapped in
		// quotes without upsetting the quote counting in the parsers.
		char[] strs = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<strs.length; i++) {
			switch(strs[i]) {
				// The backslash itself is doubled so decode can tell it apart from the start of
				// another escape.
				case CHAR_BACK_SLASH:
					sb.append(DQ_BACK_SLASH);
					break;
				case CHAR_SINGLE_QUOTATION:
					sb.append(DQ_SINGLE_QUOTATION);
					break;
				case CHAR_QUOTATION:
					sb.append(DQ_QUOTATION);
					break;
				case CHAR_PERCENT:
					sb.append(DQ_PERCENT);
					break;
				default:
					sb.append(strs[i]);
			}
		}
		return sb.toString();
	}
	
	/**
	 * decode the string
	 * @param str encoded string
	 * @return decoded string
	 */
	private String decode(String str) {
		// Reverses encode: a backslash and the char after it become one char. A backslash followed
		// by any other char drops both, so "\x" decodes to "". The letters are case-sensitive, so
		// "\s" is dropped too.
		char[] strs = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<strs.length; i++) {
			// The i < length - 1 test keeps a final backslash from reading past the array; such a
			// backslash is copied as it is.
			if(strs[i] == CHAR_BACK_SLASH && i < strs.length-1) {
				i = i + 1;
				if(strs[i] == CHAR_BACK_SLASH) {
					sb.append('\\');				
				} else if(strs[i] == CHAR_S) {
					sb.append('\'');
				} else if(strs[i] == CHAR_Q) {
					sb.append('"');
				} else if(strs[i] == CHAR_P) {
					sb.append('%');
				}
			} else {
				sb.append(strs[i]);
			}
		}
		return sb.toString();		
	}
}
