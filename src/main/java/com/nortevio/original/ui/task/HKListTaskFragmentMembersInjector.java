/*
 * Fills the apiService field of an HKListTaskFragment. After the cast in injectMembers,
 * injectFields obtains one ApiService from the provider and passes it to the static setter.
 */
package com.nortevio.original.ui.task;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HKListTaskFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public HKListTaskFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((HKListTaskFragment) instance);
  }

  public void injectFields(HKListTaskFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * A plain field write, so the field needs to remain accessible from this package.
   */
  public static void injectApiService(HKListTaskFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
