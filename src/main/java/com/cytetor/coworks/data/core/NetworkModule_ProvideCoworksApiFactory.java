/*
 * Adapts NetworkModule.provideCoworksApi to Dagger's Factory interface: each get() takes a
 * Retrofit from its provider, calls the module method and throws NullPointerException if the
 * result is null. Inside the component it is wrapped in DoubleCheck, so get() runs once there.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.network.CoworksApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideCoworksApiFactory implements Factory<CoworksApiService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideCoworksApiFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CoworksApiService get() {
    return Preconditions.checkNotNull(
        module.provideCoworksApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CoworksApiService> create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideCoworksApiFactory(module, retrofitProvider);
  }
}
