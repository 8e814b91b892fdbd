/*
 * Supplies SelectFacilityBottomDialogFragment with an ApiService. The generic injectMembers casts
 * to that fragment type, then injectFields pulls a value from the provider and assigns the
 * apiService field.
 */
package com.nortevio.original.ui;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectFacilityBottomDialogFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public SelectFacilityBottomDialogFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument of any other type fails here with ClassCastException before the provider is
    // touched.
    injectFields((SelectFacilityBottomDialogFragment) instance);
  }

  public void injectFields(SelectFacilityBottomDialogFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(
      SelectFacilityBottomDialogFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
