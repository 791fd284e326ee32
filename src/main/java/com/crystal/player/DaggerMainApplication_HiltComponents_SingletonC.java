package com.crystal.player;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import com.crystal.player.api.AuthManager;
import com.crystal.player.api.AuthManager_Factory;
import com.crystal.player.api.MetadataNetworkRouter;
import com.crystal.player.api.MetadataNetworkRouter_Factory;
import com.crystal.player.api.XtreamApi;
import com.crystal.player.api.XtreamApi_Factory;
import com.crystal.player.data.IptvRepository;
import com.crystal.player.data.IptvRepository_Factory;
import com.crystal.player.data.UpdateManager;
import com.crystal.player.data.UpdateManager_Factory;
import com.crystal.player.data.local.AppDatabase;
import com.crystal.player.data.local.CacheDao;
import com.crystal.player.data.local.EpgDao;
import com.crystal.player.data.remote.UpdateApiService;
import com.crystal.player.data.sync.VodSyncManager;
import com.crystal.player.data.sync.VodSyncManager_Factory;
import com.crystal.player.di.DatabaseModule_ProvideCacheDaoFactory;
import com.crystal.player.di.DatabaseModule_ProvideDatabaseFactory;
import com.crystal.player.di.DatabaseModule_ProvideEpgDaoFactory;
import com.crystal.player.di.NetworkModule_ProvideHttpLoggingInterceptorFactory;
import com.crystal.player.di.NetworkModule_ProvideMoshiFactory;
import com.crystal.player.di.NetworkModule_ProvideOkHttpClientFactory;
import com.crystal.player.di.NetworkModule_ProvideUpdateApiServiceFactory;
import com.crystal.player.di.NetworkModule_ProvideUpdateOkHttpClientFactory;
import com.crystal.player.jellyfin.JellyfinApiClientHolder;
import com.crystal.player.jellyfin.JellyfinAuthRepository;
import com.crystal.player.jellyfin.JellyfinAuthRepository_Factory;
import com.crystal.player.jellyfin.JellyfinLibraryRepository;
import com.crystal.player.jellyfin.JellyfinLibraryRepository_Factory;
import com.crystal.player.jellyfin.JellyfinModule_ProvideJellyfinApiClientHolderFactory;
import com.crystal.player.jellyfin.JellyfinModule_ProvideJellyfinFactory;
import com.crystal.player.jellyfin.JellyfinPlaybackRepository;
import com.crystal.player.jellyfin.JellyfinPlaybackRepository_Factory;
import com.crystal.player.jellyfin.JellyfinSettingsStore;
import com.crystal.player.jellyfin.JellyfinSettingsStore_Factory;
import com.crystal.player.ui.jellyfin.JellyfinViewModel;
import com.crystal.player.ui.jellyfin.JellyfinViewModel_Factory;
import com.crystal.player.ui.jellyfin.JellyfinViewModel_HiltModules;
import com.crystal.player.ui.jellyfin.JellyfinViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.crystal.player.ui.jellyfin.JellyfinViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.crystal.player.ui.login.LoginViewModel;
import com.crystal.player.ui.login.LoginViewModel_Factory;
import com.crystal.player.ui.login.LoginViewModel_HiltModules;
import com.crystal.player.ui.login.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.crystal.player.ui.login.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.crystal.player.ui.player.PlayerViewModel;
import com.crystal.player.ui.player.PlayerViewModel_Factory;
import com.crystal.player.ui.player.PlayerViewModel_HiltModules;
import com.crystal.player.ui.player.PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.crystal.player.ui.player.PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.crystal.player.ui.settings.SettingsViewModel;
import com.crystal.player.ui.settings.SettingsViewModel_Factory;
import com.crystal.player.ui.settings.SettingsViewModel_HiltModules;
import com.crystal.player.ui.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.crystal.player.ui.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.crystal.player.ui.tv.TvViewModel;
import com.crystal.player.ui.tv.TvViewModel_Factory;
import com.crystal.player.ui.tv.TvViewModel_HiltModules;
import com.crystal.player.ui.tv.TvViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.crystal.player.ui.tv.TvViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.crystal.player.ui.vod.VodViewModel;
import com.crystal.player.ui.vod.VodViewModel_Factory;
import com.crystal.player.ui.vod.VodViewModel_HiltModules;
import com.crystal.player.ui.vod.VodViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.crystal.player.ui.vod.VodViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.crystal.player.util.ReminderManager;
import com.crystal.player.util.ReminderManager_Factory;
import com.crystal.player.util.ReminderReceiver;
import com.crystal.player.util.ReminderReceiver_MembersInjector;
import com.crystal.player.vpn.VpnManager;
import com.crystal.player.vpn.VpnManager_Factory;
import com.squareup.moshi.Moshi;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import javax.annotation.processing.Generated;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import org.jellyfin.sdk.Jellyfin;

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
public final class DaggerMainApplication_HiltComponents_SingletonC {
  private DaggerMainApplication_HiltComponents_SingletonC() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public MainApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  private static final class ActivityRetainedCBuilder implements MainApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  private static final class ActivityCBuilder implements MainApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  private static final class FragmentCBuilder implements MainApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  private static final class ViewWithFragmentCBuilder implements MainApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  private static final class ViewCBuilder implements MainApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  private static final class ViewModelCBuilder implements MainApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  private static final class ServiceCBuilder implements MainApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  private static final class ViewWithFragmentCImpl extends MainApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  private static final class FragmentCImpl extends MainApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  private static final class ViewCImpl extends MainApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  private static final class ActivityCImpl extends MainApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity arg0) {
      injectMainActivity2(arg0);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(6).put(JellyfinViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, JellyfinViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlayerViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(TvViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TvViewModel_HiltModules.KeyModule.provide()).put(VodViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VodViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectAuthManager(instance, singletonCImpl.authManagerProvider.get());
      MainActivity_MembersInjector.injectVpnManager(instance, singletonCImpl.vpnManagerProvider.get());
      return instance;
    }
  }

  private static final class ViewModelCImpl extends MainApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    Provider<JellyfinViewModel> jellyfinViewModelProvider;

    Provider<LoginViewModel> loginViewModelProvider;

    Provider<PlayerViewModel> playerViewModelProvider;

    Provider<SettingsViewModel> settingsViewModelProvider;

    Provider<TvViewModel> tvViewModelProvider;

    Provider<VodViewModel> vodViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.jellyfinViewModelProvider = JellyfinViewModel_Factory.create(singletonCImpl.jellyfinLibraryRepositoryProvider, singletonCImpl.jellyfinPlaybackRepositoryProvider, singletonCImpl.iptvRepositoryProvider);
      this.loginViewModelProvider = LoginViewModel_Factory.create(singletonCImpl.iptvRepositoryProvider);
      this.playerViewModelProvider = PlayerViewModel_Factory.create(singletonCImpl.iptvRepositoryProvider, singletonCImpl.authManagerProvider, singletonCImpl.jellyfinPlaybackRepositoryProvider, singletonCImpl.provideContextProvider);
      this.settingsViewModelProvider = SettingsViewModel_Factory.create(singletonCImpl.authManagerProvider, singletonCImpl.updateManagerProvider, singletonCImpl.jellyfinAuthRepositoryProvider, singletonCImpl.jellyfinSettingsStoreProvider, singletonCImpl.vpnManagerProvider, singletonCImpl.provideContextProvider);
      this.tvViewModelProvider = TvViewModel_Factory.create(singletonCImpl.iptvRepositoryProvider, singletonCImpl.reminderManagerProvider);
      this.vodViewModelProvider = VodViewModel_Factory.create(singletonCImpl.iptvRepositoryProvider, singletonCImpl.vodSyncManagerProvider, singletonCImpl.provideContextProvider);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(6).put(JellyfinViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (jellyfinViewModelProvider))).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (loginViewModelProvider))).put(PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (playerViewModelProvider))).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (settingsViewModelProvider))).put(TvViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (tvViewModelProvider))).put(VodViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) (vodViewModelProvider))).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }
  }

  private static final class ActivityRetainedCImpl extends MainApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }
  }

  private static final class ServiceCImpl extends MainApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  private static final class SingletonCImpl extends MainApplication_HiltComponents.SingletonC {
    private final SingletonCImpl singletonCImpl = this;

    Provider<Context> provideContextProvider;

    Provider<AuthManager> authManagerProvider;

    Provider<MetadataNetworkRouter> metadataNetworkRouterProvider;

    Provider<HttpLoggingInterceptor> provideHttpLoggingInterceptorProvider;

    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<XtreamApi> xtreamApiProvider;

    Provider<AppDatabase> provideDatabaseProvider;

    Provider<EpgDao> provideEpgDaoProvider;

    Provider<CacheDao> provideCacheDaoProvider;

    Provider<Moshi> provideMoshiProvider;

    Provider<IptvRepository> iptvRepositoryProvider;

    Provider<VodSyncManager> vodSyncManagerProvider;

    Provider<Jellyfin> provideJellyfinProvider;

    Provider<JellyfinSettingsStore> jellyfinSettingsStoreProvider;

    Provider<JellyfinApiClientHolder> provideJellyfinApiClientHolderProvider;

    Provider<JellyfinPlaybackRepository> jellyfinPlaybackRepositoryProvider;

    Provider<ReminderManager> reminderManagerProvider;

    Provider<VpnManager> vpnManagerProvider;

    Provider<JellyfinLibraryRepository> jellyfinLibraryRepositoryProvider;

    Provider<OkHttpClient> provideUpdateOkHttpClientProvider;

    Provider<UpdateApiService> provideUpdateApiServiceProvider;

    Provider<UpdateManager> updateManagerProvider;

    Provider<JellyfinAuthRepository> jellyfinAuthRepositoryProvider;

    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {

      initialize(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideContextProvider = ApplicationContextModule_ProvideContextFactory.create(applicationContextModuleParam);
      this.authManagerProvider = DoubleCheck.provider(AuthManager_Factory.create(provideContextProvider));
      this.metadataNetworkRouterProvider = DoubleCheck.provider(MetadataNetworkRouter_Factory.create(provideContextProvider));
      this.provideHttpLoggingInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideHttpLoggingInterceptorFactory.create());
      this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(provideHttpLoggingInterceptorProvider));
      this.xtreamApiProvider = DoubleCheck.provider(XtreamApi_Factory.create(provideOkHttpClientProvider, authManagerProvider, metadataNetworkRouterProvider, provideContextProvider));
      this.provideDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvideDatabaseFactory.create(provideContextProvider));
      this.provideEpgDaoProvider = DatabaseModule_ProvideEpgDaoFactory.create(provideDatabaseProvider);
      this.provideCacheDaoProvider = DatabaseModule_ProvideCacheDaoFactory.create(provideDatabaseProvider);
      this.provideMoshiProvider = DoubleCheck.provider(NetworkModule_ProvideMoshiFactory.create());
      this.iptvRepositoryProvider = DoubleCheck.provider(IptvRepository_Factory.create(xtreamApiProvider, authManagerProvider, provideEpgDaoProvider, provideCacheDaoProvider, provideMoshiProvider));
      this.vodSyncManagerProvider = DoubleCheck.provider(VodSyncManager_Factory.create(provideContextProvider, iptvRepositoryProvider, provideCacheDaoProvider));
      this.provideJellyfinProvider = DoubleCheck.provider(JellyfinModule_ProvideJellyfinFactory.create(provideContextProvider));
      this.jellyfinSettingsStoreProvider = DoubleCheck.provider(JellyfinSettingsStore_Factory.create(provideContextProvider));
      this.provideJellyfinApiClientHolderProvider = DoubleCheck.provider(JellyfinModule_ProvideJellyfinApiClientHolderFactory.create(provideJellyfinProvider, jellyfinSettingsStoreProvider));
      this.jellyfinPlaybackRepositoryProvider = DoubleCheck.provider(JellyfinPlaybackRepository_Factory.create(provideJellyfinApiClientHolderProvider, jellyfinSettingsStoreProvider));
      this.reminderManagerProvider = DoubleCheck.provider(ReminderManager_Factory.create(provideContextProvider));
      this.vpnManagerProvider = DoubleCheck.provider(VpnManager_Factory.create(provideContextProvider));
      this.jellyfinLibraryRepositoryProvider = DoubleCheck.provider(JellyfinLibraryRepository_Factory.create(provideJellyfinApiClientHolderProvider, jellyfinSettingsStoreProvider));
      this.provideUpdateOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideUpdateOkHttpClientFactory.create());
      this.provideUpdateApiServiceProvider = DoubleCheck.provider(NetworkModule_ProvideUpdateApiServiceFactory.create(provideUpdateOkHttpClientProvider, provideMoshiProvider));
      this.updateManagerProvider = DoubleCheck.provider(UpdateManager_Factory.create(provideContextProvider, provideUpdateApiServiceProvider, provideUpdateOkHttpClientProvider));
      this.jellyfinAuthRepositoryProvider = DoubleCheck.provider(JellyfinAuthRepository_Factory.create(jellyfinSettingsStoreProvider, provideJellyfinApiClientHolderProvider));
    }

    @Override
    public void injectMainApplication(MainApplication arg0) {
      injectMainApplication2(arg0);
    }

    @Override
    public VodSyncManager vodSyncManager() {
      return vodSyncManagerProvider.get();
    }

    @Override
    public AuthManager authManager() {
      return authManagerProvider.get();
    }

    @Override
    public IptvRepository repository() {
      return iptvRepositoryProvider.get();
    }

    @Override
    public CacheDao cacheDao() {
      return DatabaseModule_ProvideCacheDaoFactory.provideCacheDao(provideDatabaseProvider.get());
    }

    @Override
    public XtreamApi xtreamApi() {
      return xtreamApiProvider.get();
    }

    @Override
    public JellyfinPlaybackRepository jellyfin() {
      return jellyfinPlaybackRepositoryProvider.get();
    }

    @Override
    public void injectReminderReceiver(ReminderReceiver arg0) {
      injectReminderReceiver2(arg0);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    private MainApplication injectMainApplication2(MainApplication instance) {
      MainApplication_MembersInjector.injectAuthManager(instance, authManagerProvider.get());
      MainApplication_MembersInjector.injectMetadataRouter(instance, metadataNetworkRouterProvider.get());
      return instance;
    }

    private ReminderReceiver injectReminderReceiver2(ReminderReceiver instance2) {
      ReminderReceiver_MembersInjector.injectReminderManager(instance2, reminderManagerProvider.get());
      return instance2;
    }
  }
}
