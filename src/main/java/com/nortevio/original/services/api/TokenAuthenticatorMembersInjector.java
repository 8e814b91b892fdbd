/*
 * Fills the apiService field of a TokenAuthenticator. injectMembers casts the object, and
 * injectFields asks the provider for an ApiService on every call. The static injectApiService
 * writes the field directly, with no provider involved.
 */
package com.nortevio.original.services.api;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TokenAuthenticatorMembersInjector implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public TokenAuthenticatorMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((TokenAuthenticator) instance);
  }

  public void injectFields(TokenAuthenticator instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(TokenAuthenticator instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
