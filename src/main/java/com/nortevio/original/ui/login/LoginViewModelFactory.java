/*
 * Builds a LoginViewModel around an ApiService taken from the provider. get and newInstance both
 * construct a fresh view model on every call, and create is a static shortcut for the constructor.
 */
package com.nortevio.original.ui.login;

import com.nortevio.original.services.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModelFactory implements Factory {
  private final Provider<ApiService> apiServiceProvider;

  public LoginViewModelFactory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public Object get() {
    return newInstance();
  }

  public static LoginViewModelFactory create(Provider<ApiService> apiServiceProvider) {
    return new LoginViewModelFactory(apiServiceProvider);
  }

  /**
   * Asks the provider for an ApiService each time it runs, before constructing the view model.
   */
  public LoginViewModel newInstance() {
    return new LoginViewModel(apiServiceProvider.get());
  }
}
