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
public final class JellyfinPlaybackRepository_Factory implements Factory<JellyfinPlaybackRepository> {
  private final Provider<JellyfinApiClientHolder> clientHolderProvider;

  private final Provider<JellyfinSettingsStore> settingsStoreProvider;

  private JellyfinPlaybackRepository_Factory(Provider<JellyfinApiClientHolder> clientHolderProvider,
      Provider<JellyfinSettingsStore> settingsStoreProvider) {
    this.clientHolderProvider = clientHolderProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public JellyfinPlaybackRepository get() {
    return newInstance(clientHolderProvider.get(), settingsStoreProvider.get());
  }

  public static JellyfinPlaybackRepository_Factory create(
      Provider<JellyfinApiClientHolder> clientHolderProvider,
      Provider<JellyfinSettingsStore> settingsStoreProvider) {
    return new JellyfinPlaybackRepository_Factory(clientHolderProvider, settingsStoreProvider);
  }

  public static JellyfinPlaybackRepository newInstance(JellyfinApiClientHolder clientHolder,
      JellyfinSettingsStore settingsStore) {
    return new JellyfinPlaybackRepository(clientHolder, settingsStore);
  }
}
