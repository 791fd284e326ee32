/*
 * Assigns MainActivity's authManager and vpnManager fields from Dagger providers, either through
 * one injectMembers call or through the static per-field helpers.
 */
package com.crystal.player;

import com.crystal.player.api.AuthManager;
import com.crystal.player.vpn.VpnManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VpnManager> vpnManagerProvider;

  private MainActivity_MembersInjector(Provider<AuthManager> authManagerProvider,
      Provider<VpnManager> vpnManagerProvider) {
    this.authManagerProvider = authManagerProvider;
    this.vpnManagerProvider = vpnManagerProvider;
  }

  // Each provider's get runs on every call, so whether instances are shared depends on how the
  // providers are scoped; authManager is assigned before vpnManager.
  @Override
  public void injectMembers(MainActivity instance) {
    injectAuthManager(instance, authManagerProvider.get());
    injectVpnManager(instance, vpnManagerProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<AuthManager> authManagerProvider,
      Provider<VpnManager> vpnManagerProvider) {
    return new MainActivity_MembersInjector(authManagerProvider, vpnManagerProvider);
  }

  // Writes the field directly with no null check, so the field must stay visible from this
  // package.
  public static void injectAuthManager(MainActivity instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectVpnManager(MainActivity instance, VpnManager vpnManager) {
    instance.vpnManager = vpnManager;
  }
}
