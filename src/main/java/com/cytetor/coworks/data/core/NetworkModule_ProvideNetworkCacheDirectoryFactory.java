/*
 * Supplies the directory for the HTTP cache. It pulls a Context from its provider and passes it to
 * NetworkModule.provideNetworkCacheDirectory. The cache factory below consumes the resulting File.
 */
package com.cytetor.coworks.data.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class NetworkModule_ProvideNetworkCacheDirectoryFactory implements Factory<File> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideNetworkCacheDirectoryFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    // A null directory throws a NullPointerException here, before any cache is built from it.
    return Preconditions.checkNotNull(
        module.provideNetworkCacheDirectory(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<File> create(NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModule_ProvideNetworkCacheDirectoryFactory(module, contextProvider);
  }
}
