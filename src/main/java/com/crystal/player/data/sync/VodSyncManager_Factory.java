package com.crystal.player.data.sync;

import android.content.Context;
import com.crystal.player.data.IptvRepository;
import com.crystal.player.data.local.CacheDao;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.annotation.processing.Generated;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class VodSyncManager_Factory implements Factory<VodSyncManager> {
  private final Provider<Context> contextProvider;

  private final Provider<IptvRepository> iptvRepositoryProvider;

  private final Provider<CacheDao> cacheDaoProvider;

  private VodSyncManager_Factory(Provider<Context> contextProvider,
      Provider<IptvRepository> iptvRepositoryProvider, Provider<CacheDao> cacheDaoProvider) {
    this.contextProvider = contextProvider;
    this.iptvRepositoryProvider = iptvRepositoryProvider;
    this.cacheDaoProvider = cacheDaoProvider;
  }

  @Override
  public VodSyncManager get() {
    return newInstance(contextProvider.get(), iptvRepositoryProvider.get(), cacheDaoProvider.get());
  }

  public static VodSyncManager_Factory create(Provider<Context> contextProvider,
      Provider<IptvRepository> iptvRepositoryProvider, Provider<CacheDao> cacheDaoProvider) {
    return new VodSyncManager_Factory(contextProvider, iptvRepositoryProvider, cacheDaoProvider);
  }

  public static VodSyncManager newInstance(Context context, IptvRepository iptvRepository,
      CacheDao cacheDao) {
    return new VodSyncManager(context, iptvRepository, cacheDao);
  }
}
