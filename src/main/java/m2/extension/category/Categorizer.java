/*
 * Returns a fixed serial number that CategoryIndexManager checks to verify this extension.
 */
package m2.extension.category;

public class Categorizer implements CategorizerExtensionVerify {
  private static final long serialVerifyNumber = -2769872481274981723L;

  public long getSerialVersion() {
    return serialVerifyNumber;
  }
}
