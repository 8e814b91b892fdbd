/*
 * Produces a ViewModelFactory from a map that links each ViewModel class to a provider of
 * instances. get and newInstance build a new factory on every call, reading the map from its
 * provider at that moment. create wraps the constructor.
 */
package com.nortevio.original.utils;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryFactory implements Factory {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider;

  public ViewModelFactoryFactory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider) {
    this.viewModelsProvider = viewModelsProvider;
  }

  @Override
  public Object get() {
    return newInstance();
  }

  public static ViewModelFactoryFactory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider) {
    return new ViewModelFactoryFactory(viewModelsProvider);
  }

  public ViewModelFactory newInstance() {
    // The map is obtained when this method runs, not when this factory is constructed.
    return new ViewModelFactory(viewModelsProvider.get());
  }
}
