/*
 * Supplies the AuthorizationPipeline. PipelineModule.provideAuthorizationPipeline builds a new
 * pipeline on every call, so this factory alone returns a fresh object each time. The single
 * app-wide pipeline comes from the @Singleton scope that the graph wraps around it.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PipelineModule_ProvideAuthorizationPipelineFactory implements Factory<AuthorizationPipeline> {
  private final PipelineModule module;

  public PipelineModule_ProvideAuthorizationPipelineFactory(PipelineModule module) {
    this.module = module;
  }

  @Override
  public AuthorizationPipeline get() {
    // A null return would throw a NullPointerException; the module always returns a new object.
    return Preconditions.checkNotNull(
        module.provideAuthorizationPipeline(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthorizationPipeline> create(PipelineModule module) {
    return new PipelineModule_ProvideAuthorizationPipelineFactory(module);
  }
}
