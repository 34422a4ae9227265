/*
 * Declares an empty class with no fields or methods.
 */
package m2.extension.category.kisti;

public class KistiAll {
}
