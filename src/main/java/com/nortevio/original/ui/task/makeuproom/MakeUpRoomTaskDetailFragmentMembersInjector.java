/*
 * Injects a MakeUpRoomTaskDetailFragment with an ApiService. injectMembers casts the object,
 * injectFields obtains one value from the provider per call, and the static method stores it in
 * the apiService field.
 */
package com.nortevio.original.ui.task.makeuproom;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MakeUpRoomTaskDetailFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> apiServiceProvider;

  public MakeUpRoomTaskDetailFragmentMembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((MakeUpRoomTaskDetailFragment) instance);
  }

  public void injectFields(MakeUpRoomTaskDetailFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Static, so the field can be assigned without constructing this injector or a provider.
   */
  public static void injectApiService(
      MakeUpRoomTaskDetailFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
