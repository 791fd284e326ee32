package com.crystal.player.data;

import android.content.Context;
import com.crystal.player.data.remote.UpdateApiService;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.annotation.processing.Generated;
import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "javax.inject.Named"
})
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
public final class UpdateManager_Factory implements Factory<UpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<UpdateApiService> apiProvider;

  private final Provider<OkHttpClient> clientProvider;

  private UpdateManager_Factory(Provider<Context> contextProvider,
      Provider<UpdateApiService> apiProvider, Provider<OkHttpClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public UpdateManager get() {
    return newInstance(contextProvider.get(), apiProvider.get(), clientProvider.get());
  }

  public static UpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<UpdateApiService> apiProvider, Provider<OkHttpClient> clientProvider) {
    return new UpdateManager_Factory(contextProvider, apiProvider, clientProvider);
  }

  public static UpdateManager newInstance(Context context, UpdateApiService api,
      OkHttpClient client) {
    return new UpdateManager(context, api, client);
  }
}
