/*
 * Supplies the CoworksServiceInterceptor. It is built from both pipelines that PipelineModule
 * declares: the authorization pipeline and the context pipeline. Each get() fetches both pipelines
 * and passes them to NetworkModule.provideCoworksServiceInterceptor. PipelineModule marks both
 * pipelines @Singleton, so the interceptor sees the same pipeline objects as every other injected
 * user.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.network.CoworksServiceInterceptor;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideCoworksServiceInterceptorFactory implements Factory<CoworksServiceInterceptor> {
  private final NetworkModule module;

  /**
   * This must resolve to the same AuthorizationPipeline the screens use, or the interceptor would
   * miss their broadcasts.
   */
  private final Provider<AuthorizationPipeline> authorizationPipelineProvider;

  /**
   * The same holds for the context pipeline.
   */
  private final Provider<ContextPipeline> contextPipelineProvider;

  public NetworkModule_ProvideCoworksServiceInterceptorFactory(NetworkModule module, Provider<AuthorizationPipeline> authorizationPipelineProvider, Provider<ContextPipeline> contextPipelineProvider) {
    this.module = module;
    this.authorizationPipelineProvider = authorizationPipelineProvider;
    this.contextPipelineProvider = contextPipelineProvider;
  }

  @Override
  public CoworksServiceInterceptor get() {
    // The authorization pipeline is fetched before the context pipeline. A null interceptor throws
    // a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideCoworksServiceInterceptor(authorizationPipelineProvider.get(), contextPipelineProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CoworksServiceInterceptor> create(NetworkModule module, Provider<AuthorizationPipeline> authorizationPipelineProvider, Provider<ContextPipeline> contextPipelineProvider) {
    return new NetworkModule_ProvideCoworksServiceInterceptorFactory(module, authorizationPipelineProvider, contextPipelineProvider);
  }
}
