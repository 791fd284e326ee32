/*
 * Holds the fully qualified JellyfinViewModel class name as a string key, plus an unassigned
 * static field of that type.
 */
package com.crystal.player.ui.jellyfin;

/**
 * A class to keep track of the generated LazyClassKey when processing the {@link BindsModule}.
 */
public final class JellyfinViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.crystal.player.ui.jellyfin.JellyfinViewModel";

  static JellyfinViewModel keepFieldType;
}
