/*
 * Wires the app's shared objects together and hands them to activities, fragments and the
 * messaging service. The Builder collects three modules, and initialize turns each module method
 * into a provider wrapped in DoubleCheck, so each object is built on its first get() and then
 * reused for the life of this component. Providers feed one another in chains: each API service
 * comes from a Retrofit, which comes from an HTTP client, and both clients share one disk cache
 * while both Retrofits share one Gson. The inject methods call get() on these providers and set
 * fields on the given instance, so an object not yet built is created by the first inject that
 * needs it.
 */
package com.cytetor.coworks.data.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cytetor.coworks.data.models.api.kisi.KisiJsonHelper;
import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.data.network.CoworksServiceInterceptor;
import com.cytetor.coworks.data.network.KisiApiService;
import com.cytetor.coworks.data.network.KisiServiceInterceptor;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;
import com.cytetor.coworks.ui.activities.BaseActivity;
import com.cytetor.coworks.ui.activities.BaseActivity_MembersInjector;
import com.cytetor.coworks.ui.activities.KisiActivity;
import com.cytetor.coworks.ui.activities.SwitcherActivity;
import com.cytetor.coworks.ui.fragments.BaseFragment;
import com.cytetor.coworks.ui.fragments.BaseFragment_MembersInjector;
import com.cytetor.coworks.ui.fragments.bookings.BookingRVHolder;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.KisiPreferences;
import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.cytetor.coworks.util.services.MyFirebaseMessageService;
import com.cytetor.coworks.util.services.MyFirebaseMessageService_MembersInjector;
import com.squareup.picasso.Picasso;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Every provider field is assigned exactly once, in initialize, and never reassigned, so all
   * injections read the same cached instances.
   */
  private Provider<File> provideNetworkCacheDirectoryProvider;

  private Provider<Cache> provideNetworkCacheProvider;

  private Provider<AuthorizationPipeline> provideAuthorizationPipelineProvider;

  private Provider<ContextPipeline> provideContextPipelineProvider;

  private Provider<CoworksServiceInterceptor> provideCoworksServiceInterceptorProvider;

  /**
   * Coworks client, carrying the Coworks interceptor; kept apart from the Kisi client below, which
   * has the same type but a different interceptor.
   */
  private Provider<OkHttpClient> provideCoworksHttpClientProvider;

  private Provider<RxJavaCallAdapterFactory> providesRxJavaCallAdapterFactoryProvider;

  private Provider<Gson> gsonProvider;

  /**
   * Retrofit bound to the Coworks base URL and the Coworks client; providesKisiRetrofitProvider is
   * the Kisi counterpart.
   */
  private Provider<Retrofit> providesCoworksRetrofitProvider;

  private Provider<CoworksApiService> provideCoworksApiProvider;

  private Provider<KisiApiService> provideKisiApiProvider;

  private Provider<KisiJsonHelper> provideKisiJsonHelperProvider;

  private Provider<CoworksPreferences> provideCoworksPreferencesProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<KisiPreferences> provideKisiPreferencesProvider;

  private Provider<Application> providesApplicationProvider;

  private Provider<CrashAnalyticsUtil> provideCrashInstanceProvider;

  private Provider<Context> providesContextProvider;

  private Provider<Picasso> providePicassoProvider;

  private Provider<KisiServiceInterceptor> provideKisiServiceInterceptorProvider;

  private Provider<OkHttpClient> providesKisiHttpClientProvider;

  private Provider<Retrofit> providesKisiRetrofitProvider;

  /**
   * Only Builder.build calls this, after it has made sure every module is non-null.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create call receives the value its dependency fields hold at that
   * moment, so a provider must be assigned before any later line passes it. Moving the Context
   * assignment below the cache-directory one, for example, would pass null into the directory
   * factory.
   */
  private void initialize(final Builder builder) {
    // Gson needs nothing but the module, and both Retrofit instances share this single copy.
    this.gsonProvider =
        DoubleCheck.provider(NetworkModule_GsonFactory.create(builder.networkModule));
    this.providesApplicationProvider =
        DoubleCheck.provider(ApplicationModule_ProvidesApplicationFactory.create(builder.applicationModule));
    // Context is derived from the Application provider, so that provider has to be assigned first.
    this.providesContextProvider =
        DoubleCheck.provider(ApplicationModule_ProvidesContextFactory.create(builder.applicationModule, providesApplicationProvider));
    // Directory, then Cache: the single Cache built here is handed to both the Coworks and the
    // Kisi HTTP clients.
    this.provideNetworkCacheDirectoryProvider =
        DoubleCheck.provider(NetworkModule_ProvideNetworkCacheDirectoryFactory.create(builder.networkModule, providesContextProvider));
    this.provideNetworkCacheProvider =
        DoubleCheck.provider(NetworkModule_ProvideNetworkCacheFactory.create(builder.networkModule, provideNetworkCacheDirectoryProvider));
    // The two pipeline singletons go to the Coworks interceptor and are also injected straight
    // into activities and fragments, so all of them see the same pipeline objects.
    this.provideAuthorizationPipelineProvider =
        DoubleCheck.provider(PipelineModule_ProvideAuthorizationPipelineFactory.create(builder.pipelineModule));
    this.provideContextPipelineProvider =
        DoubleCheck.provider(PipelineModule_ProvideContextPipelineFactory.create(builder.pipelineModule));
    this.provideCoworksServiceInterceptorProvider =
        DoubleCheck.provider(NetworkModule_ProvideCoworksServiceInterceptorFactory.create(builder.networkModule, provideAuthorizationPipelineProvider, provideContextPipelineProvider));
    this.provideCoworksHttpClientProvider =
        DoubleCheck.provider(NetworkModule_ProvideCoworksHttpClientFactory.create(builder.networkModule, provideNetworkCacheProvider, provideCoworksServiceInterceptorProvider));
    // One call adapter factory, shared by both Retrofit instances.
    this.providesRxJavaCallAdapterFactoryProvider =
        DoubleCheck.provider(NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory.create(builder.networkModule));
    this.providesCoworksRetrofitProvider =
        DoubleCheck.provider(NetworkModule_ProvidesCoworksRetrofitFactory.create(builder.networkModule, gsonProvider, provideCoworksHttpClientProvider, providesRxJavaCallAdapterFactoryProvider));
    this.provideCoworksApiProvider =
        DoubleCheck.provider(NetworkModule_ProvideCoworksApiFactory.create(builder.networkModule, providesCoworksRetrofitProvider));
    this.provideKisiJsonHelperProvider =
        DoubleCheck.provider(NetworkModule_ProvideKisiJsonHelperFactory.create(builder.networkModule));
    this.provideCoworksPreferencesProvider =
        DoubleCheck.provider(NetworkModule_ProvideCoworksPreferencesFactory.create(builder.networkModule, providesContextProvider));
    // SharedPreferences is built from the Application provider, while the two preference wrappers
    // below take the Context provider.
    this.provideSharedPreferencesProvider =
        DoubleCheck.provider(NetworkModule_ProvideSharedPreferencesFactory.create(builder.networkModule, providesApplicationProvider));
    this.provideKisiPreferencesProvider =
        DoubleCheck.provider(NetworkModule_ProvideKisiPreferencesFactory.create(builder.networkModule, providesContextProvider));
    this.provideCrashInstanceProvider =
        DoubleCheck.provider(NetworkModule_ProvideCrashInstanceFactory.create(builder.networkModule));
    // Picasso reuses the Coworks HTTP client, so image downloads go through the Coworks
    // interceptor, timeouts and cache.
    this.providePicassoProvider =
        DoubleCheck.provider(NetworkModule_ProvidePicassoFactory.create(builder.networkModule, providesApplicationProvider, provideCoworksHttpClientProvider));
    // The Kisi interceptor takes no dependencies, unlike the Coworks one, which takes both
    // pipelines.
    this.provideKisiServiceInterceptorProvider =
        DoubleCheck.provider(NetworkModule_ProvideKisiServiceInterceptorFactory.create(builder.networkModule));
    this.providesKisiHttpClientProvider =
        DoubleCheck.provider(NetworkModule_ProvidesKisiHttpClientFactory.create(builder.networkModule, provideNetworkCacheProvider, provideKisiServiceInterceptorProvider));
    this.providesKisiRetrofitProvider =
        DoubleCheck.provider(NetworkModule_ProvidesKisiRetrofitFactory.create(builder.networkModule, gsonProvider, providesKisiHttpClientProvider, providesRxJavaCallAdapterFactoryProvider));
    this.provideKisiApiProvider =
        DoubleCheck.provider(NetworkModule_ProvideKisiApiFactory.create(builder.networkModule, providesKisiRetrofitProvider));
  }

  /**
   * Each public inject overload hands off to a private method that sets the fields and returns the
   * same instance.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(SwitcherActivity switcherActivity) {
    injectSwitcherActivity(switcherActivity);
  }

  @Override
  public void inject(KisiActivity kisiActivity) {
    injectKisiActivity(kisiActivity);
  }

  @Override
  public void inject(BaseFragment baseFragment) {
    injectBaseFragment(baseFragment);
  }

  @Override
  public void inject(BookingRVHolder holder) {
  }

  @Override
  public void inject(MyFirebaseMessageService myFirebaseMessageService) {
    injectMyFirebaseMessageService(myFirebaseMessageService);
  }

  /**
   * Sets thirteen fields, each from a provider's get(). The first get() on a provider builds its
   * whole chain: provideKisiApiProvider.get() builds Gson, the cache directory, the Cache, the
   * Kisi interceptor, the Kisi client and the Kisi Retrofit if none exist yet. Later calls return
   * the stored instances.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectRealApiService(instance, provideCoworksApiProvider.get());
    BaseActivity_MembersInjector.injectCoworksPreferences(instance, provideCoworksPreferencesProvider.get());
    BaseActivity_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
    BaseActivity_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseActivity_MembersInjector.injectServiceInterceptor(instance, provideCoworksServiceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectCrashAnalyticsUtil(instance, provideCrashInstanceProvider.get());
    BaseActivity_MembersInjector.injectPicasso(instance, providePicassoProvider.get());
    BaseActivity_MembersInjector.injectUserPipeline(instance, provideAuthorizationPipelineProvider.get());
    BaseActivity_MembersInjector.injectContextPipeline(instance, provideContextPipelineProvider.get());
    BaseActivity_MembersInjector.injectKisiApiService(instance, provideKisiApiProvider.get());
    BaseActivity_MembersInjector.injectKisiJsonHelper(instance, provideKisiJsonHelperProvider.get());
    BaseActivity_MembersInjector.injectKisiServiceInterceptor(instance, provideKisiServiceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectKisiPreferences(instance, provideKisiPreferencesProvider.get());
    return instance;
  }

  /**
   * Goes through BaseActivity's injector with the same thirteen calls as injectBaseActivity, so a
   * SwitcherActivity gets the very same instances; the three activity lists are kept identical.
   */
  private SwitcherActivity injectSwitcherActivity(SwitcherActivity instance) {
    BaseActivity_MembersInjector.injectRealApiService(instance, provideCoworksApiProvider.get());
    BaseActivity_MembersInjector.injectCoworksPreferences(instance, provideCoworksPreferencesProvider.get());
    BaseActivity_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
    BaseActivity_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseActivity_MembersInjector.injectServiceInterceptor(instance, provideCoworksServiceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectCrashAnalyticsUtil(instance, provideCrashInstanceProvider.get());
    BaseActivity_MembersInjector.injectPicasso(instance, providePicassoProvider.get());
    BaseActivity_MembersInjector.injectUserPipeline(instance, provideAuthorizationPipelineProvider.get());
    BaseActivity_MembersInjector.injectContextPipeline(instance, provideContextPipelineProvider.get());
    BaseActivity_MembersInjector.injectKisiApiService(instance, provideKisiApiProvider.get());
    BaseActivity_MembersInjector.injectKisiJsonHelper(instance, provideKisiJsonHelperProvider.get());
    BaseActivity_MembersInjector.injectKisiServiceInterceptor(instance, provideKisiServiceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectKisiPreferences(instance, provideKisiPreferencesProvider.get());
    return instance;
  }

  /**
   * Same thirteen fields as the other two activity methods.
   */
  private KisiActivity injectKisiActivity(KisiActivity instance) {
    BaseActivity_MembersInjector.injectRealApiService(instance, provideCoworksApiProvider.get());
    BaseActivity_MembersInjector.injectCoworksPreferences(instance, provideCoworksPreferencesProvider.get());
    BaseActivity_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
    BaseActivity_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseActivity_MembersInjector.injectServiceInterceptor(instance, provideCoworksServiceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectCrashAnalyticsUtil(instance, provideCrashInstanceProvider.get());
    BaseActivity_MembersInjector.injectPicasso(instance, providePicassoProvider.get());
    BaseActivity_MembersInjector.injectUserPipeline(instance, provideAuthorizationPipelineProvider.get());
    BaseActivity_MembersInjector.injectContextPipeline(instance, provideContextPipelineProvider.get());
    BaseActivity_MembersInjector.injectKisiApiService(instance, provideKisiApiProvider.get());
    BaseActivity_MembersInjector.injectKisiJsonHelper(instance, provideKisiJsonHelperProvider.get());
    BaseActivity_MembersInjector.injectKisiServiceInterceptor(instance, provideKisiServiceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectKisiPreferences(instance, provideKisiPreferencesProvider.get());
    return instance;
  }

  /**
   * Fragments get eight fields, the Coworks and shared ones only; nothing Kisi-specific is set on
   * them.
   */
  private BaseFragment injectBaseFragment(BaseFragment instance) {
    BaseFragment_MembersInjector.injectRealApiService(instance, provideCoworksApiProvider.get());
    BaseFragment_MembersInjector.injectSharedPreferences(instance, provideSharedPreferencesProvider.get());
    BaseFragment_MembersInjector.injectCoworksPreferences(instance, provideCoworksPreferencesProvider.get());
    BaseFragment_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseFragment_MembersInjector.injectAnalyticsUtil(instance, provideCrashInstanceProvider.get());
    BaseFragment_MembersInjector.injectPicasso(instance, providePicassoProvider.get());
    BaseFragment_MembersInjector.injectUserPipeline(instance, provideAuthorizationPipelineProvider.get());
    BaseFragment_MembersInjector.injectContextPipeline(instance, provideContextPipelineProvider.get());
    return instance;
  }

  /**
   * The messaging service needs only the Coworks API service and Coworks preferences, so only
   * those two chains are built for it.
   */
  private MyFirebaseMessageService injectMyFirebaseMessageService(MyFirebaseMessageService instance) {
    MyFirebaseMessageService_MembersInjector.injectRealApiService(instance, provideCoworksApiProvider.get());
    MyFirebaseMessageService_MembersInjector.injectCoworksPreferences(instance, provideCoworksPreferencesProvider.get());
    return instance;
  }

  /**
   * Holds the modules until build; each setter can be called any number of times, and the last
   * value wins.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private PipelineModule pipelineModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * The network and pipeline modules fall back to new default instances, while the application
     * module has no default because it wraps the running Application.
     */
    public ApplicationComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      // With no application module, build throws IllegalStateException naming the missing module
      // instead of returning a component.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (pipelineModule == null) {
        this.pipelineModule = new PipelineModule();
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null module is
      // rejected when it is set, not at build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder pipelineModule(PipelineModule pipelineModule) {
      this.pipelineModule = Preconditions.checkNotNull(pipelineModule);
      return this;
    }
  }
}
