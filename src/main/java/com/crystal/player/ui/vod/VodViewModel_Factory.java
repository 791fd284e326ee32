/*
 * Builds VodViewModel objects for Dagger from three providers: a repository, a VodSyncManager and
 * an Android Context. get reads each provider and hands the values to newInstance, which calls the
 * constructor. create wraps the providers once, and that factory then serves every request.
 */
package com.crystal.player.ui.vod;

import android.content.Context;

import com.crystal.player.data.IptvRepository;
import com.crystal.player.data.sync.VodSyncManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VodViewModel_Factory implements Factory<VodViewModel> {
  private final Provider<IptvRepository> repositoryProvider;

  private final Provider<VodSyncManager> vodSyncManagerProvider;

  private final Provider<Context> contextProvider;

  private VodViewModel_Factory(Provider<IptvRepository> repositoryProvider,
      Provider<VodSyncManager> vodSyncManagerProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.vodSyncManagerProvider = vodSyncManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public VodViewModel get() {
    // Arguments are read left to right, so the repository provider runs first, then the sync
    // manager, then the context.
    return newInstance(repositoryProvider.get(), vodSyncManagerProvider.get(), contextProvider.get());
  }

  public static VodViewModel_Factory create(Provider<IptvRepository> repositoryProvider,
      Provider<VodSyncManager> vodSyncManagerProvider, Provider<Context> contextProvider) {
    return new VodViewModel_Factory(repositoryProvider, vodSyncManagerProvider, contextProvider);
  }

  public static VodViewModel newInstance(IptvRepository repository, VodSyncManager vodSyncManager,
      Context context) {
    return new VodViewModel(repository, vodSyncManager, context);
  }
}
