/*
 * Dagger factory that builds an EphemeralKeyProvider from a CoworksApiService and a
 * ProgressListener supplied by providers. create only stores the providers. Each get() call draws
 * from both providers and constructs a new EphemeralKeyProvider, so the factory does no caching of
 * its own.
 */
package com.cytetor.coworks.util.stripe;

import com.cytetor.coworks.data.network.CoworksApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EphemeralKeyProvider_Factory implements Factory<EphemeralKeyProvider> {
  private final Provider<CoworksApiService> coworksApiServiceProvider;

  private final Provider<EphemeralKeyProvider.ProgressListener> progressListenerProvider;

  public EphemeralKeyProvider_Factory(Provider<CoworksApiService> coworksApiServiceProvider,
      Provider<EphemeralKeyProvider.ProgressListener> progressListenerProvider) {
    this.coworksApiServiceProvider = coworksApiServiceProvider;
    this.progressListenerProvider = progressListenerProvider;
  }

  @Override
  public EphemeralKeyProvider get() {
    // Arguments are fetched in constructor order, API service first and then listener.
    return new EphemeralKeyProvider(coworksApiServiceProvider.get(), progressListenerProvider.get());
  }

  public static Factory<EphemeralKeyProvider> create(
      Provider<CoworksApiService> coworksApiServiceProvider,
      Provider<EphemeralKeyProvider.ProgressListener> progressListenerProvider) {
    return new EphemeralKeyProvider_Factory(coworksApiServiceProvider, progressListenerProvider);
  }
}
