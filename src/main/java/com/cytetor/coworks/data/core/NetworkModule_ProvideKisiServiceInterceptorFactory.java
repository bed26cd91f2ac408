/*
 * Supplies the KisiServiceInterceptor by calling NetworkModule.provideKisiServiceInterceptor with
 * no arguments. Unlike the Coworks interceptor, it takes neither pipeline. Each get() calls the
 * module anew, and a null return throws.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.network.KisiServiceInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideKisiServiceInterceptorFactory implements Factory<KisiServiceInterceptor> {
  private final NetworkModule module;

  public NetworkModule_ProvideKisiServiceInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public KisiServiceInterceptor get() {
    return Preconditions.checkNotNull(
        module.provideKisiServiceInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KisiServiceInterceptor> create(NetworkModule module) {
    return new NetworkModule_ProvideKisiServiceInterceptorFactory(module);
  }
}
