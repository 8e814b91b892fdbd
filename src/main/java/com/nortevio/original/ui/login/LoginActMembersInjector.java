/*
 * Sets a LoginAct's viewModelFactory field rather than an ApiService. The provider is asked for a
 * ViewModelFactory on each injectFields call, and the static method stores it.
 */
package com.nortevio.original.ui.login;

import com.nortevio.original.utils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActMembersInjector implements MembersInjector {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public LoginActMembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((LoginAct) instance);
  }

  public void injectFields(LoginAct instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Public and static, so a caller holding a factory can set the field directly, for example when
   * no provider is available.
   */
  public static void injectViewModelFactory(
      LoginAct instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
