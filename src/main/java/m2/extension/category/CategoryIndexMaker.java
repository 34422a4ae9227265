/*
 * Builds a category index. For each document it joins the configured categorize fields with
 * newlines, reads and normalizes the document's category values and drops discarded ones. It then
 * extracts and counts terms and inserts them with their counts into the repository under each
 * remaining category. Terms come from the configured extractor, plus a PLO extractor when the
 * external option string asks for it, and a stop category dictionary filters the extractor's
 * terms. The same symbol map normalizes discard names, category values and field text, so they
 * compare consistently. close builds the index before closing the repository, so it must run after
 * all documents are added.
 */
package m2.extension.category;

import aiur.forge.util.CharUtil;
import aiur.forge.util.UnitUtil;
import aiur.forge.util.vector.CharVector;
import aiur.nexus.common.NxException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import m2.context.setting.collection.CategorySettingType;
import m2.context.setting.collection.CollectionSettingType;
import m2.context.setting.collection.DiscardCategory;
import m2.context.setting.collection.IndexField;
import m2.core.index.IndexMaker;
import m2.core.index.extractor.TermExtractor;
import m2.core.index.extractor.TermExtractorFactory;
import m2.core.repository.document.Document;
import m2.core.schema.DocumentSchema;
import m2.core.schema.FieldSetting;
import m2.core.search.symbolmap.SymbolMapManager;
import m2.core.search.symbolmap.SymbolTable;
import m2.extension.category.module.ExtOption;
import m2.extension.category.plo.PLOExtractorFactory;
import m2.extension.category.repository.CategoryRepository;
import m2.extension.category.service.StopcategoryManager;

public class CategoryIndexMaker implements IndexMaker {

  private final CollectionSettingType cs;
  private final CategorySettingType s;
  private final CategoryRepository repository;
  private final FieldSetting categoryFieldSetting;
  private final FieldSetting[] categorizeFieldSettings;
  private final int categoryFieldIndex;
  private final int categorizeFieldSize;
  private final int[] categorizeFieldIndexes;
  private final boolean isMultiple;
  private final boolean useSymbolMap;
  private final boolean useEngMap;
  private final boolean useHanjaMap;
  private final boolean useSpCharMap;
  private final boolean useJapaneseMap;
  private final boolean useChinaMap;
  private final SymbolTable symbolMap;
  /**
   * Category names, trimmed and symbol-mapped, whose matching values in a document are dropped
   * before insertion.
   */
  private final HashSet<String> discardCategory;
  private final int btreePageSize;

  private String baseDirectory;
  private String dicDirectory;
  private TermExtractor extractor;
  private boolean usePLOExtractor=false;
  private TermExtractor PLOextractor;
  private boolean useStopcategory=false;
  private StopcategoryManager stopcategory;
  
  public CategoryIndexMaker(String baseDir, CollectionSettingType cs,
      CategorySettingType s, DocumentSchema schema) throws NxException {
    this.cs = cs;
    this.s = s;

    btreePageSize = UnitUtil.toInt(cs.getBTreePageSize());
    // For an extractor named USEREXTRACTOR in any letter case, the user extractor's index class is
    // passed as the option; otherwise the extractor option string is passed.
    this.extractor = TermExtractorFactory.createTermExtractor(
        s.getExtractor(), s.getExtractor().equalsIgnoreCase(
            "USEREXTRACTOR") ? s
            .getUserExtractor().getIndexClass() : s.getExtractorOption(),
        s.isUseExtractorSymbolMap());
    
    repository = new CategoryRepository(baseDir, this.cs, s.getId(), s
        .getFeatureSize(), btreePageSize);
    categoryFieldSetting = schema.get(s.getCategoryField());
    // Decides whether addDocument reads the category field as several values or as one.
    isMultiple = categoryFieldSetting.isMultiple();
    categoryFieldIndex = schema.indexOf(s.getCategoryField());
    List<IndexField> fieldList = s.getIndexField();
    categorizeFieldSize = fieldList.size();
    categorizeFieldSettings = new FieldSetting[categorizeFieldSize];
    categorizeFieldIndexes = new int[categorizeFieldSize];
    for (int i = 0; i < categorizeFieldSize; i++) {
      IndexField field = fieldList.get(i);
      categorizeFieldSettings[i] = schema.get(field.getId());
      categorizeFieldIndexes[i] = schema.indexOf(field.getId());
    }
    // symbol map
    useEngMap = s.isUseEngMap();
    useHanjaMap = s.isUseHanjaMap();
    useSpCharMap = s.isUseSpCharMap();
    useJapaneseMap = s.isUseJapaneseMap();
    useChinaMap = s.isUseChinaMap();

    // A null map turns off all symbol-map normalization in this class.
    symbolMap = SymbolMapManager.getInstance().getSymbolMap(useEngMap, useHanjaMap, useSpCharMap, useChinaMap, useJapaneseMap);
    useSymbolMap = symbolMap != null;

    discardCategory = new HashSet<String>();
    List<DiscardCategory> discardList = s.getDiscardCategory();
    for (int i = 0; i < discardList.size(); i++) {
      String discardCat = discardList.get(i).getName();
      discardCat = discardCat.trim();
      if (useSymbolMap) {
        // Discard names are mapped the same way as document categories, so the contains check in
        // addDocument can match them.
        discardCat = symbolMap.get(discardCat);
      }
      discardCategory.add(discardCat);
    }
    baseDirectory = cs.getBaseDirectory();
    dicDirectory = baseDirectory+"/"+"dic";

    String externalOption = s.getExternalOption();
    // Either way the option string ends with the stop category name followed by 0, so
    // applyStopcategory is always reached. Because that line comes last, its value 0 replaces any
    // earlier STOPCATEGORY value.
    if(!(externalOption==null||externalOption=="")) {
      externalOption+="\n"+ExtOption.STOPCATEGORY.name+"0";
      applyExternalOption(externalOption);
    }
    else {
      externalOption = ExtOption.STOPCATEGORY.name+"0";
      applyExternalOption(externalOption);
    }
  }

