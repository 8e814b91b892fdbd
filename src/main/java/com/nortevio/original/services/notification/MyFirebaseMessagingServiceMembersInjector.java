package com.nortevio.original.services.notification;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the ApiService field on a MyFirebaseMessagingService instance.
 */
public final class MyFirebaseMessagingServiceMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> repositoryProvider;

  public MyFirebaseMessagingServiceMembersInjector(Provider<ApiService> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // The cast throws ClassCastException for any other type.
    injectFields((MyFirebaseMessagingService) instance);
  }

  public void injectFields(MyFirebaseMessagingService instance) {
    // Pulls the value from the provider at injection time and stores it.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(
      MyFirebaseMessagingService instance, ApiService repository) {
    instance.apiService = repository;
  }
}
