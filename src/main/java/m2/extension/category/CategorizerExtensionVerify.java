/*
 * Declares the one method an extension uses to report its serial number.
 */
package m2.extension.category;

public abstract interface CategorizerExtensionVerify {
  public abstract long getSerialVersion();
}
