/*
 * Defines named extension options, each a name prefix paired with an option byte, with three
 * shared presets that all start at byte 0.
 */
package m2.extension.category.module;

public class ExtOption {

    public static final String SEPARATOR = "\n";

    public static ExtOption PLO = new ExtOption("PLO_", Byte.parseByte("0"));

    public static ExtOption DISA = new ExtOption("DISA_", Byte.parseByte("0"));
    
    public static ExtOption STOPCATEGORY = new ExtOption("STOPCATEGORY_", Byte.parseByte("0"));

    public String name;

    public byte option;

    public ExtOption(String name, byte option) {
        this.name = name;
        this.option = option;
    }

    @Override
    public String toString() {
        // Printing an option yields only its name prefix, such as PLO_.
        return name;
    }

}
