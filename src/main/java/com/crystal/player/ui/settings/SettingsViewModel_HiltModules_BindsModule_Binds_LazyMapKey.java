/*
 * Holds the fully qualified SettingsViewModel class name as a string key, plus an unassigned
 * static field of that type.
 */
package com.crystal.player.ui.settings;

/**
 * A class to keep track of the generated LazyClassKey when processing the {@link BindsModule}.
 */
public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.crystal.player.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
