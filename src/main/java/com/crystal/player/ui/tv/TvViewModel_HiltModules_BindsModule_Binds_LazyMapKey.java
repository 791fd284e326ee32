/*
 * Supplies the map key as a string, which must equal TvViewModel's full class name to match.
 */
package com.crystal.player.ui.tv;

/**
 * Holds the lazy class key name of {@link TvViewModel} for the binds module.
 */
public final class TvViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TvViewModel keepFieldType;

  public static String lazyClassKeyName = "com.crystal.player.ui.tv.TvViewModel";
}
