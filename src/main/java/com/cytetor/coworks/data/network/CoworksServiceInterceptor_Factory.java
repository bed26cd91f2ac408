/*
 * Builds CoworksServiceInterceptor instances for dependency injection from two providers. The
 * providers are asked for their values only when get() runs. Each get() creates a new interceptor,
 * whose constructor immediately subscribes to the supplied ContextPipeline. create is the static
 * entry point that wraps the same two providers.
 */
package com.cytetor.coworks.data.network;

import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoworksServiceInterceptor_Factory
        implements Factory<CoworksServiceInterceptor> {
  private final Provider<AuthorizationPipeline> authorizationPipelineProvider;

  private final Provider<ContextPipeline> contextPipelineProvider;

  public CoworksServiceInterceptor_Factory(
      Provider<AuthorizationPipeline> authorizationPipelineProvider, Provider<ContextPipeline> contextPipelineProvider) {  
    this.authorizationPipelineProvider = authorizationPipelineProvider;
    this.contextPipelineProvider = contextPipelineProvider;
  }

  @Override
  public CoworksServiceInterceptor get() {  
    // Argument order follows the constructor: authorization pipeline first, then context pipeline.
    return new CoworksServiceInterceptor(
        authorizationPipelineProvider.get(), contextPipelineProvider.get());
  }

  public static Factory<CoworksServiceInterceptor> create(
      Provider<AuthorizationPipeline> authorizationPipelineProvider, Provider<ContextPipeline> contextPipelineProvider) {  
    return new CoworksServiceInterceptor_Factory(authorizationPipelineProvider, contextPipelineProvider);
  }
}