  private void applyExternalOption(String externalOption) throws NxException {
    // Options are applied in a fixed order, PLO then DISA then stop category, whatever their order
    // in the string.
    List<String> ext = parseExtOption(externalOption);
    if(ext.contains(ExtOption.PLO.name)) applyPLOExtractor();
    if(ext.contains(ExtOption.DISA.name)) applyDISA();
    if(ext.contains(ExtOption.STOPCATEGORY.name)) applyStopcategory();
  }
  
  private void applyDISA() {
  }

  private void applyStopcategory() throws NxException {
    useStopcategory = true;
    // Loads stopcategory.dic from the collection's dic directory.
    stopcategory = new StopcategoryManager(new File(dicDirectory, "stopcategory.dic"), false);
  }

  /**
   * Each newline-separated line that contains an option name is parsed from the character after
   * the name's length, so the line NAME3 yields 3. The name must start the line, and a remainder
   * that is not a byte from -128 to 127 throws NumberFormatException. Each match replaces the
   * static ExtOption field, so every user of ExtOption sees the new value.
   */
  private List<String> parseExtOption(String externalOption) {
    List<String> optionList = new ArrayList<String>();
    String[] parseString = externalOption.split("\n");
    for(int i=0;i<parseString.length;i++){
      if(parseString[i].indexOf(ExtOption.PLO.name)>=0) {
        byte option = Byte.parseByte(parseString[i].substring(ExtOption.PLO.name.length()));
        ExtOption.PLO = new ExtOption(ExtOption.PLO.name, option);
        optionList.add(ExtOption.PLO.name);
      }
      if(parseString[i].indexOf(ExtOption.DISA.name)>=0) {
        byte option = Byte.parseByte(parseString[i].substring(ExtOption.DISA.name.length()));
        ExtOption.DISA = new ExtOption(ExtOption.DISA.name, option);
        optionList.add(ExtOption.DISA.name);
      }
      if(parseString[i].indexOf(ExtOption.STOPCATEGORY.name)>=0) {
        byte option = Byte.parseByte(parseString[i].substring(ExtOption.STOPCATEGORY.name.length()));
        ExtOption.STOPCATEGORY = new ExtOption(ExtOption.STOPCATEGORY.name, option);
        optionList.add(ExtOption.STOPCATEGORY.name);
      }
    }
    
    return optionList;
  }

  private void applyPLOExtractor() throws NxException {
    usePLOExtractor = true;
    boolean ploDebug = false;
    // The first three characters of the PLO option name select the extractor, and the parsed
    // option byte is passed along with debug off.
    PLOextractor = PLOExtractorFactory.createPLOExtractor(ExtOption.PLO.name.substring(0,3), ploDebug, ExtOption.PLO.option);
  }

