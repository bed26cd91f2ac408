/*
 * Supplies the RxJavaCallAdapterFactory by calling NetworkModule.providesRxJavaCallAdapterFactory
 * on each get(). Both Retrofit factories take it, so their service methods can return RxJava
 * types. It takes no dependencies, and a null return throws.
 */
package com.cytetor.coworks.data.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public final class NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory implements Factory<RxJavaCallAdapterFactory> {
  private final NetworkModule module;

  public NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public RxJavaCallAdapterFactory get() {
    return Preconditions.checkNotNull(
        module.providesRxJavaCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxJavaCallAdapterFactory> create(NetworkModule module) {
    return new NetworkModule_ProvidesRxJavaCallAdapterFactoryFactory(module);
  }
}
