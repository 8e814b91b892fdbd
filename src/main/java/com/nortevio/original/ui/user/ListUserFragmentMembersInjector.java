/*
 * Writes an ApiService into a ListUserFragment's apiService field. Each injectFields call asks the
 * provider once, and the static setter performs the assignment.
 */
package com.nortevio.original.ui.user;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListUserFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public ListUserFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument of another class is rejected here with ClassCastException.
    injectFields((ListUserFragment) instance);
  }

  public void injectFields(ListUserFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(ListUserFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
