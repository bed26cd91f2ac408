/*
 * Fills thirteen dependency fields of a BaseActivity from providers held since construction.
 * injectMembers reads each provider once, in constructor order, and assigns the result straight to
 * the activity's field of the same name. For this to work, those fields must stay non-private and
 * visible from this package. The static inject methods each set one field from a value the caller
 * already holds, for callers that inject a single member. create only wraps the thirteen
 * providers, and none of them is queried until injectMembers runs.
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
 * Holds no state apart from the final providers, so one injector can serve many activities.
 */
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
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
   * Each parameter has a distinct provider type, so passing two of them in the wrong order fails
   * to compile instead of filling the wrong field.
   */
  public BaseActivity_MembersInjector(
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
   * Static counterpart of the constructor, with the same thirteen parameters in the same order; it
   * resolves no provider.
   */
  public static MembersInjector<BaseActivity> create(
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
    return new BaseActivity_MembersInjector(
        realApiServiceProvider, 
        coworksPreferencesProvider, 
        sharedPreferencesProvider, 
        gsonProvider, 
        serviceInterceptorProvider, 
        crashAnalyticsUtilProvider, 
        picassoProvider, 
        userPipelineProvider, 
        contextPipelineProvider, 
        kisiApiServiceProvider, 
        kisiJsonHelperProvider, 
        kisiServiceInterceptorProvider, 
        kisiPreferencesProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {  
    // Whether each get() returns a shared or a fresh object depends on how the provider is bound.
    // This method caches nothing, so injecting a second activity asks every provider again.
    instance.realApiService = realApiServiceProvider.get();
    instance.coworksPreferences = coworksPreferencesProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.gson = gsonProvider.get();
    instance.serviceInterceptor = serviceInterceptorProvider.get();
    instance.crashAnalyticsUtil = crashAnalyticsUtilProvider.get();
    instance.picasso = picassoProvider.get();
    instance.userPipeline = userPipelineProvider.get();
    instance.contextPipeline = contextPipelineProvider.get();
    instance.kisiApiService = kisiApiServiceProvider.get();
    instance.kisiJsonHelper = kisiJsonHelperProvider.get();
    instance.kisiServiceInterceptor = kisiServiceInterceptorProvider.get();
    // The assignments happen one after another with no rollback, so a provider that throws leaves
    // the earlier fields set and the later ones untouched.
    instance.kisiPreferences = kisiPreferencesProvider.get();
  }

  /**
   * Sets only realApiService from a value the caller already holds; no provider is involved.
   */
  public static void injectRealApiService(
      BaseActivity instance, CoworksApiService realApiService) {  
    instance.realApiService = realApiService;
  }

  /**
   * Like the other static inject methods, this overwrites the field even if it is already set,
   * including with null.
   */
  public static void injectCoworksPreferences(
      BaseActivity instance, CoworksPreferences coworksPreferences) {  
    instance.coworksPreferences = coworksPreferences;
  }

  /**
   * Sets sharedPreferences only; coworksPreferences has its own setter and is not touched.
   */
  public static void injectSharedPreferences(
      BaseActivity instance, SharedPreferences sharedPreferences) {  
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectGson(BaseActivity instance, Gson gson) {  
    instance.gson = gson;
  }

  /**
   * Replaces only the activity's reference to the interceptor; the interceptor's own auth and
   * context state stay as they are.
   */
  public static void injectServiceInterceptor(
      BaseActivity instance, CoworksServiceInterceptor serviceInterceptor) {  
    instance.serviceInterceptor = serviceInterceptor;
  }

  public static void injectCrashAnalyticsUtil(
      BaseActivity instance, CrashAnalyticsUtil crashAnalyticsUtil) {  
    instance.crashAnalyticsUtil = crashAnalyticsUtil;
  }

  /**
   * Stores the Picasso reference as given, and a null argument is stored as well.
   */
  public static void injectPicasso(BaseActivity instance, Picasso picasso) {  
    instance.picasso = picasso;
  }

  /**
   * The pipeline passed here is only stored; this method starts no subscription to it.
   */
  public static void injectUserPipeline(
      BaseActivity instance, AuthorizationPipeline userPipeline) {  
    instance.userPipeline = userPipeline;
  }

  public static void injectContextPipeline(
      BaseActivity instance, ContextPipeline contextPipeline) {  
    instance.contextPipeline = contextPipeline;
  }

  /**
   * Sets the activity's KisiApiService reference. Which base URL it calls is fixed where that
   * object was built, not here.
   */
  public static void injectKisiApiService(
      BaseActivity instance, KisiApiService kisiApiService) {  
    instance.kisiApiService = kisiApiService;
  }

  public static void injectKisiJsonHelper(
      BaseActivity instance, KisiJsonHelper kisiJsonHelper) {  
    instance.kisiJsonHelper = kisiJsonHelper;
  }

  public static void injectKisiServiceInterceptor(
      BaseActivity instance, KisiServiceInterceptor kisiServiceInterceptor) {  
    instance.kisiServiceInterceptor = kisiServiceInterceptor;
  }

  /**
   * Last of the single-field setters; together they cover the same thirteen fields as
   * injectMembers.
   */
  public static void injectKisiPreferences(
      BaseActivity instance, KisiPreferences kisiPreferences) {  
    instance.kisiPreferences = kisiPreferences;
  }
}
