/*
 * Parses one query string that uses every clause and checks the value each part lands in on the
 * Query. It then round-trips parsed queries, repository requests and category list messages
 * through their byte form with copy. Round trips are checked both by equality of whole objects and
 * by reading fields back one by one. Malformed strings must make the parser throw
 * ContextException.
 */
package m2.extension.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import aiur.stargate.msg.Transmitable;
import m2.context.common.ContextException;
import m2.context.msg.protocol.query.SelectSet;
import m2.context.msg.protocol.query.WhereSet;
import m2.context.msg.protocol.result.GroupResult;
import m2.extension.category.msg.index.CategoryListReqT;
import m2.extension.category.msg.index.CategoryListResT;
import m2.extension.category.msg.protocol.Protocol;
import m2.extension.category.msg.protocol.query.Query;
import m2.extension.category.msg.protocol.query.QueryParser;
import m2.extension.category.msg.repository.DocumentReq;
import m2.extension.category.msg.repository.RepositoryReqT;

/** The query language parsed into the project's Query, and the protocol bodies on the wire. */
public class QueryProtocolTest {
	/**
	 * The string holds two select fields, a from with two tags and three numbers, and a braced
	 * where of two terms joined by and. It also has filterby, orderby, groupby, two modifiers, a
	 * logger and two quoted data pairs. The Java text \\S is the two characters backslash and S,
	 * which the parser is expected to turn into the apostrophe of it's.
	 */
	static final String FULL = "@select TITLE(HIGHLIGHT;SUMMARIZE|100), ID(NONE|0) @from chosun('<b>'|'</b>'|0|9|0)"
			+ " @where { TITLE(HASALL|'축구 골'|10) and CONTENT(HASANY|'it\\Ss'|5) } @filterby DATE(MATCH|'20100101'|0)"
			+ " @orderby DATE(ASC|PREWEIGHT) @groupby SUBJECT(COUNT;ORDER_NAME|'x'|'f')"
			+ " @modifier q=qm, r=category @querylogger log1 @data 'catKeyword'='축구', 'catOption'='2'";

