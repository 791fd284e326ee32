/*
 * Gives the key module's entry TvViewModel's full class name, which must stay equal to it.
 */
package com.crystal.player.ui.tv;

/**
 * Holds the lazy class key name of {@link TvViewModel} for the key module.
 */
public final class TvViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TvViewModel keepFieldType;

  public static String lazyClassKeyName = "com.crystal.player.ui.tv.TvViewModel";
}
