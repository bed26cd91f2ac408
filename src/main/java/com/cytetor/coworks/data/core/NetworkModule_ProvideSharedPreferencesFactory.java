/*
 * Supplies SharedPreferences by pulling the Application from its provider and passing it to
 * NetworkModule.provideSharedPreferences. It takes the Application rather than a Context, though
 * ApplicationModule makes both the same object. Nothing is cached here.
 */
package com.cytetor.coworks.data.core;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  public NetworkModule_ProvideSharedPreferencesFactory(NetworkModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    // A null result throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSharedPreferences(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(NetworkModule module, Provider<Application> applicationProvider) {
    return new NetworkModule_ProvideSharedPreferencesFactory(module, applicationProvider);
  }
}
