/*
 * Fills the apiService field of a TaskDetailFragment. injectFields asks the provider for a value
 * and passes it to the static setter, which performs the only write.
 */
package com.nortevio.original.ui.task;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TaskDetailFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public TaskDetailFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // The cast fails with ClassCastException for any instance that is not a TaskDetailFragment.
    injectFields((TaskDetailFragment) instance);
  }

  public void injectFields(TaskDetailFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(TaskDetailFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
