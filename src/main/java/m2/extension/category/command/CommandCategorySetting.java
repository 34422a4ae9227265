/*
 * Edits the category settings of one collection through the collection setting manager that
 * CommandSingleCollection supplies. Add, modify and remove first change the settings held by that
 * manager and then call modifyCollectionSetting, returning its boolean as their own result. The
 * lookups and clear work only on the manager and make no further call. Each short add or modify
 * overload forwards to its longer form with indexClass and searchClass set to null.
 */
package m2.extension.category.command;

import java.util.List;

import m2.context.common.ContextException;
import m2.context.setting.collection.CategorySetting;
import m2.earth.command.AdminServerClient;
import m2.earth.command.collection.CommandSingleCollection;
import m2.earth.util.EarthException;

public class CommandCategorySetting extends CommandSingleCollection {

  /**
   * Keeps its own copy of the user passed to the base constructor.
   */
  private final String userID;
  private List categoryList = null;

  //
  // 생성자
  //
  public CommandCategorySetting(AdminServerClient client, String user, String collectionID) throws EarthException {

    // The base constructor runs first and ties this command to the client, user and collection,
    // which getCollectionSettingManager depends on.
    super(client, user, collectionID);
    userID = user;

  }

  // 
  // 설정된 모든 CategorySetting 을 제거한다.
  //
  public void clear() {
    // Unlike add, modify and remove, this does not call modifyCollectionSetting afterwards.
    getCollectionSettingManager().clearAllCategorySetting();
  }

  //
  // 설정된 모든 CategorySetting 을 반환한다.
  //
  public List getAllCategorySetting() throws EarthException {
    return getCollectionSettingManager().getAllCategorySetting();
  }

  //
  //	categoryID에 해당하는 CategorySetting 객체를 반환다.
  //
  public CategorySetting getCategorySetting(String categoryID) throws EarthException {
    return getCollectionSettingManager().getCategorySetting(categoryID);
  }

  //
  //	categoryID에 해당하는 CategorySetting 객체 생성
  //
  public boolean addCategorySetting(String categoryID, String description, String classField, int featureSize,
      String[] schemaIDs, String extractor, String extractorOption, String externalOption,
      boolean useExtractorSymbolMap, boolean useEngMap, boolean useHanjaMap, boolean useSpCharMap, boolean useChinaMap,
      boolean useJapaneseMap) throws EarthException {

    // Same as the sixteen-argument form, with null passed for indexClass and searchClass.
    return addCategorySetting(categoryID, description, classField, featureSize, schemaIDs, extractor, extractorOption,
        externalOption, useExtractorSymbolMap, useEngMap, useHanjaMap, useSpCharMap, useChinaMap, useJapaneseMap, null,
        null);
  }

  /**
   * A ContextException from the manager is rethrown wrapped in an EarthException, so callers only
   * handle EarthException. On success the return value is modifyCollectionSetting's result, not
   * anything reported by the add itself.
   */
  public boolean addCategorySetting(String categoryID, String description, String classField, int featureSize,
      String[] schemaIDs, String extractor, String extractorOption, String externalOption,
      boolean useExtractorSymbolMap, boolean useEngMap, boolean useHanjaMap, boolean useSpCharMap, boolean useChinaMap,
      boolean useJapaneseMap, String indexClass, String searchClass) throws EarthException {
    try {
      getCollectionSettingManager().addCategorySetting(categoryID, description, classField, featureSize, schemaIDs,
          extractor, extractorOption, externalOption, useExtractorSymbolMap, useEngMap, useHanjaMap, useSpCharMap,
          useChinaMap, useJapaneseMap, indexClass, searchClass);
    } catch (ContextException exp) {
      throw new EarthException(exp);
    }

    // Reached only when the manager accepted the add; if it threw, modifyCollectionSetting is
    // never called.
    return modifyCollectionSetting();
  }

  //
  //	categoryID에 해당하는 CategorySetting 객체를 수정한다.
  //
  public boolean modifyCategorySetting(String categoryID, String description, String classField, int featureSize,
      String[] schemaIDs, String extractor, String extractorOption, String externalOption,
      boolean useExtractorSymbolMap, boolean useEngMap, boolean useHanjaMap, boolean useSpCharMap, boolean useChinaMap,
      boolean useJapaneseMap) throws EarthException {

    // Forwards with null indexClass and searchClass, as the short add overload does.
    return modifyCategorySetting(categoryID, description, classField, featureSize, schemaIDs, extractor, extractorOption,
        externalOption, useExtractorSymbolMap, useEngMap, useHanjaMap, useSpCharMap, useChinaMap, useJapaneseMap, null,
        null);
  }

  /**
   * Follows the same two steps as the long add: the manager change, with ContextException wrapped
   * as EarthException, then modifyCollectionSetting.
   */
  public boolean modifyCategorySetting(String categoryID, String description, String classField, int featureSize,
      String[] schemaIDs, String extractor, String extractorOption, String externalOption,
      boolean useExtractorSymbolMap, boolean useEngMap, boolean useHanjaMap, boolean useSpCharMap, boolean useChinaMap,
      boolean useJapaneseMap, String indexClass, String searchClass) throws EarthException {

    try {
      getCollectionSettingManager().modifyCategorySetting(categoryID, description, classField, featureSize, schemaIDs,
          extractor, extractorOption, externalOption, useExtractorSymbolMap, useEngMap, useHanjaMap, useSpCharMap,
          useChinaMap, useJapaneseMap, indexClass, searchClass);
    } catch (ContextException exp) {
      throw new EarthException(exp);
    }

    // Reached only after the manager accepted the change.
    return modifyCollectionSetting();
  }

  //
  //	categoryID에 해당하는 CategorySetting 객체를 제거한다.
  //
  public boolean removeCategorySetting(String categoryID) throws EarthException {

    // The manager call here sits outside any try block, unlike in add and modify.
    getCollectionSettingManager().removeCategorySetting(categoryID);
    // The result is modifyCollectionSetting's, the same as for add and modify.
    return modifyCollectionSetting();

  }

}
