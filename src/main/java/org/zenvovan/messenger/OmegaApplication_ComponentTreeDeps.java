/*
 * Declares an empty final class with no members or state.
 */
package org.zenvovan.messenger;

public final class OmegaApplication_ComponentTreeDeps {
}
