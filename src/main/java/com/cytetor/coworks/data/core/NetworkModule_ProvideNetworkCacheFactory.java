/*
 * Supplies the OkHttp Cache by pulling a File from its provider, meant to be the cache directory,
 * and passing it to NetworkModule.provideNetworkCache. Both HTTP client factories take a Cache.
 */
package com.cytetor.coworks.data.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetworkModule_ProvideNetworkCacheFactory implements Factory<Cache> {
  private final NetworkModule module;

  private final Provider<File> cacheDirProvider;

  public NetworkModule_ProvideNetworkCacheFactory(NetworkModule module, Provider<File> cacheDirProvider) {
    this.module = module;
    this.cacheDirProvider = cacheDirProvider;
  }

  @Override
  public Cache get() {
    // No Cache is stored here, so each get() asks the module again. A null return throws.
    return Preconditions.checkNotNull(
        module.provideNetworkCache(cacheDirProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache> create(NetworkModule module, Provider<File> cacheDirProvider) {
    return new NetworkModule_ProvideNetworkCacheFactory(module, cacheDirProvider);
  }
}
