/*
 * Creates VpnManager objects for Dagger from a Context provider: get reads the provider on each
 * call and passes the value to the VpnManager constructor through newInstance, so each call gives
 * a new object.
 */
package com.crystal.player.vpn;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VpnManager_Factory implements Factory<VpnManager> {
  private final Provider<Context> contextProvider;

  private VpnManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VpnManager get() {
    return newInstance(contextProvider.get());
  }

  public static VpnManager_Factory create(Provider<Context> contextProvider) {
    return new VpnManager_Factory(contextProvider);
  }

  public static VpnManager newInstance(Context context) {
    return new VpnManager(context);
  }
}
