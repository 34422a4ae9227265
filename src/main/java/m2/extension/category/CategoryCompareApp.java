/*
 * Loads the feature sets at two path prefixes and compares their sizes. When the sizes differ, it
 * prints both counts and then every position, within the shorter length, where the terms differ,
 * along with each side's df and xq. Equal sizes print Equal without comparing any terms. The info
 * files and indexes are also opened, but their results are not kept.
 */
package m2.extension.category;

import aiur.nexus.common.NxException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import m2.core.structure.btree.BTreeRepository;
import m2.extension.category.repository.FeatureSet;

public class CategoryCompareApp {
  
  public static void main(String[] args) throws IOException, NxException {
    String prefix = args[0];
    String prefix1 = args[1];
    String fsFile = prefix+".fs";
    String infoFile = prefix+".info";
    String indexFile = prefix+".index";
    String fsFile1 = prefix1+".fs";
    String infoFile1 = prefix1+".info";
    String indexFile1 = prefix1+".index";

    BufferedInputStream fsBis = new BufferedInputStream(new FileInputStream(fsFile));
    FeatureSet fs = FeatureSet.readFrom(fsBis);
    fsBis.close();

    BufferedInputStream infoBis = new BufferedInputStream(new FileInputStream(infoFile));
    CategoryInfo.readFrom(infoBis);
    infoBis.close();

    new BTreeRepository(indexFile, false, 65536);
    int[] dfs = fs.getDfs();
    char[][] terms = fs.getTerms();
    float[] xqs = fs.getXqs();
    int currentSize = dfs.length;
    
    BufferedInputStream fsBis1 = new BufferedInputStream(new FileInputStream(fsFile1));
    FeatureSet fs1 = FeatureSet.readFrom(fsBis1);
    fsBis1.close();
    
    BufferedInputStream infoBis1 = new BufferedInputStream(new FileInputStream(infoFile1));
    CategoryInfo.readFrom(infoBis1);
    infoBis1.close();

    new BTreeRepository(indexFile1, false, 65536);
    int[] dfs1 = fs1.getDfs();
    char[][] terms1 = fs1.getTerms();
    float[] xqs1 = fs1.getXqs();
    int currentSize1 = dfs1.length;
    
    if(currentSize!=currentSize1){
      System.out.println("Not Equal : currentSize = "+currentSize +", currentSize1 = "+currentSize1);
    // For sizes 500 and 480 only indices 0 to 479 could be compared, but the i>200 check returns
    // after index 201, so at most 202 positions are examined.
    for(int i=0;i<Math.min(currentSize, currentSize1);i++) {
      if(!new String(terms[i]).equals(new String(terms1[i]))) {
        System.out.print("["+i+"] ");
        System.out.print(new String(terms[i])+", "+dfs[i]+", "+xqs[i]);
        System.out.print(" : ");
        System.out.print(new String(terms1[i])+", "+dfs1[i]+", "+xqs1[i]);
        System.out.println();
      }
      if(i>200)return;
    }
    }else System.out.println("Equal");
    
  }
}
