/*
 * Wraps KeyModule.provide() as a Factory<Boolean>, so get() always yields true. create() hands out
 * one shared instance.
 */
package com.crystal.player.ui.jellyfin;

import dagger.internal.Factory;

public final class JellyfinViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static JellyfinViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return JellyfinViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on first access to INSTANCE, so the singleton is created
   * lazily and only once.
   */
  private static final class InstanceHolder {
    static final JellyfinViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JellyfinViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
