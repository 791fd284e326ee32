/*
 * Registers VodViewModel with Hilt's ViewModel map bindings. BindsModule puts the view model into
 * a map keyed by its class, and KeyModule adds a constant true entry under the same key, so both
 * maps know the class.
 */
package com.crystal.player.ui.vod;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VodViewModel_HiltModules {
  private VodViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(VodViewModel.class)
    public abstract ViewModel binds(VodViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(VodViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
