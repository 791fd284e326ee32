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
public final class JellyfinLibraryRepository_Factory implements Factory<JellyfinLibraryRepository> {
  private final Provider<JellyfinApiClientHolder> apiClientHolderProvider;

  private final Provider<JellyfinSettingsStore> settingsStoreProvider;

  private JellyfinLibraryRepository_Factory(
      Provider<JellyfinApiClientHolder> apiClientHolderProvider,
      Provider<JellyfinSettingsStore> settingsStoreProvider) {
    this.apiClientHolderProvider = apiClientHolderProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public JellyfinLibraryRepository get() {
    return newInstance(apiClientHolderProvider.get(), settingsStoreProvider.get());
  }

  public static JellyfinLibraryRepository_Factory create(
      Provider<JellyfinApiClientHolder> apiClientHolderProvider,
      Provider<JellyfinSettingsStore> settingsStoreProvider) {
    return new JellyfinLibraryRepository_Factory(apiClientHolderProvider, settingsStoreProvider);
  }

  public static JellyfinLibraryRepository newInstance(JellyfinApiClientHolder apiClientHolder,
      JellyfinSettingsStore settingsStore) {
    return new JellyfinLibraryRepository(apiClientHolder, settingsStore);
  }
}
