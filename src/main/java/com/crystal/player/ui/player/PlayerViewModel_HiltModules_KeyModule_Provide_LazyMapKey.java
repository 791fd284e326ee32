/*
 * Holds the PlayerViewModel class name as a string key for the KeyModule entry, plus an unassigned
 * static field.
 */
package com.crystal.player.ui.player;

/**
 * A class to keep track of the generated LazyClassKey when processing the {@link KeyModule}.
 */
public final class PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.crystal.player.ui.player.PlayerViewModel";

  static PlayerViewModel keepFieldType;
}
