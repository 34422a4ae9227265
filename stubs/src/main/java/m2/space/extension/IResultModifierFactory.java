/*
 * Stand-in for the host's m2.space.extension.IResultModifierFactory: makes the result modifier that
 * a server setting names for a modifier name.
 */
package m2.space.extension;

import aiur.nexus.common.NxException;

public interface IResultModifierFactory {

	IResultModifier create() throws NxException;
}
