/*
 * Gives a MyFirebaseMessagingService its apiService field. Each injectFields call fetches one
 * ApiService from the stored provider and writes it through the static setter.
 */
package com.nortevio.original.services.notification;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingServiceMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public MyFirebaseMessagingServiceMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((MyFirebaseMessagingService) instance);
  }

  public void injectFields(MyFirebaseMessagingService instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Static, so a caller that already holds an ApiService can assign it without this injector; the
   * value is stored exactly as given.
   */
  public static void injectApiService(
      MyFirebaseMessagingService instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
