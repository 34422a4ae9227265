/*
 * Holds the file names and database names shared by the verifier and the uploader.
 */
package m2.extension.category.kisti;

public class KistiConst {

  /**
   * Each input file pairs with an .out result file; the text after the last dot is used as the
   * charset name when reading, and the NAME_ values are searched for inside a file path to pick
   * the target table.
   */
  public class FILE {
    public static final String TRANNINGSET_PAPER        = "trainningset.kisti.paper.UTF-8";
    public static final String TRANNINGSET_OUT_PAPER    = "trainningset.kisti.paper.out.UTF-8";

    public static final String TRANNINGSET_PROJECT      = "trainningset.kisti.project.UTF-8";
    public static final String TRANNINGSET_OUT_PROJECT  = "trainningset.kisti.project.out.UTF-8";
  
    public static final String NAME_PAPER               = "paper"; 
    public static final String NAME_PROJECT             = "project"; 
    public static final String NAME_REPORT              = "report"; 
    
    public static final String TESTSET_PAPER        = "testset.kisti.paper.UTF-8";
    public static final String TESTSET_OUT_PAPER    = "testset.kisti.paper.out.UTF-8";
    
    public static final String TESTSET_PROJECT      = "testset.kisti.project.UTF-8";
    public static final String TESTSET_OUT_PROJECT  = "testset.kisti.project.out.UTF-8";
    
    public static final String TESTSET_REPORT       = "testset.kisti.report.UTF-8";
    public static final String TESTSET_OUT_REPORT   = "testset.kisti.report.out.UTF-8";      
  }
  
  /**
   * Each table is keyed by its own column, paired one-to-one in KistiDBUpload; LCAT_FIELD and
   * MCAT_FIELD are the two columns it updates in every table.
   */
  public class DB {    
    public static final String TBL_NAME_PAPER       = "RD_NDSL_PAPER";
    public static final String TBL_NAME_PROJECT     = "RD_NTIS_PROJECT";
    public static final String TBL_NAME_REPORT      = "RD_NDSL_REPORT";
    
    public static final String PK_FIELD_PAPER       = "ART_SEQ";
    public static final String PK_FIELD_PROJECT     = "PJT_ID";
    public static final String PK_FIELD_REPORT      = "ARTICLEID";
    
    public static final String LCAT_FIELD           = "LARGE_CATE_CD";
    public static final String MCAT_FIELD           = "MEDIUM_CATE_CD";    
  }    
}