  @Override
  public void addDocument(int docid, Document d) throws NxException {
    char[] categorizeFields = null;
    // Fields are joined with one newline between each, so ab and cd give ab\ncd, which is 5 chars.
    for (int i = 0; i < categorizeFieldSize; i++) {
      char[] fieldChar = d.getChar(categorizeFieldSettings[i],
          categorizeFieldIndexes[i]);
      if (categorizeFields == null) {
        categorizeFields = fieldChar;
      } else {
        char[] nCategorizeFields = new char[categorizeFields.length
            + fieldChar.length + 1];
        System.arraycopy(categorizeFields, 0, nCategorizeFields, 0,
            categorizeFields.length);
        nCategorizeFields[categorizeFields.length] = '\n';
        System.arraycopy(fieldChar, 0, nCategorizeFields,
            categorizeFields.length + 1, fieldChar.length);
        categorizeFields = nCategorizeFields;
      }
    }

    String[] category = null;
    // A multi-valued field gives one string per value, while a single value gives a one-element
    // array that may hold null.
    if (isMultiple) {
      char[][] cats = d.getMultiChar(categoryFieldSetting, categoryFieldIndex);
      category = new String[cats.length];
      for (int i = 0; i < cats.length; i++) {
        category[i] = new String(cats[i]);
        if (category[i] != null)
          category[i] = category[i].trim();
      }
    } else {
      String singleCategory = d.getString(categoryFieldSetting,
          categoryFieldIndex);
      if (singleCategory != null)
        singleCategory = singleCategory.trim();
      category = new String[] { singleCategory };
    }
    // Field text and categories use the same map as the discard names.
    if (useSymbolMap) {
      categorizeFields = symbolMap.get(categorizeFields);
      for (int i = 0; i < category.length; i++) {
        category[i] = symbolMap.get(category[i]);
      }
    }
    // check discard category
    int discardCount = 0;
    // Discarded entries are nulled and counted. If every entry is discarded, the method returns
    // early, so nothing is inserted and the document count does not rise.
    for (int i = 0; i < category.length; i++) {
      if (discardCategory.contains(category[i])) {
        category[i] = null;
        discardCount++;
      }
    }
    if (discardCount == category.length) {
      return;
    }

    // discard null category
    String[] newCategory = new String[category.length - discardCount];
    int discardedCatCount = 0;
    for (int i = 0; i < category.length; i++) {
      if (category[i] != null) {
        newCategory[discardedCatCount++] = category[i];
      }
    }
    category = newCategory;
    // A new CharVector is made after each term because the map keeps the object itself as its key,
    // and reusing it would change a key already stored.
    HashMap<CharVector, Integer> termSet = new HashMap<CharVector, Integer>();
    extractor.setInput(categorizeFields, true);
    CharVector cv = new CharVector();
    boolean isStopword = false;
    while (extractor.next(cv)) {
      isStopword = false;
      // skip terms listed in the stop category dictionary
      if(useStopcategory) {
        // Only terms that pass validateTerm are looked up in the stop category dictionary, and a
        // hit skips the term.
        if(validateTerm(cv)) {
          if(stopcategory.find(cv)) {
            isStopword = true;
          }
        }
      }
      if(isStopword);
      else if(validateTerm(cv)) {
        Integer i = termSet.get(cv);
        if (i == null)
          termSet.put(cv, 1);
        else
          termSet.put(cv, i + 1);
      }
      cv = new CharVector();
    }
    // PLO terms skip the stop category check and add to the same counts, so a term found by both
    // extractors is counted by each.
    if(usePLOExtractor) {
      PLOextractor.setInput(categorizeFields);
      while (PLOextractor.next(cv)) {
        if(validateTerm(cv)) {
          Integer i = termSet.get(cv);
          if (i == null)
            termSet.put(cv, 1);
          else
            termSet.put(cv, i + 1);
        }
        cv = new CharVector();
      }
    }

    // Flattens the map into parallel term and tf arrays in map iteration order. tfSum totals all
    // counts, so tfs of 2, 1 and 3 give 6.
    CharVector[] terms = new CharVector[termSet.size()];
    int[] tfs = new int[termSet.size()];
    Iterator<CharVector> iter = termSet.keySet().iterator();
    int i = 0;
    int tfSum = 0;
    while (iter.hasNext()) {
      CharVector term = iter.next();
      terms[i] = term;
      int tf = termSet.get(term);
      tfs[i] = tf;
      tfSum += tf;
      i++;
    }

    // The same arrays go under every remaining category, and the document count rises once per
    // document however many categories it has.
    for (i = 0; i < category.length; i++) {
      repository.insert(category[i], terms, tfs, tfSum);
    }
    repository.incrementDocs();
  }

  /**
   * Accepts terms shorter than 32 chars that contain at least one character CharUtil.isAlpha
   * accepts or one precomposed Hangul syllable from U+AC00 to U+D7A3. A 32-char term is rejected
   * whatever it contains.
   */
  private boolean validateTerm(CharVector cv) {
    if (cv.length >= 32)
      return false;
    for (int i = 0; i < cv.length; i++) {
      if (CharUtil.isAlpha(cv.vector[cv.start + i])) {
        return true;
      }
      if (cv.vector[cv.start + i] >= 0xAC00 && cv.vector[cv.start + i] < 0xD7A4) {
        return true;
      }
    }
    return false;
  }

  @Override
  public long approxSize() {
    return repository.approxSize();
  }

  @Override
  public void close() throws NxException {
    extractor.close();
    if(usePLOExtractor) PLOextractor.close();
    // The index is built from the repository's collected data before the repository is closed.
    repository.buildIndex();
    repository.close();
  }

  @Override
  public void flushAndRestart() throws NxException {
    repository.flush();
  }

}
