/*
 * Groups the one-byte codes of the search protocol into inner holder classes by purpose: filter,
 * select, group-by, where, group result, total count, order-by and search options. The holders
 * contain only static final constants, referenced as Protocol.FilterSet.OP_MATCH and so on. Codes
 * are unique within a set but repeat across sets; 0x10 appears in FilterSet, SelectSet and
 * SearchOption. So the field that carries a byte decides which set it belongs to.
 */
package m2.extension.category.msg.protocol;

/**
 *  Filter에서 사용하는 상수 관리
 *
 */
public class Protocol {
	// 동일한 of로 Filterops와 Condition ops를 구분
	public class FilterSet {
		public static final byte OP_MATCH			= 0x01;
		public static final byte OP_NOT					= 0x02;
		public static final byte OP_RANGE			= 0x03;
		public static final byte OP_PARTIAL					= 0x04;
		public static final byte OP_PREFIX_MATCH					= 0x05;
		public static final byte OP_SUFFIX_MATCH					= 0x06;
		public static final byte OP_PARTIAL_NOT			= 0x07;
		public static final byte OP_PREFIX_NOT					= 0x08;
		public static final byte OP_SUFFIX_NOT					= 0x09;
		public static final byte OP_SECURE			= 0x0A;
		
		public static final byte OP_WEIGHT_ADJUST = 0x10;	// 가중치를 강제로 편입시키는 제어가능한 operator
		public static final byte OP_CONDITION_ALL = 0x20;
	}

	public class SelectSet {
		public static final byte SUMMARIZE = 0x11;
		public static final byte HIGHLIGHT = 0x12;
		public static final byte SYNONYM_HIGHLIGHT = 0x14;
		public static final byte NONE = 0x10;
	}
	
	// Groupby에서 사용하는 상수
	public class GroupBySet {
		public static final byte OP_COUNT = 0x21;
		public static final byte OP_RANGE_COUNT = 0x22;
		
		public static final byte ORDER_NAME = 0x24;
		/**
		 * ORDER_NAME and ORDER_COUNT set distinct low bits (0x04 and 0x08) on top of ORDER_NONE's
		 * 0x20.
		 */
		public static final byte ORDER_COUNT = 0x28;
		
		public static final byte ORDER_NONE = 0x20;
	}

	// 보조기능 : 특정 필드의 문서를 읽어오거나, synonym을 확장하거나 하는 등의 처리
	public class WhereSet {
		public static final byte OP_HASALL = 0x31;
		public static final byte OP_HASANY = 0x32;
		public static final byte OP_AND = 0x33;
		public static final byte OP_OR = 0x34;
		public static final byte OP_NOT = 0x35;
		
		public static final byte OP_BRACE_OPEN = 0x36;
		public static final byte OP_BRACE_CLOSE = 0x37;
		
		public static final byte OP_SEMIHASANY = 0x38;

		public static final byte SYNONYM = 0x40;
	}
	
	public class GroupResult {
		public static final byte INT_RESULT = 0x41;
		public static final byte FLOAT_RESULT = 0x42;
	}
	
	public class Result {
		public static final byte TOTAL_RESULT_COUNT_ACTUAL = 0x51;
		public static final byte TOTAL_RESULT_COUNT_GUESS = 0x52;
	}

	public class OrderBySet {
		public static final byte OP_PREWEIGHT = 0x61;
		public static final byte OP_POSTWEIGHT = 0x62;
		public static final byte OP_NONE = 0x63;
		public static final byte OP_MERGEWEIGHT = 0x64;
		public static final byte OP_ADDWEIGHT = 0x65;
	}

	public class SearchOption {
		public static final byte CACHE 		= 0x01;
		public static final byte SYNONYM 	= 0x02;
		public static final byte STOPWORD 	= 0x04;
		/**
		 * STOPCATEGORY is 0x12, the same bit pattern as BANNED | SYNONYM, while each of the other
		 * options is a single bit.
		 */
		public static final byte STOPCATEGORY 	= 0x12;
		public static final byte PERCENT	= 0x08;
		public static final byte BANNED 	= 0x10;
	}
}
