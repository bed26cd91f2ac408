/*
 * Supplies Gson by calling NetworkModule.gson() each time get() runs. No instance is kept here,
 * and a null return from the module becomes a NullPointerException.
 */
package com.cytetor.coworks.data.core;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_GsonFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_GsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.gson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NetworkModule module) {
    return new NetworkModule_GsonFactory(module);
  }
}
