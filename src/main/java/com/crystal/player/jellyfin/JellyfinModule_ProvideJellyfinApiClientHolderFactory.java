package com.crystal.player.jellyfin;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.annotation.processing.Generated;
import org.jellyfin.sdk.Jellyfin;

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
public final class JellyfinModule_ProvideJellyfinApiClientHolderFactory implements Factory<JellyfinApiClientHolder> {
  private final Provider<Jellyfin> jellyfinProvider;

  private final Provider<JellyfinSettingsStore> settingsStoreProvider;

  private JellyfinModule_ProvideJellyfinApiClientHolderFactory(Provider<Jellyfin> jellyfinProvider,
      Provider<JellyfinSettingsStore> settingsStoreProvider) {
    this.jellyfinProvider = jellyfinProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public JellyfinApiClientHolder get() {
    return provideJellyfinApiClientHolder(jellyfinProvider.get(), settingsStoreProvider.get());
  }

  public static JellyfinModule_ProvideJellyfinApiClientHolderFactory create(
      Provider<Jellyfin> jellyfinProvider, Provider<JellyfinSettingsStore> settingsStoreProvider) {
    return new JellyfinModule_ProvideJellyfinApiClientHolderFactory(jellyfinProvider, settingsStoreProvider);
  }

  public static JellyfinApiClientHolder provideJellyfinApiClientHolder(Jellyfin jellyfin,
      JellyfinSettingsStore settingsStore) {
    return Preconditions.checkNotNullFromProvides(JellyfinModule.INSTANCE.provideJellyfinApiClientHolder(jellyfin, settingsStore));
  }
}
