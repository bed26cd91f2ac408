/*
 * Supplies CrashAnalyticsUtil by calling NetworkModule.provideCrashInstance on every get(). The
 * factory needs no other dependency and keeps no instance, and a null return is turned into a
 * NullPointerException.
 */
package com.cytetor.coworks.data.core;

import com.cytetor.coworks.util.services.CrashAnalyticsUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideCrashInstanceFactory implements Factory<CrashAnalyticsUtil> {
  private final NetworkModule module;

  public NetworkModule_ProvideCrashInstanceFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public CrashAnalyticsUtil get() {
    return Preconditions.checkNotNull(
        module.provideCrashInstance(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CrashAnalyticsUtil> create(NetworkModule module) {
    return new NetworkModule_ProvideCrashInstanceFactory(module);
  }
}
