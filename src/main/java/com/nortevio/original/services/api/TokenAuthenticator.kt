/*
 * Reacts to authentication challenges by restarting the session for a logged-in user.
 */
package com.nortevio.original.services.api

import android.content.Context

import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.SessionStarter

import javax.inject.Inject

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator(
    private val context: Context
) : Authenticator {

    @Inject
    lateinit var apiService: ApiService


    /**
     * Returning null tells OkHttp to stop and hand the challenged response to the caller.
     */
    override fun authenticate(route: Route?, response: Response): Request? {

        // Injection runs on every call, so apiService is set before it is used.
        ApiClientProvider.buildClient(context).inject(this)

        // Restart the session for a logged-in user; the failed request is not retried
        if (PreferencesStore.user != null) {
            SessionStarter.start(context, apiService)
        }

        return null
    }
}