	/**
	 * Writes t with writeTo and reads it back with Transmitable.readFrom. Callers cast the result
	 * to the type they sent, so readFrom must rebuild the concrete type from the bytes.
	 */
	static Transmitable copy(Transmitable t) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.writeTo(out);
		return Transmitable.readFrom(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void everyPartOfAQueryStringLandsInTheQuery() throws Exception {
		Query q = new QueryParser().parseQuery(FULL);
		SelectSet[] select = q.getSelectFields();
		assertEquals("TITLE", new String(select[0].getField()));
		// The select options are bit flags, so the expected value is the OR of both, whatever
		// order they were written in.
		assertEquals(Protocol.SelectSet.SUMMARIZE | Protocol.SelectSet.HIGHLIGHT, select[0].getOption());
		assertEquals(100, select[0].getSummarySize());
		assertEquals("ID", new String(select[1].getField()));
		assertEquals("chosun", new String(q.getFromField()));
		assertEquals("<b>", new String(q.getHighLightStartTag()));
		assertEquals(9, q.getResultEnd());

		WhereSet[] where = q.getWhereFields();
		// The braces and the and are kept in the same array as the two terms, which is why there
		// are five entries. Index 0 is an operation and the terms sit at 1 and 3.
		assertEquals(5, where.length);
		assertTrue(where[0].isOperation());
		assertTrue(WhereSet.isHasAll(where[1].getOperation()));
		assertEquals("축구 골", new String(where[1].getKeywords()[0]));
		// Each term's weight comes from its third value, so TITLE has 10.
		assertArrayEquals(new int[] { 10 }, where[1].getWeight());
		assertTrue(WhereSet.isHasAny(where[3].getOperation()));
		assertEquals("it's", new String(where[3].getKeywords()[0]));

		assertEquals("DATE", new String(q.getFilterFields()[0].getField()));
		assertEquals("20100101", new String(q.getFilterFields()[0].getKeyword()[0]));
		// ASC reads back as getOrder true.
		assertTrue(q.getOrderbyFields()[0].getOrder());
		assertEquals(Protocol.OrderBySet.OP_PREWEIGHT, q.getOrderbyFields()[0].getOperation());
		assertEquals("SUBJECT", new String(q.getGroupSelectFields()[0].getCategories()[0]));
		assertEquals("f", new String(q.getGroupSelectFields()[0].getGroupFilter()));
		assertEquals("qm", q.getQueryModifier());
		assertEquals("category", q.getResultModifier());
		assertEquals("log1", q.getQueryLogger());
		assertEquals("축구", q.getValue("catKeyword"));
		assertEquals("2", q.getValue("catOption"));
	}

	@Test
	public void aSecondParseOnTheSameParserStartsAFreshQuery() throws Exception {
		QueryParser parser = new QueryParser();
		parser.parseQuery(FULL);
		Query second = parser.parseQuery("@select ID(NONE|0)");
		assertNull(second.getQueryLogger());
		assertEquals(1, second.getSelectFields().length);
	}

	@Test
	public void emptyAndMalformedQueriesAreRefused() {
		// Each string differs from FULL in one way: blank input, a where term with no weight, a
		// from with four values instead of five, an unquoted data key, or a groupby whose last
		// value is empty.
		for (String bad : new String[] { "  ", "@from chosun @where TITLE(HASALL|'a')", "@from chosun('<b>'|'</b>'|0|9)",
				"@from chosun @data catKeyword='x'", "@from chosun @groupby SUBJECT(COUNT|'x'|)" }) {
			try {
				new QueryParser().parseQuery(bad);
				// fail is reached only when parseQuery returns, and its message is the string that
				// was accepted.
				fail(bad);
			} catch (ContextException expected) {
			}
		}
	}

	@Test
	public void aParsedQueryAndItsStringFormSurviveTheWire() throws Exception {
		QueryParser parser = new QueryParser();
		Query q = parser.parseQuery(FULL);
		// Both the byte copy and a reparse of queryToString must equal the original, so neither
		// the wire form nor the printed form may drop anything the parser set.
		assertEquals(q, copy(q));
		assertEquals(q, new QueryParser().parseQuery(parser.queryToString(q)));
		// An orderby with nothing after the bar must also survive printing and reparsing.
		Query noOperation = parser.parseQuery("@from chosun('<b>'|'</b>'|0|9|0) @orderby ID(ASC|)");
		assertEquals(noOperation, parser.parseQuery(parser.queryToString(noOperation)));
	}

	@Test
	public void repositoryRequestsAndCategoryListsSurviveTheWire() throws Exception {
		m2.context.msg.protocol.query.Query query = new m2.context.msg.protocol.query.Query("<b>", "</b>");
		query.setFrom("chosun");
		// The option byte 0x12 and summary size 50 are set by hand here and must come back
		// unchanged.
		SelectSet[] select = { new SelectSet("TITLE", (byte) 0x12, 50), new SelectSet("ID") };
		// The keyword and ext-keyword arrays have one entry per select field, and one entry in
		// each is empty, so the test also covers empty inner arrays.
		DocumentReq doc = new DocumentReq(select, new int[] { 3, 7 }, new char[][][] { { "축구".toCharArray() }, {} },
				new char[][][] { {}, { "id".toCharArray() } }, true, false, true, false, false,
				new boolean[][] { { true, false }, { false, true } }, 20);
		doc.setMaxWeight(4);
		// The two group results are filled with int and float values respectively, and after the
		// copy each must still return its values through the matching getter.
		GroupResult counts = new GroupResult((byte) 65, 2);
		counts.addResult("15000000".toCharArray(), 3);
		counts.addResult("04000000".toCharArray(), 1);
		GroupResult scores = new GroupResult((byte) 66, 1);
		scores.addResult("x".toCharArray(), 0.5f);
		// Collection id and end tag are read back from the request, though they were set only on
		// the nested Query. The request's wire form must therefore carry them.
		RepositoryReqT back = (RepositoryReqT) copy(new RepositoryReqT(query, 42, (byte) 0x51, doc, new GroupResult[] { counts, scores }, new int[] { 9, 8 }));
		assertEquals("chosun", new String(back.getCollectionID()));
		assertEquals("</b>", new String(back.getEndTag()));
		assertEquals(42, back.getTotalResultCount());
		assertEquals(0x51, back.getResultCountMethod());
		assertArrayEquals(new int[] { 9, 8 }, back.getWeights());
		assertEquals("04000000", new String(back.getGroupResults()[0].getIds()[1]));
		assertArrayEquals(new int[] { 3, 1 }, back.getGroupResults()[0].getIntValues());
		assertEquals(0.5f, back.getGroupResults()[1].getFloatValues()[0], 0f);
		DocumentReq d = back.getDocumentReq();
		assertEquals("TITLE", new String(d.getSelectSet()[0].getField()));
		assertEquals(0x12, d.getSelectSet()[0].getOption());
		assertArrayEquals(new int[] { 3, 7 }, d.getDocIDs());
		assertEquals("축구", new String(d.getKeywords()[0][0]));
		assertEquals("id", new String(d.getExtKeywords()[1][0]));
		assertTrue(d.isSynonymExtend() && d.isStopcategoryExtend());
		assertEquals(4, d.getMaxWeight());
		assertEquals(20, d.getHighlightThreshold());
		assertTrue(d.getSymbolMapOptions()[1][1]);

		CategoryListReqT req = (CategoryListReqT) copy(new CategoryListReqT("chosun", "CATEGORY", "축구", 5, 2));
		assertEquals("축구", req.getKeyword());
		assertEquals(5, req.getResultSize());
		// The response holds two parallel arrays of category ids and PR strings, which are read
		// back as String arrays.
		CategoryListResT res = (CategoryListResT) copy(new CategoryListResT(new char[][] { "A".toCharArray(), "B".toCharArray() },
				new char[][] { "90".toCharArray(), "10".toCharArray() }));
		assertArrayEquals(new String[] { "A", "B" }, res.getCategories());
		assertArrayEquals(new String[] { "90", "10" }, res.getPRs());
	}
}
