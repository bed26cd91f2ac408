package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * One user pipeline and one context pipeline for the whole app, so every screen and the
 * interceptor hear the same broadcasts.
 */
@Module
public class PipelineModule {

    @Provides
    @Singleton
    AuthorizationPipeline provideAuthorizationPipeline() {
        return new AuthorizationPipeline();
    }

    @Provides
    @Singleton
    ContextPipeline provideContextPipeline() {
        return new ContextPipeline();
    }
}
