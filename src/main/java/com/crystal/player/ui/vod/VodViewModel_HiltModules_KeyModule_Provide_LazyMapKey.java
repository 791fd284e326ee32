/*
 * Gives the key module's entry VodViewModel's full class name, which must stay equal to it.
 */
package com.crystal.player.ui.vod;

/**
 * Holds the lazy class key name of {@link VodViewModel} for the key module.
 */
public final class VodViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VodViewModel keepFieldType;

  public static String lazyClassKeyName = "com.crystal.player.ui.vod.VodViewModel";
}
