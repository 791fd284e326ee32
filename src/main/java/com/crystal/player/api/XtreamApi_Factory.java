package com.crystal.player.api;

import android.content.Context;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import javax.annotation.processing.Generated;
import okhttp3.OkHttpClient;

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
public final class XtreamApi_Factory implements Factory<XtreamApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<MetadataNetworkRouter> metadataRouterProvider;

  private final Provider<Context> contextProvider;

  private XtreamApi_Factory(Provider<OkHttpClient> clientProvider,
      Provider<AuthManager> authProvider, Provider<MetadataNetworkRouter> metadataRouterProvider,
      Provider<Context> contextProvider) {
    this.clientProvider = clientProvider;
    this.authProvider = authProvider;
    this.metadataRouterProvider = metadataRouterProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public XtreamApi get() {
    return newInstance(clientProvider.get(), authProvider.get(), metadataRouterProvider.get(), contextProvider.get());
  }

  public static XtreamApi_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<AuthManager> authProvider, Provider<MetadataNetworkRouter> metadataRouterProvider,
      Provider<Context> contextProvider) {
    return new XtreamApi_Factory(clientProvider, authProvider, metadataRouterProvider, contextProvider);
  }

  public static XtreamApi newInstance(OkHttpClient client, AuthManager auth,
      MetadataNetworkRouter metadataRouter, Context context) {
    return new XtreamApi(client, auth, metadataRouter, context);
  }
}
