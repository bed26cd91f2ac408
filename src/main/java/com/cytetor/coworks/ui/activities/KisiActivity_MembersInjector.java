/*
 * Fills the dependency fields of a KisiActivity from thirteen providers. The providers are handed
 * in once, through the constructor or the static create factory, and kept in final fields. Each
 * later call to injectMembers asks every provider for a value with get() and passes it, with the
 * activity, to the matching static setter of BaseActivity_MembersInjector. One injector can
 * therefore fill many activity instances, and no field of an activity is set until injectMembers
 * has run on it.
 */
package com.cytetor.coworks.ui.activities;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cytetor.coworks.data.models.api.kisi.KisiJsonHelper;
import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.data.network.CoworksServiceInterceptor;
import com.cytetor.coworks.data.network.KisiApiService;
import com.cytetor.coworks.data.network.KisiServiceInterceptor;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.KisiPreferences;
import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Its only state is the provider fields, so one instance can be reused for every KisiActivity it
 * fills.
 */
public final class KisiActivity_MembersInjector implements MembersInjector<KisiActivity> {
  /**
   * Each provider field is read only in injectMembers, so its value is fetched at injection time
   * rather than when the injector is built.
   */
  private final Provider<CoworksApiService> realApiServiceProvider;

  private final Provider<CoworksPreferences> coworksPreferencesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CoworksServiceInterceptor> serviceInterceptorProvider;

  private final Provider<CrashAnalyticsUtil> crashAnalyticsUtilProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<AuthorizationPipeline> userPipelineProvider;

  private final Provider<ContextPipeline> contextPipelineProvider;

  private final Provider<KisiApiService> kisiApiServiceProvider;

  private final Provider<KisiJsonHelper> kisiJsonHelperProvider;

  private final Provider<KisiServiceInterceptor> kisiServiceInterceptorProvider;

  private final Provider<KisiPreferences> kisiPreferencesProvider;

  /**
   * Stores the providers without checking them, so a null provider shows up only as a
   * NullPointerException when injectMembers calls get() on it. Every parameter has a different
   * Provider type, so passing two of them in swapped positions fails to compile instead of filling
   * the wrong field.
   */
  public KisiActivity_MembersInjector(
      Provider<CoworksApiService> realApiServiceProvider,
      Provider<CoworksPreferences> coworksPreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<CoworksServiceInterceptor> serviceInterceptorProvider,
      Provider<CrashAnalyticsUtil> crashAnalyticsUtilProvider,
      Provider<Picasso> picassoProvider,
      Provider<AuthorizationPipeline> userPipelineProvider,
      Provider<ContextPipeline> contextPipelineProvider,
      Provider<KisiApiService> kisiApiServiceProvider,
      Provider<KisiJsonHelper> kisiJsonHelperProvider,
      Provider<KisiServiceInterceptor> kisiServiceInterceptorProvider,
      Provider<KisiPreferences> kisiPreferencesProvider) {
    this.realApiServiceProvider = realApiServiceProvider;
    this.coworksPreferencesProvider = coworksPreferencesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.gsonProvider = gsonProvider;
    this.serviceInterceptorProvider = serviceInterceptorProvider;
    this.crashAnalyticsUtilProvider = crashAnalyticsUtilProvider;
    this.picassoProvider = picassoProvider;
    this.userPipelineProvider = userPipelineProvider;
    this.contextPipelineProvider = contextPipelineProvider;
    this.kisiApiServiceProvider = kisiApiServiceProvider;
    this.kisiJsonHelperProvider = kisiJsonHelperProvider;
    this.kisiServiceInterceptorProvider = kisiServiceInterceptorProvider;
    this.kisiPreferencesProvider = kisiPreferencesProvider;
  }

  /**
   * Static factory with the same parameter list as the constructor; it returns the injector typed
   * as MembersInjector<KisiActivity>, so callers see only that interface.
   */
  public static MembersInjector<KisiActivity> create(
      Provider<CoworksApiService> realApiServiceProvider,
      Provider<CoworksPreferences> coworksPreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<CoworksServiceInterceptor> serviceInterceptorProvider,
      Provider<CrashAnalyticsUtil> crashAnalyticsUtilProvider,
      Provider<Picasso> picassoProvider,
      Provider<AuthorizationPipeline> userPipelineProvider,
      Provider<ContextPipeline> contextPipelineProvider,
      Provider<KisiApiService> kisiApiServiceProvider,
      Provider<KisiJsonHelper> kisiJsonHelperProvider,
      Provider<KisiServiceInterceptor> kisiServiceInterceptorProvider,
      Provider<KisiPreferences> kisiPreferencesProvider) {
    return new KisiActivity_MembersInjector(realApiServiceProvider, coworksPreferencesProvider, sharedPreferencesProvider, gsonProvider, serviceInterceptorProvider, crashAnalyticsUtilProvider, picassoProvider, userPipelineProvider, contextPipelineProvider, kisiApiServiceProvider, kisiJsonHelperProvider, kisiServiceInterceptorProvider, kisiPreferencesProvider);
  }

  /**
   * Runs the thirteen assignments in field declaration order and calls get() on each provider once
   * per activity. If a provider or setter throws, the fields set before it stay set and the rest
   * stay untouched.
   */
  @Override
  public void injectMembers(KisiActivity instance) {
    // The setters are the static ones on BaseActivity_MembersInjector, with the KisiActivity as
    // their target. The SwitcherActivity injector makes the same calls, so both activities receive
    // the same set of values.
    BaseActivity_MembersInjector.injectRealApiService(instance, realApiServiceProvider.get());
    BaseActivity_MembersInjector.injectCoworksPreferences(instance, coworksPreferencesProvider.get());
    BaseActivity_MembersInjector.injectSharedPreferences(instance, sharedPreferencesProvider.get());
    BaseActivity_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseActivity_MembersInjector.injectServiceInterceptor(instance, serviceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectCrashAnalyticsUtil(instance, crashAnalyticsUtilProvider.get());
    BaseActivity_MembersInjector.injectPicasso(instance, picassoProvider.get());
    BaseActivity_MembersInjector.injectUserPipeline(instance, userPipelineProvider.get());
    BaseActivity_MembersInjector.injectContextPipeline(instance, contextPipelineProvider.get());
    // The last four setters take the Kisi-named providers. They run after the general services and
    // pipelines, so a failure in any of them leaves those earlier fields already filled.
    BaseActivity_MembersInjector.injectKisiApiService(instance, kisiApiServiceProvider.get());
    BaseActivity_MembersInjector.injectKisiJsonHelper(instance, kisiJsonHelperProvider.get());
    BaseActivity_MembersInjector.injectKisiServiceInterceptor(instance, kisiServiceInterceptorProvider.get());
    BaseActivity_MembersInjector.injectKisiPreferences(instance, kisiPreferencesProvider.get());
  }
}
