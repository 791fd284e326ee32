/*
 * Holds the fully qualified LoginViewModel class name as a string key, plus an unassigned static
 * field of that type.
 */
package com.crystal.player.ui.login;

/**
 * A class to keep track of the generated LazyClassKey when processing the {@link BindsModule}.
 */
public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.crystal.player.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
