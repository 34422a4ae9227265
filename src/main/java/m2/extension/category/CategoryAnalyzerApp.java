/*
 * Loads a feature set, category info and B-tree index that share one path prefix, then prints each
 * feature term with its xq and df. Each term is then looked up in the index, and the feature is
 * added to the group of every category that the term's record lists. Groups are keyed by category
 * name, so two ids that map to the same name share one group. Each group keeps parallel term, xq
 * and df arrays that grow together.
 */
package m2.extension.category;

import aiur.forge.util.VectorUtil;
import aiur.forge.util.vector.ByteVector;
import aiur.nexus.common.NxException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import m2.core.structure.btree.BTreeRepository;
import m2.extension.category.repository.FeatureSet;

public class CategoryAnalyzerApp {
  
  public static void main(String[] args) throws IOException, NxException {
    // args[0] is a path prefix, so the prefix data/cat reads data/cat.fs, data/cat.info and
    // data/cat.index.
    String prefix = args[0];
    String fsFile = prefix+".fs";
    String infoFile = prefix+".info";
    String indexFile = prefix+".index";

    BufferedInputStream fsBis = new BufferedInputStream(new FileInputStream(fsFile));
    FeatureSet fs = FeatureSet.readFrom(fsBis);
    fsBis.close();

    BufferedInputStream infoBis = new BufferedInputStream(new FileInputStream(infoFile));
    CategoryInfo info = CategoryInfo.readFrom(infoBis);
    infoBis.close();

    BTreeRepository index = new BTreeRepository(indexFile, false, 65536);
    int[] dfs = fs.getDfs();
    char[][] terms = fs.getTerms();
    float[] xqs = fs.getXqs();
    // The feature count comes from the df array, and terms and xqs are indexed in step with it.
    int currentSize = dfs.length;

    ByteVector result = new ByteVector();
    HashMap<String, MockCategory> map = new HashMap<String, MockCategory>();
    for(int i=0;i<currentSize;i++) {
      String term = new String(terms[i]);
      // Feature search
      System.out.println(term+"\t"+xqs[i]+"\t"+dfs[i]);
      byte[] bTerm = VectorUtil.charToByte(terms[i], 0, terms[i].length);
      index.find(bTerm, result);
      // The record sits inside result.vector starting at result.start, so offsets count from there
      // and not from zero.
      int offset = result.start;
      // skip the leading int, then read the category count
      offset+=4;
      int size = VectorUtil.readInt(result.vector, offset);
      offset+=4;
      // Each entry is 16 bytes: a category id, then df, tf and prtf, which are skipped. For 3
      // categories the record spans 8 + 3 * 16 = 56 bytes from result.start.
      for(int cc=0;cc<size;cc++){
        int catId = VectorUtil.readInt(result.vector, offset);
        offset+=16;
        
        // add category
        String catName = info.getCategoryID(catId);
        MockCategory mockCategory = map.get(catName);
        // The first time a category name appears, it gets arrays of capacity 8, and the current
        // term fills slot 0.
        if(mockCategory==null) {
          mockCategory = new MockCategory();
          mockCategory.tck = info.getCategoryTCKrv(catId);
          mockCategory.dfSum = info.getCategoryDFSum(catId);
          mockCategory.terms = new String[8];
          mockCategory.xqs = new float[8];
          mockCategory.dfs = new int[8];
          
          mockCategory.terms[0] = term;
          mockCategory.xqs[0] = xqs[i];
          mockCategory.dfs[0] = dfs[i];
          mockCategory.termSize++;
        } else {
          // All three arrays grow by 8 together when they are full, so capacity goes from 8 to 16
          // on the ninth term and termSize stays valid for each array.
          if(mockCategory.termSize==mockCategory.terms.length) {
            String[] nterms = new String[mockCategory.terms.length+8];
            float[] nxqs = new float[mockCategory.terms.length+8];
            int[] ndfs = new int[mockCategory.terms.length+8];
            System.arraycopy(mockCategory.terms, 0, nterms, 0, mockCategory.termSize);
            System.arraycopy(mockCategory.xqs, 0, nxqs, 0, mockCategory.termSize);
            System.arraycopy(mockCategory.dfs, 0, ndfs, 0, mockCategory.termSize);
            mockCategory.terms = nterms;
            mockCategory.xqs = nxqs;
            mockCategory.dfs = ndfs;
          }
          mockCategory.terms[mockCategory.termSize] = term;
          mockCategory.xqs[mockCategory.termSize] = xqs[i];
          mockCategory.dfs[mockCategory.termSize] = dfs[i];
          mockCategory.termSize++;
        }
        // For an existing group this put is a no-op, and for a new group it registers the group
        // under its name.
        map.put(catName, mockCategory);
      }
    }
    
  }
}
