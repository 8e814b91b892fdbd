/*
 * Assigns an ApiService from the provider to a ProcessTaskFragment's apiService field.
 * injectMembers narrows the argument by cast and then delegates to injectFields.
 */
package com.nortevio.original.ui.task;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProcessTaskFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public ProcessTaskFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((ProcessTaskFragment) instance);
  }

  public void injectFields(ProcessTaskFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * This writes the field unconditionally, so a later call replaces the value from an earlier one.
   */
  public static void injectApiService(ProcessTaskFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
