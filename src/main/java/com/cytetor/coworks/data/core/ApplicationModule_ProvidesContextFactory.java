/*
 * Supplies a Context to the graph, in two steps: it pulls the Application from its provider, then
 * passes it to ApplicationModule.providesContext, which returns that same object. Nothing is
 * cached here, so each get() asks the Application provider again.
 */
package com.cytetor.coworks.data.core;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  private final Provider<Application> applicationProvider;

  public ApplicationModule_ProvidesContextFactory(ApplicationModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    // The Application is fetched before the module call. A null result throws a
    // NullPointerException rather than reaching the caller.
    return Preconditions.checkNotNull(
        module.providesContext(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ApplicationModule module, Provider<Application> applicationProvider) {
    return new ApplicationModule_ProvidesContextFactory(module, applicationProvider);
  }
}
