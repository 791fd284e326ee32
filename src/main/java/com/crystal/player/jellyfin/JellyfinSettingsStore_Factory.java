package com.crystal.player.jellyfin;

import android.content.Context;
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
public final class JellyfinSettingsStore_Factory implements Factory<JellyfinSettingsStore> {
  private final Provider<Context> contextProvider;

  private JellyfinSettingsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public JellyfinSettingsStore get() {
    return newInstance(contextProvider.get());
  }

  public static JellyfinSettingsStore_Factory create(Provider<Context> contextProvider) {
    return new JellyfinSettingsStore_Factory(contextProvider);
  }

  public static JellyfinSettingsStore newInstance(Context context) {
    return new JellyfinSettingsStore(context);
  }
}
