/*
 * Holds the SettingsViewModel class name as a string key for the KeyModule entry, plus an
 * unassigned static field.
 */
package com.crystal.player.ui.settings;

/**
 * A class to keep track of the generated LazyClassKey when processing the {@link KeyModule}.
 */
public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.crystal.player.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
