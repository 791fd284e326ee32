/*
 * Registers TvViewModel with Hilt's ViewModel map bindings. BindsModule puts the view model into a
 * map keyed by its class, and KeyModule adds a constant true entry under the same key, so both
 * maps know the class.
 */
package com.crystal.player.ui.tv;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TvViewModel_HiltModules {
  private TvViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(TvViewModel.class)
    public abstract ViewModel binds(TvViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(TvViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
