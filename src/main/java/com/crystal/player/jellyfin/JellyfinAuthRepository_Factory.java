package com.crystal.player.jellyfin;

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
public final class JellyfinAuthRepository_Factory implements Factory<JellyfinAuthRepository> {
  private final Provider<JellyfinSettingsStore> settingsStoreProvider;

  private final Provider<JellyfinApiClientHolder> apiClientHolderProvider;

  private JellyfinAuthRepository_Factory(Provider<JellyfinSettingsStore> settingsStoreProvider,
      Provider<JellyfinApiClientHolder> apiClientHolderProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
    this.apiClientHolderProvider = apiClientHolderProvider;
  }

  @Override
  public JellyfinAuthRepository get() {
    return newInstance(settingsStoreProvider.get(), apiClientHolderProvider.get());
  }

  public static JellyfinAuthRepository_Factory create(
      Provider<JellyfinSettingsStore> settingsStoreProvider,
      Provider<JellyfinApiClientHolder> apiClientHolderProvider) {
    return new JellyfinAuthRepository_Factory(settingsStoreProvider, apiClientHolderProvider);
  }

  public static JellyfinAuthRepository newInstance(JellyfinSettingsStore settingsStore,
      JellyfinApiClientHolder apiClientHolder) {
    return new JellyfinAuthRepository(settingsStore, apiClientHolder);
  }
}
