/*
 * OkHttp interceptor that refuses to send requests while offline and stamps each outgoing request
 * with the stored bearer token and the app identification headers.
 */
package com.nortevio.original.services.api

import android.content.Context

import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.LocaleHelper
import com.nortevio.original.utils.NetworkUtils
import com.nortevio.original.utils.PreferencesStore

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

open class AuthInterceptor(val ctx: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // Throwing here aborts the call before any network I/O takes place.
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            throw ErrorHelper.NoInternetException()
        }
        val request = requestBuild(chain)
        return chain.proceed(request)
    }

    /**
     * Adds the bearer token and the app identification headers to the request.
     */
    protected fun requestBuild(chain: Interceptor.Chain): Request {
        // addHeader appends rather than replaces; when no token is stored, the Authorization
        // header is still sent, with an empty value.
        return chain.request().newBuilder()
            .addHeader("Authorization", if(PreferencesStore.token.isNotEmpty()) {"Bearer ${PreferencesStore.token}"} else "")
            .addHeader("X-App-Source", "staff-app")
            .addHeader("X-App-Version", "1.0.16")
            .addHeader("X-App-Os", "android")
            .addHeader("X-App-Language", LocaleHelper.getLanguage(ctx)).build()
    }
}
