/*
 * Holds one category's English and Korean labels as public mutable strings.
 */
package m2.extension.category.module;

public class Category {
    public String en;
    public String ko;
    
    public Category(String en, String ko) {
        this.en = en;
        this.ko = ko;
    }
}
