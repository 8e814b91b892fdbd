/*
 * Sets a CreateTaskWorker's apiService field from a Provider. injectMembers casts the untyped
 * instance and forwards it to injectFields. That asks the provider for an ApiService on each call
 * and stores it through injectApiService.
 */
package com.nortevio.original.worker;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the ApiService field on a CreateTaskWorker.
 */
public final class CreateTaskWorkerMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public CreateTaskWorkerMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // Any object that is not a CreateTaskWorker throws ClassCastException here.
    injectFields((CreateTaskWorker) instance);
  }

  public void injectFields(CreateTaskWorker instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(CreateTaskWorker instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
