package com.nortevio.original.ui.task.makeuproom;

import com.nortevio.original.services.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the ApiService field on a MakeUpRoomTaskDetailFragment.
 */
public final class MakeUpRoomTaskDetailFragmentMembersInjector
    implements MembersInjector {
  private final Provider<ApiService> repositoryProvider;

  public MakeUpRoomTaskDetailFragmentMembersInjector(Provider<ApiService> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // The cast throws ClassCastException for any other type.
    injectFields((MakeUpRoomTaskDetailFragment) instance);
  }

  public void injectFields(MakeUpRoomTaskDetailFragment instance) {
    // Pulls the value from the provider at injection time and stores it.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(
      MakeUpRoomTaskDetailFragment instance, ApiService repository) {
    instance.apiService = repository;
  }
}
