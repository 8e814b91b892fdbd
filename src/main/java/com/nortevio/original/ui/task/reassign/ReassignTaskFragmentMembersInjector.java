/*
 * Supplies a ReassignTaskFragment's apiService field from the stored provider. The untyped
 * injectMembers casts first, and injectFields does the fetch and the assignment.
 */
package com.nortevio.original.ui.task.reassign;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReassignTaskFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public ReassignTaskFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((ReassignTaskFragment) instance);
  }

  public void injectFields(ReassignTaskFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * This is a direct field write, so the field must stay visible within this package.
   */
  public static void injectApiService(ReassignTaskFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
