/*
 * Stand-in for the host's m2.core.search.symbolmap.SymbolMapManager: the symbol table for a set of
 * mapping flags, or null when none applies (only English and special-character mapping exist here).
 */
package m2.core.search.symbolmap;

public class SymbolMapManager {
	private static final SymbolMapManager instance = new SymbolMapManager();

	public static SymbolMapManager getInstance() {
		return instance;
	}

	public SymbolTable getSymbolMap(boolean eng, boolean hanja, boolean spChar, boolean china, boolean japanese) {
		return eng || spChar ? new SymbolTable(eng, spChar) : null;
	}
}
