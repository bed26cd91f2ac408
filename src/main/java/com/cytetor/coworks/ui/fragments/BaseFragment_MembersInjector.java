/*
 * Members injector for BaseFragment that holds one Provider for each of the eight @Inject fields.
 * injectMembers takes a value from each provider and assigns it straight to the matching public
 * field. The static create factory builds the injector from the same providers, and the static
 * inject methods set a single field on a given instance without needing an injector. No field is
 * checked for null on the way in.
 */
package com.cytetor.coworks.ui.fragments;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BaseFragment's injected fields. Subclass injectors (BillingFragment_MembersInjector) reuse
 * the static methods for the base fields.
 */
public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  /**
   * get is called on each provider every time injectMembers runs, so whether fragments share an
   * instance depends on how each provider is scoped.
   */
  private final Provider<CoworksApiService> realApiServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<CoworksPreferences> coworksPreferencesProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CrashAnalyticsUtil> analyticsUtilProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<AuthorizationPipeline> userPipelineProvider;

  private final Provider<ContextPipeline> contextPipelineProvider;

  /**
   * The constructor only stores the providers and takes no values from them until injectMembers
   * runs.
   */
  public BaseFragment_MembersInjector(
      Provider<CoworksApiService> realApiServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CoworksPreferences> coworksPreferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<CrashAnalyticsUtil> analyticsUtilProvider,
      Provider<Picasso> picassoProvider,
      Provider<AuthorizationPipeline> userPipelineProvider,
      Provider<ContextPipeline> contextPipelineProvider) {
    this.realApiServiceProvider = realApiServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.coworksPreferencesProvider = coworksPreferencesProvider;
    this.gsonProvider = gsonProvider;
    this.analyticsUtilProvider = analyticsUtilProvider;
    this.picassoProvider = picassoProvider;
    this.userPipelineProvider = userPipelineProvider;
    this.contextPipelineProvider = contextPipelineProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order as the
   * fields.
   */
  public static MembersInjector<BaseFragment> create(
      Provider<CoworksApiService> realApiServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CoworksPreferences> coworksPreferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<CrashAnalyticsUtil> analyticsUtilProvider,
      Provider<Picasso> picassoProvider,
      Provider<AuthorizationPipeline> userPipelineProvider,
      Provider<ContextPipeline> contextPipelineProvider) {
    return new BaseFragment_MembersInjector(
        realApiServiceProvider,
        sharedPreferencesProvider,
        coworksPreferencesProvider,
        gsonProvider,
        analyticsUtilProvider,
        picassoProvider,
        userPipelineProvider,
        contextPipelineProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // Fields are set in declaration order, one provider get per field; if a provider throws, the
    // fields after it stay unset.
    injectRealApiService(instance, realApiServiceProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectCoworksPreferences(instance, coworksPreferencesProvider.get());
    injectGson(instance, gsonProvider.get());
    injectAnalyticsUtil(instance, analyticsUtilProvider.get());
    injectPicasso(instance, picassoProvider.get());
    injectUserPipeline(instance, userPipelineProvider.get());
    injectContextPipeline(instance, contextPipelineProvider.get());
  }

  /**
   * Each static setter assigns its argument as given, so a null argument leaves the field null.
   */
  public static void injectRealApiService(BaseFragment instance, CoworksApiService realApiService) {
    instance.realApiService = realApiService;
  }

  public static void injectSharedPreferences(BaseFragment instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectCoworksPreferences(BaseFragment instance, CoworksPreferences coworksPreferences) {
    instance.coworksPreferences = coworksPreferences;
  }

  public static void injectGson(BaseFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectAnalyticsUtil(BaseFragment instance, CrashAnalyticsUtil analyticsUtil) {
    instance.analyticsUtil = analyticsUtil;
  }

  public static void injectPicasso(BaseFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void injectUserPipeline(BaseFragment instance, AuthorizationPipeline userPipeline) {
    instance.userPipeline = userPipeline;
  }

  public static void injectContextPipeline(BaseFragment instance, ContextPipeline contextPipeline) {
    instance.contextPipeline = contextPipeline;
  }
}
