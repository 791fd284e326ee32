/*
 * Holds the LoginViewModel class name as a string key for the KeyModule entry, plus an unassigned
 * static field.
 */
package com.crystal.player.ui.login;

/**
 * A class to keep track of the generated LazyClassKey when processing the {@link KeyModule}.
 */
public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.crystal.player.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
