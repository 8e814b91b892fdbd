/*
 * Provides the HTTP stack as singletons: an OkHttp client with auth handling feeds a Retrofit
 * builder, which gets a base URL and yields the Retrofit that creates ApiService. Dagger resolves
 * this whole chain from the bound Context alone.
 */
package com.nortevio.original.di.module2

import android.content.Context
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.services.api.AuthInterceptor
import com.nortevio.original.services.api.TokenAuthenticator
import com.nortevio.original.utils.gson.GsonProvider
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    @Singleton
    @Provides
    fun provideApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    @Singleton
    @Provides
    fun provideOkHttpClient(ctx: Context): OkHttpClient {
        // AuthInterceptor runs on every request, while OkHttp consults TokenAuthenticator only
        // when a response demands authentication, such as a 401; connect, read and write timeouts
        // are one minute each.
        val authInterceptor = AuthInterceptor(ctx)
        return OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .authenticator(TokenAuthenticator(ctx))
            .addInterceptor(authInterceptor)
            .build()
    }

    @Singleton
    @Provides
    fun provideRetrofitBuilder(okHttpClient: OkHttpClient): Retrofit.Builder {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.createGson()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
            .client(okHttpClient)
    }

    @Singleton
    @Provides
    fun provideRetrofit(builder: Retrofit.Builder): Retrofit {
        // The base URL comes from the backend.url system property, with a fixed fallback when it
        // is unset.
        return builder.baseUrl(System.getProperty("backend.url", "https://backend.example/")).build()
    }
}
