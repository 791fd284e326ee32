/*
 * Serves KeyModule's constant entry through a Dagger factory: create returns one shared instance,
 * and get delegates to provide.
 */
package com.crystal.player.ui.vod;

import dagger.internal.Factory;

public final class VodViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VodViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VodViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Java initializes this holder on first access, so the instance is built when create is first
   * called.
   */
  private static final class InstanceHolder {
    static final VodViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VodViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
