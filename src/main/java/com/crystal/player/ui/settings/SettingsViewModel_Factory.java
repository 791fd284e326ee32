/*
 * Builds SettingsViewModel objects for Dagger from six stored providers: auth, update, Jellyfin
 * auth, the Jellyfin settings store, a VPN manager and an Android Context. create() captures the
 * providers once. get() resolves every one of them on each call and passes them in a fixed order
 * to newInstance(), which calls the constructor directly. Callers that already hold the six
 * dependencies can call newInstance() and skip the providers entirely.
 */
package com.crystal.player.ui.settings;

import android.content.Context;

import com.crystal.player.api.AuthManager;
import com.crystal.player.data.UpdateManager;
import com.crystal.player.jellyfin.JellyfinAuthRepository;
import com.crystal.player.jellyfin.JellyfinSettingsStore;
import com.crystal.player.vpn.VpnManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  private final Provider<JellyfinAuthRepository> jellyfinAuthRepositoryProvider;

  private final Provider<JellyfinSettingsStore> jellyfinSettingsStoreProvider;

  private final Provider<VpnManager> vpnManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private so that instances come only through create(). Each provider is stored unchanged, and
   * none is resolved until get() runs.
   */
  private SettingsViewModel_Factory(Provider<AuthManager> authManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<JellyfinAuthRepository> jellyfinAuthRepositoryProvider,
      Provider<JellyfinSettingsStore> jellyfinSettingsStoreProvider,
      Provider<VpnManager> vpnManagerProvider, Provider<Context> contextProvider) {
    this.authManagerProvider = authManagerProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.jellyfinAuthRepositoryProvider = jellyfinAuthRepositoryProvider;
    this.jellyfinSettingsStoreProvider = jellyfinSettingsStoreProvider;
    this.vpnManagerProvider = vpnManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All six providers are resolved on every call, in the same order as the constructor
    // parameters, so each call returns a new view model. Adding a dependency means changing the
    // fields, this constructor, create() and newInstance() together.
    return newInstance(authManagerProvider.get(), updateManagerProvider.get(), jellyfinAuthRepositoryProvider.get(), jellyfinSettingsStoreProvider.get(), vpnManagerProvider.get(), contextProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<AuthManager> authManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<JellyfinAuthRepository> jellyfinAuthRepositoryProvider,
      Provider<JellyfinSettingsStore> jellyfinSettingsStoreProvider,
      Provider<VpnManager> vpnManagerProvider, Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(authManagerProvider, updateManagerProvider, jellyfinAuthRepositoryProvider, jellyfinSettingsStoreProvider, vpnManagerProvider, contextProvider);
  }

  /**
   * Takes the same six dependencies in the same order as the SettingsViewModel constructor.
   * Swapping two parameters of the same type would still compile here, so the order must be kept
   * in step with the constructor.
   */
  public static SettingsViewModel newInstance(AuthManager authManager,
      UpdateManager updateManager, JellyfinAuthRepository jellyfinAuthRepository,
      JellyfinSettingsStore jellyfinSettingsStore, VpnManager vpnManager, Context context) {
    return new SettingsViewModel(authManager, updateManager, jellyfinAuthRepository, jellyfinSettingsStore, vpnManager, context);
  }
}
