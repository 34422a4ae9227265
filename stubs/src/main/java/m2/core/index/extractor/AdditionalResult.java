/*
 * Stand-in for the host's m2.core.index.extractor.AdditionalResult: extra analysis output, which
 * the stand-in extractor never gives.
 */
package m2.core.index.extractor;

public class AdditionalResult {
}
