/*
 * Builds JellyfinViewModel objects for Dagger from three stored providers: a library repository, a
 * playback repository and an IptvRepository. create() captures the providers once. get() resolves
 * all three and passes them to newInstance(), which calls the constructor directly and can also be
 * used by code that already holds the dependencies.
 */
package com.crystal.player.ui.jellyfin;

import com.crystal.player.data.IptvRepository;
import com.crystal.player.jellyfin.JellyfinLibraryRepository;
import com.crystal.player.jellyfin.JellyfinPlaybackRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class JellyfinViewModel_Factory implements Factory<JellyfinViewModel> {
  private final Provider<JellyfinLibraryRepository> jellyfinLibraryProvider;

  private final Provider<JellyfinPlaybackRepository> jellyfinPlaybackProvider;

  private final Provider<IptvRepository> iptvRepositoryProvider;

  /**
   * Private so that instances come only through create().
   */
  private JellyfinViewModel_Factory(Provider<JellyfinLibraryRepository> jellyfinLibraryProvider,
      Provider<JellyfinPlaybackRepository> jellyfinPlaybackProvider,
      Provider<IptvRepository> iptvRepositoryProvider) {
    this.jellyfinLibraryProvider = jellyfinLibraryProvider;
    this.jellyfinPlaybackProvider = jellyfinPlaybackProvider;
    this.iptvRepositoryProvider = iptvRepositoryProvider;
  }

  @Override
  public JellyfinViewModel get() {
    // Each call builds a new view model. Whether the repositories it receives are shared depends
    // on how their providers are scoped.
    return newInstance(jellyfinLibraryProvider.get(), jellyfinPlaybackProvider.get(), iptvRepositoryProvider.get());
  }

  public static JellyfinViewModel_Factory create(
      Provider<JellyfinLibraryRepository> jellyfinLibraryProvider,
      Provider<JellyfinPlaybackRepository> jellyfinPlaybackProvider,
      Provider<IptvRepository> iptvRepositoryProvider) {
    return new JellyfinViewModel_Factory(jellyfinLibraryProvider, jellyfinPlaybackProvider, iptvRepositoryProvider);
  }

  public static JellyfinViewModel newInstance(JellyfinLibraryRepository jellyfinLibrary,
      JellyfinPlaybackRepository jellyfinPlayback, IptvRepository iptvRepository) {
    return new JellyfinViewModel(jellyfinLibrary, jellyfinPlayback, iptvRepository);
  }
}
