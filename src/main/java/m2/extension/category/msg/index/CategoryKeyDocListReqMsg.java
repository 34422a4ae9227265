/*
 * Runs on the collection's node, where ExtMessageCategoryKeyDocList's dispatch brings it. runReal
 * resolves the collection and the named category setting. It builds the setting's symbol map and
 * term extractor, then reads every stored document in order. It re-extracts terms from the
 * categorize fields and matches them against the key. It answers with a CategoryKeyDocListResMsg,
 * sent back to the sender with the same JobInfo so the waiting future receives it. Any NxException
 * thrown here goes up to the FailOverRunnable instead of a reply.
 */
package m2.extension.category.msg.index;

import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;
import aiur.nexus.msg.FailOverRunnable;
import aiur.nexus.msg.GlobalIdentifier;
import aiur.nexus.msg.JobInfo;
import aiur.nexus.msg.NxMessage;
import aiur.nexus.service.dispatcher.Dispatcher;
import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;

import java.util.List;

import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.SelectSet;
import m2.context.msg.protocol.query.WhereSet;
import m2.context.msg.protocol.result.Result;
import m2.context.msg.protocol.result.ResultSet;
import m2.context.setting.collection.CategorySetting;
import m2.context.setting.collection.IndexField;
import m2.core.index.extractor.TermExtractor;
import m2.core.index.extractor.TermExtractorFactory;
import m2.core.repository.RepositoryFile;
import m2.core.repository.document.Document;
import m2.core.repository.provider.DirectSequencialDocumentProvider;
import m2.core.schema.DocumentSchema;
import m2.core.search.symbolmap.SymbolMapManager;
import m2.core.search.symbolmap.SymbolTable;
import m2.core.service.CollectionService;
import m2.core.service.CoreService;

/**
 * Searches the collection's stored documents for those whose categorize fields hold the key of
 * the query's where condition (category setting id, key), as a term of the setting's symbol map
 * and extractor, the way CategoryIndexMaker made it. The result counts them all and holds
 * the selected fields of those in the query's result range. Slot 0 holds the Query.
 */
public class CategoryKeyDocListReqMsg extends NxMessage {

	public CategoryKeyDocListReqMsg() {
	}

	/**
	 * The message is built as not-a-response, and its body holds only the Query. The receiving
	 * side reads the collection id, the where condition, the select fields and the result range
	 * from it.
	 */
	public CategoryKeyDocListReqMsg(GlobalIdentifier source, GlobalIdentifier destination, JobInfo jobInfo, Query query) {
		super(false, source, destination, jobInfo, null);
		body = new Message(1);
		body.set(0, query);
	}

	public Transmitable getInstance() {
		return new CategoryKeyDocListReqMsg();
	}

	public FailOverRunnable extractNxRunnable() {
		return new FailOverRunnable() {

			public void runReal() throws InterruptedException, NxException {
				Query query = (Query) body.get(0);
				String collectionID = new String(query.getFromField());
				CollectionService cs = CoreService.getInstance().getCollectionService(collectionID);
				if (cs == null) {
					throw new NxException("CategoryKeyDocListReqMsg", "[ERROR] search key documents", "Unknown collection : " + collectionID);
				}
				// Only the first where condition and its first keyword are read; any further ones
				// are ignored. A query with no where condition fails here with an index error
				// rather than an NxException.
				WhereSet where = query.getWhereFields()[0];
				String indexID = new String(where.getField());
				String keyword = new String(where.getKeywords()[0]);

				CategorySetting s = null;
				List categorySettings = cs.getSetting().getCategorySetting();
				// The first setting whose id equals the where field, ignoring case, is used. A
				// duplicate id later in the list is never reached.
				for (int i = 0; i < categorySettings.size(); i++) {
					CategorySetting setting = (CategorySetting) categorySettings.get(i);
					if (setting.getId().equalsIgnoreCase(indexID)) {
						s = setting;
						break;
					}
				}
				if (s == null) {
					throw new NxException("CategoryKeyDocListReqMsg", "[ERROR] search key documents", "Unknown category index : " + indexID);
				}
				List<IndexField> indexFields = s.getIndexField();
				SymbolTable symbolMap = SymbolMapManager.getInstance().getSymbolMap(s.isUseEngMap(), s.isUseHanjaMap(), s.isUseSpCharMap(), s.isUseChinaMap(), s.isUseJapaneseMap());
				TermExtractor extractor = TermExtractorFactory.createTermExtractor(s.getExtractor(),
						s.getExtractor().equalsIgnoreCase("USEREXTRACTOR") ? s.getUserExtractor().getIndexClass() : s.getExtractorOption(),
						s.isUseExtractorSymbolMap());
				// The key goes through the same symbol map as the document text below, so both
				// sides of the comparison are normalized alike.
				if (symbolMap != null) {
					keyword = symbolMap.get(keyword);
				}

				DocumentSchema schema = new DocumentSchema(cs.getSetting());
				SelectSet[] selects = query.getSelectFields();
				// The repository is opened from the collection's repository folder and must be
				// closed. The finally block below does that on every path once the loop has
				// started.
				RepositoryFile repository = new RepositoryFile(cs.getSetting(), false, cs.folder("repository", true));
				Result result = new Result();
				int matched = 0;
				try {
					DirectSequencialDocumentProvider provider = new DirectSequencialDocumentProvider(repository);
					for (Document d = provider.next(); d != null; d = provider.next()) {
						StringBuilder fields = new StringBuilder();
						// Each configured categorize field of the document is appended on its own
						// line, in the setting's field order.
						for (IndexField field : indexFields) {
							int index = schema.indexOf(field.getId());
							fields.append(d.getString(schema.get(field.getId()), index)).append('\n');
						}
						String text = symbolMap != null ? symbolMap.get(fields.toString()) : fields.toString();
						extractor.setInput(text.toCharArray(), true);
						boolean found = false;
						// Scanning stops at the first extracted term equal to the key. The
						// comparison is exact and case-sensitive on the normalized strings.
						for (CharVector cv = new CharVector(); !found && extractor.next(cv); ) {
							found = cv.toString().equals(keyword);
						}
						if (!found) {
							continue;
						}
						// matched is the zero-based number of this match, and both range ends are
						// inclusive. For example, start 0 and end 9 give rows for the first ten
						// matching documents.
						if (matched >= query.getResultStart() && matched <= query.getResultEnd()) {
							String[] row = new String[selects.length];
							for (int i = 0; i < selects.length; i++) {
								String id = new String(selects[i].getField());
								row[i] = d.getString(schema.get(id), schema.indexOf(id));
							}
							result.addRow(row);
						}
						// Every match counts, inside or outside the range, so the total below is
						// the full match count.
						matched++;
					}
				} finally {
					// Both resources are released even when reading or extraction throws.
					extractor.close();
					repository.close();
				}
				result.setTotalSize(matched);
				ResultSet resultSet = new ResultSet();
				resultSet.addResult(result);
				// Destination and source are swapped so the reply travels back to the requester.
				// The unchanged jobInfo carries the future id it is waiting on.
				Dispatcher.putMessageIfAvailable(new CategoryKeyDocListResMsg(destination, source, jobInfo, resultSet));
			}

			public void finalizeRun() throws InterruptedException, NxException {
			}
		};
	}
}
