/*
 * Caps how many documents per category are kept, counting each category name across every call on
 * the same instance.
 */
package m2.extension.category.module;

import java.util.HashMap;

public class CategorySizeLimiter 
{   
    /**
     * Running count per trimmed category name; it keeps growing past the limit and is never reset.
     */
    private HashMap<String, Integer> categorySet;

    private int limit;

    private int discardCount;

    public CategorySizeLimiter() 
    {
        this.categorySet = new HashMap<String, Integer>();
        this.limit = 0;
        this.discardCount = 0;
    }

    /**
     * Works in place and returns the same array. Each entry bumps its category's count, and once
     * that count exceeds limit the entry is set to null and discarded. With limit 2 and ["a", "a
     * ", "a"], trimming makes all three the same category, so the third becomes null.
     */
    public String[] limitDocumentPerCategory(String[] category, int limit)
    {
        this.limit = limit;
        for (int i = 0; i < category.length; i++) {
            Integer count = this.categorySet.get(category[i].trim());
            if (count == null) {
                this.categorySet.put(category[i].trim(), new Integer(1));
            } else {
                this.categorySet.put(category[i].trim(), new Integer(count.intValue() + 1));
            }
            if (this.categorySet.get(category[i].trim()).intValue() > limit) {
                category[i] = null;
                discardCount++;
            }
        }
        return category;
    }
    public int getDiscardCount() {
        return discardCount;
    }
    public HashMap<String, Integer> getCategorySet() {
        return categorySet;
    }
    public int getLimit() {
        return limit;
    }   
}
