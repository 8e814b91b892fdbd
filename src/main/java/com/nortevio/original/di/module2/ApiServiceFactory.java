/*
 * Creates an ApiService by pulling a Retrofit from its provider and passing it to
 * NetworkModule.provideApiService. This factory caches nothing, so each get asks the Retrofit
 * provider again. A null from the module makes checkNotNull throw NullPointerException with the
 * given message.
 */
package com.nortevio.original.di.module2;

import com.nortevio.original.services.api.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServiceFactory implements Factory<ApiService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideApiService();
  }

  public static ApiServiceFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  public ApiService provideApiService() {
    return Preconditions.checkNotNull(module.provideApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
