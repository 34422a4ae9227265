/*
 * Makes two kinds of calls to a category server through AdminServerClient. request fetches a page
 * of category keys for a keyword. search runs a document query on a category index, selecting the
 * ID field, two views of each index field, and any extra fields. Each call stores its data or an
 * ErrorMessage in fields that getKeyList, getSearchResult and getException read afterwards.
 */
package m2.extension.category.command;

import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;

import java.util.List;

import m2.context.msg.ext.body.common.ErrorMessage;
import m2.context.msg.ext.body.index.KeyListReqT;
import m2.context.msg.ext.body.index.KeyListResT;
import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.SelectSet;
import m2.context.msg.protocol.query.WhereSet;
import m2.context.msg.protocol.result.Result;
import m2.context.msg.protocol.result.ResultSet;
import m2.context.setting.collection.CategorySetting;
import m2.context.setting.collection.CollectionSetting;
import m2.context.setting.collection.IndexField;
import m2.context.setting.collection.SchemaSetting;
import m2.earth.command.AdminServerClient;
import m2.earth.command.collection.CommandCollection;
import m2.earth.util.EarthException;
import m2.extension.category.msg.protocol.Protocol;

public class CommandCategoryKeyList {
	String[] resultSet = null;
	ResultSet searchResultSet = null;
	ErrorMessage failMsg;
	AdminServerClient client;
	String userId;

	public CommandCategoryKeyList(AdminServerClient client, String userId) throws Exception {
		this.client = client;
		this.userId = userId;
	}

	/**
	 * Asks for up to length keys starting at offset start. Returns the server code, or -60000 with
	 * failMsg set when there is no response; on a code above -100 the key strings replace
	 * resultSet.
	 */
	public int request(String collectionId, String indexId, String keyword, int start, int length) throws EarthException {
                KeyListReqT keyListReq = new KeyListReqT(collectionId, indexId, keyword, start, length);
                ExtRequest request = new ExtRequest("m2.extension.category.msg.index.ExtMessageCategoryKeyList", keyListReq);
		ExtResponse response = client.invoke(request);
                if (response == null) {
                        failMsg = new ErrorMessage("Cannot connect to server."); //$NON-NLS-1$
                        return -60000;
		} else {
			if (response.getErrorCode() > -100)
				resultSet = ((KeyListResT) response.getData()).getKeywords();
			else
				failMsg = (ErrorMessage) response.getData();
			return response.getErrorCode();
		}

	}

	/**
	 * Returns -1 without contacting the server when cs has no category setting whose ID matches
	 * indexId, ignoring case. Otherwise it returns the server code, or -60000 with failMsg set
	 * when there is no response.
	 */
	public int search(CollectionSetting cs, String indexId, String keyword, int start, int length, int sumSize, String[] sField) throws EarthException {
		// The two strings are the markers placed around highlighted terms.
		Query q = new Query("<B>", "</B>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The range is inclusive, so start 0 and length 10 ask for rows 0 to 9.
		q.setResult(start, start + length - 1);
		q.setFrom(cs.getId());

		WhereSet whereSet = new WhereSet(indexId, Protocol.WhereSet.OP_HASALL, keyword);
		q.setWhere(new WhereSet[] { whereSet});

		//검색시 사용하는 IDfield를 가져온다
		String idField = null;
		List schemaSettings = cs.getSchemaSetting();
		// Uses the first schema field flagged as the ID field; if none is flagged, idField stays
		// null.
		for (int i = 0; i < schemaSettings.size(); i++) {
			SchemaSetting ss = (SchemaSetting) schemaSettings.get(i);
			if (ss.isIdField()) {
				idField = ss.getId();
				break;
			}
		}
		
		//인덱스의 형식을 가져온다
		List indexFields = null;
		List categorySettings = cs.getCategorySetting();
		for (int i = 0; i < categorySettings.size(); i++) {
			CategorySetting cis = (CategorySetting) categorySettings.get(i);
			if (cis.getId().equalsIgnoreCase(indexId)) {
				indexFields = cis.getIndexField();
				break;
			}
		}
		if (indexFields == null)
			return -1;
		
		int sFieldLeng = 0 ;
		if(sField != null)
			sFieldLeng = sField.length;
		else 
			sFieldLeng = 0;
		
		// One slot for the ID field, two for each index field, and one for each extra field; for
		// example, 3 index fields and 2 extra fields give 9.
		SelectSet[] selectSet = new SelectSet[indexFields.size() * 2 + 1+sFieldLeng];
		int selectCurrent = 0 ;
		//검색시 사용하는 IDfield를 넣는다
		selectSet[selectCurrent++] = new SelectSet(idField);
		
		//인덱스의 형식을 넣는다
		for (int i = 0; i < indexFields.size(); i++) {
			String fieldID = ((IndexField) indexFields.get(i)).getId();
			// Each index field is selected twice with sumSize: once with selector code 19 and once
			// with HIGHLIGHT.
			selectSet[selectCurrent++] = new SelectSet(fieldID, (byte) 19, sumSize);
			selectSet[selectCurrent++] = new SelectSet(fieldID, Protocol.SelectSet.HIGHLIGHT, sumSize);
		}

		//추가로 요청한 필드의 내용을 넣는다
		if(sField != null)
			for(int i =0; i< sFieldLeng;i++){
				// Extra fields are added after the index fields, each with the NONE selector.
				selectSet[selectCurrent++] = new SelectSet(sField[i], Protocol.SelectSet.NONE);
			}
		
		q.setSelect(selectSet);

		q.setValue("debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		ExtRequest request = new ExtRequest("m2.extension.category.msg.index.ExtMessageCategoryKeyDocList", q);
		
		ExtResponse response = client.invoke(request);
		if (response == null) {
			failMsg = new ErrorMessage("Cannot connect to Server."); //$NON-NLS-1$
			return -60000;
		} else {
			System.out.println("==============================================");
			if (response.getErrorCode() > -100)
				searchResultSet = (ResultSet) response.getData();
			else
				failMsg = (ErrorMessage) response.getData();
			return response.getErrorCode();
		}

	}

	public String[] getKeyList() {
		return resultSet;
	}

	public ResultSet getSearchResult() {
		return searchResultSet;
	}

	public ErrorMessage getException() {
		return failMsg;
	}

	/**
	 * Demo: lists keys for a keyword on the CATEGORY index, then loads the collection setting and
	 * searches the same index for ten documents with a summary size of 78. It prints the result
	 * code and the total hit count.
	 */
	public static void main(String[] args) throws Exception {
		CommandCategoryKeyList command = new CommandCategoryKeyList(new AdminServerClient("localhost", 5555), "test");
		command.request("chosun", "CATEGORY", "학습", 0, 100);
		command.getKeyList();
		Result result = null;
		CollectionSetting setting = null;
		AdminServerClient adminclient = new AdminServerClient("127.0.0.1", 5555);
		CommandCollection commandCollection = new CommandCollection(adminclient, "super");

		setting = commandCollection.getCollection("chosun");
		String[] sField = { "ID", "CONTENT" };

		int resCode = command.search(setting, "CATEGORY", "학습", 0, 10, 78, sField);

		System.out.println("resCode =" + resCode);

		result = command.getSearchResult().getResult(0);
		int totalSize = result.getTotalSize();
		System.out.println("totalSize = " + totalSize);
	}
}
