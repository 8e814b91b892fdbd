/*
 * Supplies a Retrofit.Builder by fetching an OkHttpClient from its provider and passing it to
 * NetworkModule.provideRetrofitBuilder. get and provideRetrofitBuilder do the same work, and
 * create is a static shorthand for the constructor. Nothing is cached here, so sharing depends on
 * the DoubleCheck wrapper the components add. A null from the module raises NullPointerException.
 */
package com.nortevio.original.di.module2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitBuilderFactory(NetworkModule module,
                                Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit.Builder get() {
    return provideRetrofitBuilder();
  }

  public static RetrofitBuilderFactory create(NetworkModule module,
                                              Provider<OkHttpClient> okHttpClientProvider) {
    return new RetrofitBuilderFactory(module, okHttpClientProvider);
  }

  public Retrofit.Builder provideRetrofitBuilder() {
    return Preconditions.checkNotNull(module.provideRetrofitBuilder(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
