/*
 * Fills a BillingFragment's injected fields from eight Providers. The constructor and create only
 * store the providers. Values are fetched when injectMembers runs: it calls get() on each
 * provider, passes the results to BaseFragment's static setters, and then sets the billing
 * fragment's own picasso field. Because each value comes from its own get() call, whether the
 * fragment receives shared or fresh instances depends entirely on how each provider is scoped.
 */
package com.cytetor.coworks.ui.fragments.account.billing;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;
import com.cytetor.coworks.ui.fragments.BaseFragment_MembersInjector;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BillingFragment_MembersInjector implements MembersInjector<BillingFragment> {
  /**
   * Providers are kept unresolved here, so creating this injector resolves nothing and each
   * injection asks the provider again.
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
   * Parameter order is positional and must match create and the order in which the caller supplies
   * the providers, since several share no type check beyond their generic argument.
   */
  public BillingFragment_MembersInjector(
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
   * Static factory with the same argument order as the constructor, returned as the
   * MembersInjector interface.
   */
  public static MembersInjector<BillingFragment> create(
      Provider<CoworksApiService> realApiServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CoworksPreferences> coworksPreferencesProvider,
      Provider<Gson> gsonProvider,
      Provider<CrashAnalyticsUtil> analyticsUtilProvider,
      Provider<Picasso> picassoProvider,
      Provider<AuthorizationPipeline> userPipelineProvider,
      Provider<ContextPipeline> contextPipelineProvider) {
    return new BillingFragment_MembersInjector(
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
  public void injectMembers(BillingFragment instance) {
    // Base-class fields are set first, one get() call each, in the declared order.
    BaseFragment_MembersInjector.injectRealApiService(instance, realApiServiceProvider.get());
    BaseFragment_MembersInjector.injectSharedPreferences(instance, sharedPreferencesProvider.get());
    BaseFragment_MembersInjector.injectCoworksPreferences(instance, coworksPreferencesProvider.get());
    BaseFragment_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseFragment_MembersInjector.injectAnalyticsUtil(instance, analyticsUtilProvider.get());
    BaseFragment_MembersInjector.injectPicasso(instance, picassoProvider.get());
    BaseFragment_MembersInjector.injectUserPipeline(instance, userPipelineProvider.get());
    BaseFragment_MembersInjector.injectContextPipeline(instance, contextPipelineProvider.get());
    // The subclass declares its own picasso field, so it is set separately with a second
    // picassoProvider.get() call after the base-class picasso was set above.
    injectPicasso(instance, picassoProvider.get());
  }

  /**
   * Direct assignment, so the field must be visible in this package.
   */
  public static void injectPicasso(BillingFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }
}
