/*
 * Creates an OkHttpClient by reading the Context from its provider and handing it to
 * NetworkModule.provideOkHttpClient. It caches nothing itself; both components wrap it in
 * DoubleCheck to share one client. If the module returns null, checkNotNull throws
 * NullPointerException with the message shown.
 */
package com.nortevio.original.di.module2;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public OkHttpClientFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient();
  }

  public static OkHttpClientFactory create(NetworkModule module,
      Provider<Context> contextProvider) {
    return new OkHttpClientFactory(module, contextProvider);
  }

  public OkHttpClient provideOkHttpClient() {
    return Preconditions.checkNotNull(module.provideOkHttpClient(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
