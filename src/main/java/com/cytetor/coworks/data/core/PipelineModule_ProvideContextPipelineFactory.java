/*
 * Supplies the ContextPipeline through PipelineModule.provideContextPipeline. That method
 * constructs a new pipeline per call, so sharing one instance depends on the graph's @Singleton
 * scope wrapping this factory.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.pipelines.ContextPipeline;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PipelineModule_ProvideContextPipelineFactory implements Factory<ContextPipeline> {
  private final PipelineModule module;

  public PipelineModule_ProvideContextPipelineFactory(PipelineModule module) {
    this.module = module;
  }

  @Override
  public ContextPipeline get() {
    // Since the module always returns a new object, this null check does not fire.
    return Preconditions.checkNotNull(
        module.provideContextPipeline(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContextPipeline> create(PipelineModule module) {
    return new PipelineModule_ProvideContextPipelineFactory(module);
  }
}
