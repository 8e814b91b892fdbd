/*
 * Writes an ApiService from the provider into a HomeFragment's apiService field. The untyped
 * injectMembers casts first and then delegates to injectFields.
 */
package com.nortevio.original.ui.common;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragmentMembersInjector implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public HomeFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((HomeFragment) instance);
  }

  public void injectFields(HomeFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * The assignment overwrites any earlier value, so injecting the same fragment twice leaves the
   * second result.
   */
  public static void injectApiService(HomeFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
