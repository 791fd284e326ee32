package com.crystal.player.jellyfin;

import android.content.Context;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.annotation.processing.Generated;
import org.jellyfin.sdk.Jellyfin;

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
public final class JellyfinModule_ProvideJellyfinFactory implements Factory<Jellyfin> {
  private final Provider<Context> contextProvider;

  private JellyfinModule_ProvideJellyfinFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Jellyfin get() {
    return provideJellyfin(contextProvider.get());
  }

  public static JellyfinModule_ProvideJellyfinFactory create(Provider<Context> contextProvider) {
    return new JellyfinModule_ProvideJellyfinFactory(contextProvider);
  }

  public static Jellyfin provideJellyfin(Context context) {
    return Preconditions.checkNotNullFromProvides(JellyfinModule.INSTANCE.provideJellyfin(context));
  }
}
