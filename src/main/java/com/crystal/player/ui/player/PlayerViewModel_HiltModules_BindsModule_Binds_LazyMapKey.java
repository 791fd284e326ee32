/*
 * Holds the fully qualified PlayerViewModel class name as a string key, plus an unassigned static
 * field of that type.
 */
package com.crystal.player.ui.player;

/**
 * A class to keep track of the generated LazyClassKey when processing the {@link BindsModule}.
 */
public final class PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.crystal.player.ui.player.PlayerViewModel";

  static PlayerViewModel keepFieldType;
}
