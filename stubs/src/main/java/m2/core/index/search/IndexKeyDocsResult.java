/*
 * Stand-in for the host's m2.core.index.search.IndexKeyDocsResult: the documents of an index key.
 */
package m2.core.index.search;

public class IndexKeyDocsResult {
}
