/*
 * Supplies a KisiJsonHelper by calling NetworkModule.provideKisiJsonHelper on every get(). It
 * takes no dependencies, keeps no instance, and turns a null return into a NullPointerException.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.data.models.api.kisi.KisiJsonHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideKisiJsonHelperFactory implements Factory<KisiJsonHelper> {
  private final NetworkModule module;

  public NetworkModule_ProvideKisiJsonHelperFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public KisiJsonHelper get() {
    return Preconditions.checkNotNull(
        module.provideKisiJsonHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KisiJsonHelper> create(NetworkModule module) {
    return new NetworkModule_ProvideKisiJsonHelperFactory(module);
  }
}
