package com.nortevio.original.services.api;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the ApiService field on a TokenAuthenticator.
 */
public final class BaseServiceMembersInjector implements MembersInjector {
  private final Provider<ApiService> repositoryProvider;

  public BaseServiceMembersInjector(Provider<ApiService> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // The cast throws ClassCastException for anything that is not a TokenAuthenticator.
    injectFields((TokenAuthenticator) instance);
  }

  public void injectFields(TokenAuthenticator instance) {
    // Assigns whatever the provider returns, null included.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(TokenAuthenticator instance, ApiService repository) {
    instance.apiService = repository;
  }
}
