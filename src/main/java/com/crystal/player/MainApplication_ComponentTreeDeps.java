/*
 * Declares an empty final class with no members or behavior.
 */
package com.crystal.player;

public final class MainApplication_ComponentTreeDeps {
}
