/*
 * Supplies the OkHttpClient used for Kisi calls. Each get() pulls the HTTP cache and the
 * KisiServiceInterceptor from their providers and passes both to
 * NetworkModule.providesKisiHttpClient. It mirrors the Coworks client factory but takes the Kisi
 * interceptor.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.network.KisiServiceInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvidesKisiHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  private final Provider<KisiServiceInterceptor> serviceInterceptorProvider;

  public NetworkModule_ProvidesKisiHttpClientFactory(NetworkModule module, Provider<Cache> cacheProvider, Provider<KisiServiceInterceptor> serviceInterceptorProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.serviceInterceptorProvider = serviceInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The cache is fetched before the interceptor. A null client throws a NullPointerException,
    // and no client is kept between calls.
    return Preconditions.checkNotNull(
        module.providesKisiHttpClient(cacheProvider.get(), serviceInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(NetworkModule module, Provider<Cache> cacheProvider, Provider<KisiServiceInterceptor> serviceInterceptorProvider) {
    return new NetworkModule_ProvidesKisiHttpClientFactory(module, cacheProvider, serviceInterceptorProvider);
  }
}
