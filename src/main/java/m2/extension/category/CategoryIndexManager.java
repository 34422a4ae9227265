/*
 * Manages a collection's category indexes. open creates one CategoryIndexService per category
 * setting and records its position in a trie keyed by setting id. Adds, updates, flushes, clears
 * and closes then go to every service in order, while queries pick a single service by id.
 * verifyExtension loads the Categorizer class by name and compares its serial number with the
 * constant held here. It throws NxException when the class is absent, cannot be created, has the
 * wrong type or reports a different number. open must run first, because only open sets services
 * and categoryIndexSize.
 */
package m2.extension.category;

import aiur.forge.util.UnitUtil;
import aiur.nexus.common.NxException;

import java.util.List;

import m2.context.setting.collection.CategorySetting;
import m2.context.setting.collection.CollectionSetting;
import m2.core.index.ExtensionIndexManager;
import m2.core.index.search.IndexKeyDocsResult;
import m2.core.repository.FieldNameTrieIndex;
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;
import m2.core.service.CategoryDictionaryService;

public class CategoryIndexManager implements ExtensionIndexManager {

  private CollectionSetting setting;
  private final DocumentSchema schema;
  private final FieldNameTrieIndex nameIndex;
  /**
   * Holds one service per category setting, at the position stored in nameIndex for its id.
   */
  private CategoryIndexService[] services;
  /**
   * Stays 0 until open runs, so the loop methods do nothing before then.
   */
  private int categoryIndexSize;
  private final String baseDir;
  /**
   * Must equal Categorizer's constant for verifyExtension to pass.
   */
  private static final long serialVerifyNumber = -2769872481274981723L;
  private final String extension="m2.extension.category.Categorizer";
  private final int btreePageSize;
  private CategoryDictionaryService dictionaryService;

  /**
   * Sets up the schema, name trie, page size and dictionary service, while the services are
   * created later in open.
   */
  public CategoryIndexManager(CollectionSetting cs, String serverName,
      String baseDir, boolean clean) throws NxException {
    this.setting = cs;
    schema = new DocumentSchema(setting);
    nameIndex = new FieldNameTrieIndex();
    this.baseDir = baseDir;
    btreePageSize = UnitUtil.toInt(cs.getBTreePageSize());
    this.dictionaryService = new CategoryDictionaryService(setting);
  }

  @Override
  public void verifyExtension() throws NxException {
    try {
      // The class is loaded by name, so its absence gives a clear error. newInstance needs a
      // public no-arg constructor, which Categorizer has by default.
      Class categorizerClass = Class.forName(extension);
      Object categorizerObject = categorizerClass.newInstance();
      if(categorizerObject instanceof CategorizerExtensionVerify) {
        if(((CategorizerExtensionVerify) categorizerObject).getSerialVersion() != serialVerifyNumber) {
          throw new NxException("CategoryIndexManager", "[ERROR] verify categorizer extension", "Illegal serial number of Categorizer.");
        }
      } else {
        throw new NxException("CategoryIndexManager", "[ERROR] verify categorizer extension", "Illegal Categorizer instance");
      }
    } catch (ClassNotFoundException e) {
      throw new NxException("CategoryIndexManager", "[ERROR] verify categorizer extension", "Categorizer extension is not installed.", e);
    } catch (InstantiationException e) {
      throw new NxException("CategoryIndexManager", "[ERROR] verify categorizer extension", "Cannot instantiate Categorizer extension class.", e);
    } catch (IllegalAccessException e) {
      throw new NxException("CategoryIndexManager", "[ERROR] verify categorizer extension", "Illegal Access Categorizer extension class.", e);
    } catch (ClassCastException e) {
      throw new NxException("CategoryIndexManager", "[ERROR] verify categorizer extension", "Illegal Categorizer extension class");
    }
    
  }
  
  @Override
  public void open(boolean create) throws NxException {
    List<CategorySetting> settingList = setting.getCategorySetting();
    categoryIndexSize = settingList.size();
    services = new CategoryIndexService[categoryIndexSize];
    // Service i and trie value i line up, so serviceIndex maps an id straight to its service.
    for (int i = 0; i < categoryIndexSize; i++) {
      CategorySetting categorySetting = settingList.get(i);
      services[i] = new CategoryIndexService(setting, schema, categorySetting,
          baseDir, create, btreePageSize);
      nameIndex.put(categorySetting.getId(), i);
    }
  }

  public CategoryResult[] getCategory(char[] id, char[] keywords, int from,
      int to, int option, boolean useStopcategory, boolean useCategoryRecommend) throws NxException {
    int index = serviceIndex(id, "[ERROR] get category");
    return services[index].getCategory(keywords, from, to, option, useStopcategory, useCategoryRecommend);
  }

  private int serviceIndex(char[] id, String action) throws NxException {
    int index = nameIndex.get(id);
    // A negative trie result means the id is unknown, and the error names that id.
    if (index < 0) {
      throw new NxException("CategoryIndexManager", action, "Unknown category index : " + new String(id));
    }
    return index;
  }

  @Override
  public void addDocument(int docid, Document d) throws NxException {
    // Each document goes to every category index in setting order, and an exception from one
    // service stops the rest.
    for (int i = 0; i < categoryIndexSize; i++) {
      services[i].addDocument(docid, d);
    }
  }

  @Override
  public void clear() throws NxException {
    for (int i = 0; i < categoryIndexSize; i++) {
      services[i].clear();
    }
  }

  @Override
  public void close() throws NxException {
    for (int i = 0; i < categoryIndexSize; i++) {
      services[i].close();
    }
  }

  @Override
  public void flush() throws NxException {
    for (int i = 0; i < categoryIndexSize; i++) {
      services[i].flush();
    }
  }

  @Override
  public void updateDocument(int docid, Document d) throws NxException {
    for (int i = 0; i < categoryIndexSize; i++) {
      services[i].updateDocument(docid, d);
    }
  }

  @Override
  public int workBufferSize() {
    return 0;
  }
  
  public CategoryDictionaryService getDictionaryService() {
    return dictionaryService;
  }

  @Override
  public char[][] getIndexKeyList(char[] indexID, char[] keyword, int start, int length) throws NxException {
    int index = serviceIndex(indexID, "[ERROR] get index key list");
    // The id both selects the service and is passed on to it.
    return services[index].getIndexKeyList(indexID, keyword, start, length);
  }
  
  public IndexKeyDocsResult getIndexKeyDocList(char[] id, char[] key, int start, int length) throws NxException {
    int index = serviceIndex(id, "[ERROR] get index key document list");
    return services[index].getIndexKeyDocList(id, key, start, length);
  }
  
  public boolean getCategoryValidationResult(String categoryField, String categoryValue) {
    int index = nameIndex.get(categoryField);
    // An unknown field gives false instead of throwing.
    if (index < 0) {
      return false;
    }
    return services[index].categoryIdValidation(categoryValue);
  }

  public FeatureResult getFeatureResult(String categoryField, String searchTerm) {
    int index = nameIndex.get(categoryField);
    return services[index].searchFeatureInfo(searchTerm);
  }

}
