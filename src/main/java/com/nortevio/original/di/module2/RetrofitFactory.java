/*
 * Turns a Retrofit.Builder from its provider into a Retrofit through
 * NetworkModule.provideRetrofit, sitting between RetrofitBuilderFactory and ApiServiceFactory in
 * the chain. Each get repeats the work unless a DoubleCheck wrapper caches it, as both components
 * do. A null from the module throws NullPointerException.
 */
package com.nortevio.original.di.module2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  public RetrofitFactory(NetworkModule module,
                         Provider<Retrofit.Builder> retrofitBuilderProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit();
  }

  public static RetrofitFactory create(NetworkModule module,
                                       Provider<Retrofit.Builder> retrofitBuilderProvider) {
    return new RetrofitFactory(module, retrofitBuilderProvider);
  }

  public Retrofit provideRetrofit() {
    return Preconditions.checkNotNull(module.provideRetrofit(retrofitBuilderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
