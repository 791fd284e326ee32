/*
 * Supplies the binds-module map key as a string, which must equal VodViewModel's full class name.
 */
package com.crystal.player.ui.vod;

/**
 * Holds the lazy class key name of {@link VodViewModel} for the binds module.
 */
public final class VodViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VodViewModel keepFieldType;

  public static String lazyClassKeyName = "com.crystal.player.ui.vod.VodViewModel";
}
