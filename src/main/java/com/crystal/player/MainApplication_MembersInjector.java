/*
 * Fills MainApplication's authManager and metadataRouter fields from Dagger providers, either all
 * at once through injectMembers or one field at a time through the static helpers.
 */
package com.crystal.player;

import com.crystal.player.api.AuthManager;
import com.crystal.player.api.MetadataNetworkRouter;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  private final Provider<AuthManager> authManagerProvider;

  private final Provider<MetadataNetworkRouter> metadataRouterProvider;

  private MainApplication_MembersInjector(Provider<AuthManager> authManagerProvider,
      Provider<MetadataNetworkRouter> metadataRouterProvider) {
    this.authManagerProvider = authManagerProvider;
    this.metadataRouterProvider = metadataRouterProvider;
  }

  @Override
  public void injectMembers(MainApplication instance) {
    // Providers are queried in order, auth manager first; if the second get throws, authManager
    // stays assigned.
    injectAuthManager(instance, authManagerProvider.get());
    injectMetadataRouter(instance, metadataRouterProvider.get());
  }

  // The only way to build an instance, since the constructor is private; it stores the providers
  // without calling them.
  public static MembersInjector<MainApplication> create(Provider<AuthManager> authManagerProvider,
      Provider<MetadataNetworkRouter> metadataRouterProvider) {
    return new MainApplication_MembersInjector(authManagerProvider, metadataRouterProvider);
  }

  public static void injectAuthManager(MainApplication instance, AuthManager authManager) {
    instance.authManager = authManager;
  }

  // Assigns the value as given, null included, so a single field can be injected without
  // providers.
  public static void injectMetadataRouter(MainApplication instance,
      MetadataNetworkRouter metadataRouter) {
    instance.metadataRouter = metadataRouter;
  }
}
