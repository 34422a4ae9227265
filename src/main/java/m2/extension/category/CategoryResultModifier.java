/*
 * Reads the category parameters from the query and checks that "category" holds exactly three
 * space-separated tokens: field, from and to. It then fetches the category manager for the query's
 * collection and runs getCategory with the keyword, range, option and two flags. The results are
 * written back as two newline-separated strings.
 */
package m2.extension.category;

import aiur.forge.util.FloatUtil;
import aiur.nexus.common.NxException;

import java.util.StringTokenizer;

import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.result.Result;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;
import m2.core.service.index.IndexManager;
import m2.space.extension.IResultModifier;

public class CategoryResultModifier implements IResultModifier {

	public void modify(Query query, Result result) throws NxException {
		String category = query.getValue("category");		// "필드 from to"
		String keyword = query.getValue("catKeyword");		// 키워드
		String soption = query.getValue("catOption");		// 분류 알고리즘 옵션
		String stopcategory = query.getValue("catStopword");		// 불용어 사전인 스톱워드 적용 유무
		String categoryRecommend = query.getValue("catRecommend");		// 카테고리 추천 기능 적용 유무
		boolean useStopcategory = false;
		boolean useCategoryRecommend = false;

		// This parse runs before the category check. A missing or non-numeric catOption throws
		// NumberFormatException, not NxException.
		int option = Integer.parseInt(soption);
		int from = 0;
		int to = 0;

		if (category == null) {
			throw new NxException("CategoryResultModifier", "[ERROR] verify arguments", "Argument [category] is null.");
		}

		// For example, "title 0 5" yields field "title", from 0 and to 5, while "title 0" or
		// "title 0 5 9" is rejected.
		StringTokenizer tokenizer = new StringTokenizer(category, " ");
		if (tokenizer.countTokens() != 3) {
			throw new NxException("CategoryResultModifier", "[ERROR] verify arguments", "Illegal arguments : " + category);
		}

		String categoryField = tokenizer.nextToken();
		String catFrom = tokenizer.nextToken();
		String catTo = tokenizer.nextToken();

		if (catFrom != null) {
			try {
				from = Integer.parseInt(catFrom);
			}
			catch(NumberFormatException e) {
				throw new NxException("CategoryResultModifier", "[ERROR] parse from value", "Cannot convert to Integer [from] value :" + catFrom, e);
			}
		}

		if (catTo != null) {
			try {
				to = Integer.parseInt(catTo);
			}
			catch (NumberFormatException e) {
				throw new NxException("CategoryResultModifier", "[ERROR] parse to value", "Cannot convert to Integer [to] value :" + catTo, e);
			}
		}

		// An equal pair such as "title 3 3" passes, and only from > to is rejected.
		if (from > to) {
			throw new NxException("CategoryResultModifier", "[ERROR] check from to values", "Cannot retrieve categories [" + from + " ~ " + to + "]");
		}

		// Only a case-insensitive "true" turns on an option. An absent value or any other text
		// leaves it false.
		if (stopcategory != null && stopcategory.equalsIgnoreCase("true")) {
			useStopcategory = true;
		}

		if (categoryRecommend != null && categoryRecommend.equalsIgnoreCase("true")) {
			useCategoryRecommend = true;
		}


		String collection = new String(query.getFromField());
		CoreService instance = CoreService.getInstance();
		CollectionService collectionService = instance.getCollectionService(collection);
		IndexManager index = collectionService.getIndex();
		
		// The manager must be a CategoryIndexManager, or the cast throws ClassCastException.
		CategoryIndexManager cm = (CategoryIndexManager) index.getCategoryManager();

		CategoryResult[] catResult = cm.getCategory(categoryField.toCharArray(), keyword.toCharArray(), from, to, option, useStopcategory, useCategoryRecommend);

		StringBuffer catIDs = new StringBuffer();
		StringBuffer catPrs = new StringBuffer();

		// Line i of catPR is the probability for line i of catResult, rounded to 2 places by
		// FloatUtil. An empty result array leaves both values as empty strings.
		for (int i = 0; i < catResult.length; i++) {
			catIDs.append(catResult[i].catID).append('\n');
			catPrs.append(FloatUtil.formatFloat(catResult[i].prob, 2)).append('\n');
		}
		result.setValue("catResult", catIDs.toString());
		result.setValue("catPR", catPrs.toString());
	}
}
