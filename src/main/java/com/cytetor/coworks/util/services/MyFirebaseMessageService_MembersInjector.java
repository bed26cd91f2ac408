/*
 * Dagger members injector that fills the realApiService and coworksPreferences fields of an
 * existing MyFirebaseMessageService. create stores the two providers, and injectMembers asks each
 * provider for a value at injection time, passing it to the matching static setter. The setters
 * assign the fields directly, so those fields must stay visible from this package.
 */
package com.cytetor.coworks.util.services;

import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.util.CoworksPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessageService_MembersInjector implements MembersInjector<MyFirebaseMessageService> {
  private final Provider<CoworksApiService> realApiServiceProvider;

  private final Provider<CoworksPreferences> coworksPreferencesProvider;

  public MyFirebaseMessageService_MembersInjector(
      Provider<CoworksApiService> realApiServiceProvider,
      Provider<CoworksPreferences> coworksPreferencesProvider) {
    this.realApiServiceProvider = realApiServiceProvider;
    this.coworksPreferencesProvider = coworksPreferencesProvider;
  }

  public static MembersInjector<MyFirebaseMessageService> create(
      Provider<CoworksApiService> realApiServiceProvider,
      Provider<CoworksPreferences> coworksPreferencesProvider) {
    return new MyFirebaseMessageService_MembersInjector(realApiServiceProvider, coworksPreferencesProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessageService instance) {
    // Each injection calls get() anew; whether that yields a fresh or shared object depends on how
    // the provider was bound.
    injectRealApiService(instance, realApiServiceProvider.get());
    injectCoworksPreferences(instance, coworksPreferencesProvider.get());
  }

  public static void injectRealApiService(MyFirebaseMessageService instance,
      CoworksApiService realApiService) {
    instance.realApiService = realApiService;
  }

  public static void injectCoworksPreferences(MyFirebaseMessageService instance,
      CoworksPreferences coworksPreferences) {
    instance.coworksPreferences = coworksPreferences;
  }
}
