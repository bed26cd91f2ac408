/*
 * Supplies KisiPreferences by pulling a Context from its provider and passing it to
 * NetworkModule.provideKisiPreferences. It has the same shape as the CoworksPreferences factory.
 * Nothing is cached here, and a null return throws a NullPointerException.
 */
package com.cytetor.coworks.data.core;

import android.content.Context;

import com.cytetor.coworks.util.KisiPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideKisiPreferencesFactory implements Factory<KisiPreferences> {
  private final NetworkModule module;

  /**
   * ApplicationModule resolves this Context to the Application object.
   */
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideKisiPreferencesFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public KisiPreferences get() {
    return Preconditions.checkNotNull(
        module.provideKisiPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KisiPreferences> create(NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModule_ProvideKisiPreferencesFactory(module, contextProvider);
  }
}
