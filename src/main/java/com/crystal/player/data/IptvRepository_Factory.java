package com.crystal.player.data;

import com.crystal.player.api.AuthManager;
import com.crystal.player.api.XtreamApi;
import com.crystal.player.data.local.CacheDao;
import com.crystal.player.data.local.EpgDao;
import com.squareup.moshi.Moshi;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.annotation.processing.Generated;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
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
public final class IptvRepository_Factory implements Factory<IptvRepository> {
  private final Provider<XtreamApi> apiProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<EpgDao> epgDaoProvider;

  private final Provider<CacheDao> cacheDaoProvider;

  private final Provider<Moshi> moshiProvider;

  private IptvRepository_Factory(Provider<XtreamApi> apiProvider,
      Provider<AuthManager> authManagerProvider, Provider<EpgDao> epgDaoProvider,
      Provider<CacheDao> cacheDaoProvider, Provider<Moshi> moshiProvider) {
    this.apiProvider = apiProvider;
    this.authManagerProvider = authManagerProvider;
    this.epgDaoProvider = epgDaoProvider;
    this.cacheDaoProvider = cacheDaoProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public IptvRepository get() {
    return newInstance(apiProvider.get(), authManagerProvider.get(), epgDaoProvider.get(), cacheDaoProvider.get(), moshiProvider.get());
  }

  public static IptvRepository_Factory create(Provider<XtreamApi> apiProvider,
      Provider<AuthManager> authManagerProvider, Provider<EpgDao> epgDaoProvider,
      Provider<CacheDao> cacheDaoProvider, Provider<Moshi> moshiProvider) {
    return new IptvRepository_Factory(apiProvider, authManagerProvider, epgDaoProvider, cacheDaoProvider, moshiProvider);
  }

  public static IptvRepository newInstance(XtreamApi api, AuthManager authManager, EpgDao epgDao,
      CacheDao cacheDao, Moshi moshi) {
    return new IptvRepository(api, authManager, epgDao, cacheDao, moshi);
  }
}
