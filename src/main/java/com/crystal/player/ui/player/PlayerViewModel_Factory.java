/*
 * Builds PlayerViewModel objects for Dagger from four stored providers: an IptvRepository, an
 * AuthManager, a Jellyfin playback repository and an Android Context. create() captures the
 * providers once. get() resolves all four and forwards them to newInstance(), which calls the
 * constructor directly and can also be used by callers that already hold the dependencies.
 */
package com.crystal.player.ui.player;

import android.content.Context;

import com.crystal.player.api.AuthManager;
import com.crystal.player.data.IptvRepository;
import com.crystal.player.jellyfin.JellyfinPlaybackRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<IptvRepository> repositoryProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<JellyfinPlaybackRepository> jellyfinPlaybackRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private so that instances come only through create(). The order of the parameters matches the
   * constructor order used in newInstance().
   */
  private PlayerViewModel_Factory(Provider<IptvRepository> repositoryProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<JellyfinPlaybackRepository> jellyfinPlaybackRepositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authManagerProvider = authManagerProvider;
    this.jellyfinPlaybackRepositoryProvider = jellyfinPlaybackRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PlayerViewModel get() {
    // The providers are asked in constructor order on every call, so each get() returns a new view
    // model. Which Context arrives depends on how that provider is bound.
    return newInstance(repositoryProvider.get(), authManagerProvider.get(), jellyfinPlaybackRepositoryProvider.get(), contextProvider.get());
  }

  public static PlayerViewModel_Factory create(Provider<IptvRepository> repositoryProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<JellyfinPlaybackRepository> jellyfinPlaybackRepositoryProvider,
      Provider<Context> contextProvider) {
    return new PlayerViewModel_Factory(repositoryProvider, authManagerProvider, jellyfinPlaybackRepositoryProvider, contextProvider);
  }

  public static PlayerViewModel newInstance(IptvRepository repository, AuthManager authManager,
      JellyfinPlaybackRepository jellyfinPlaybackRepository, Context context) {
    return new PlayerViewModel(repository, authManager, jellyfinPlaybackRepository, context);
  }
}
