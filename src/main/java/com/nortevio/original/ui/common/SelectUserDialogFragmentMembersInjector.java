/*
 * Injects a SelectUserDialogFragment with the ApiService obtained from the stored provider.
 * injectMembers casts, injectFields fetches the value, and injectApiService performs the field
 * assignment.
 */
package com.nortevio.original.ui.common;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectUserDialogFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public SelectUserDialogFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // The cast throws ClassCastException when injectMembers receives an object of a different
    // class.
    injectFields((SelectUserDialogFragment) instance);
  }

  public void injectFields(SelectUserDialogFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(SelectUserDialogFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
