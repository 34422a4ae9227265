/*
 * Mutable counters for one category, filled by CategoryTesterVerifier while comparing true and
 * returned categories.
 */
package m2.extension.category.app;

public class RealResult
{
    public int real = 0;

    public int searched = 0;

    public int zero = 0;

    public int returned = 0;
    
    public int catSize = 0;
    
    public int recall = 0;
}
