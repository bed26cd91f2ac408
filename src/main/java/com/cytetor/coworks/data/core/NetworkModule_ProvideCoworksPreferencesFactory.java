/*
 * Supplies CoworksPreferences by pulling a Context from its provider and passing it to
 * NetworkModule.provideCoworksPreferences. No instance is kept between calls, and a null return
 * becomes a NullPointerException with the message below.
 */
package com.cytetor.coworks.data.core;

import android.content.Context;

import com.cytetor.coworks.util.CoworksPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideCoworksPreferencesFactory implements Factory<CoworksPreferences> {
  private final NetworkModule module;

  /**
   * This is fed by the graph's Context, which ApplicationModule resolves to the Application
   * itself.
   */
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideCoworksPreferencesFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CoworksPreferences get() {
    return Preconditions.checkNotNull(
        module.provideCoworksPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CoworksPreferences> create(NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModule_ProvideCoworksPreferencesFactory(module, contextProvider);
  }
}
