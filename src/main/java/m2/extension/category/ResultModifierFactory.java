/*
 * Supplies a new CategoryResultModifier on each call to create.
 */
package m2.extension.category;

import aiur.nexus.common.NxException;

import m2.space.extension.IResultModifier;
import m2.space.extension.IResultModifierFactory;

public class ResultModifierFactory implements IResultModifierFactory {
	public IResultModifier create() throws NxException {
		return new CategoryResultModifier();
	}
}
