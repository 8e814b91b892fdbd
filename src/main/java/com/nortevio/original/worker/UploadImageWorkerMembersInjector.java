/*
 * Sets an UploadImageWorker's apiService field from a Provider. injectMembers casts the untyped
 * instance and forwards it to injectFields. That asks the provider for an ApiService on each call
 * and stores it through injectApiService.
 */
package com.nortevio.original.worker;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the ApiService field on a UploadImageWorker.
 */
public final class UploadImageWorkerMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public UploadImageWorkerMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // Any object that is not an UploadImageWorker throws ClassCastException here.
    injectFields((UploadImageWorker) instance);
  }

  public void injectFields(UploadImageWorker instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(UploadImageWorker instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
