/*
 * Supplies the Retrofit for Kisi calls. Each get() fetches a Gson, an OkHttpClient and an
 * RxJavaCallAdapterFactory and passes them to NetworkModule.providesKisiRetrofit. The result is
 * meant to feed the KisiApiService factory, whose Retrofit provider type does not itself tell the
 * two Retrofits apart.
 */
package com.cytetor.coworks.data.core;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public final class NetworkModule_ProvidesKisiRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  /**
   * This should be the Kisi client, the one carrying KisiServiceInterceptor.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<RxJavaCallAdapterFactory> callAdapterFactoryProvider;

  public NetworkModule_ProvidesKisiRetrofitFactory(NetworkModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider, Provider<RxJavaCallAdapterFactory> callAdapterFactoryProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.clientProvider = clientProvider;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // Providers are read in argument order: Gson, client, adapter. A null Retrofit throws.
    return Preconditions.checkNotNull(
        module.providesKisiRetrofit(gsonProvider.get(), clientProvider.get(), callAdapterFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(NetworkModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider, Provider<RxJavaCallAdapterFactory> callAdapterFactoryProvider) {
    return new NetworkModule_ProvidesKisiRetrofitFactory(module, gsonProvider, clientProvider, callAdapterFactoryProvider);
  }
}
