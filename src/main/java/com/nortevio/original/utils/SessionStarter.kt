/*
 * Ends the session on this device or stores a new one: start may call the logout API, then clears
 * the saved user, token and notifications, and opens the login screen only while the app is in the
 * foreground; saveSession stores the user and its token.
 */
package com.nortevio.original.utils

import android.content.Context
import android.widget.Toast
import com.nortevio.original.model.User
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.ui.login.LoginAct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SessionStarter {

    fun start(
        ctx: Context,
        apiService: ApiService,
        callApiLogout: Boolean = true

    ) = CoroutineScope(Dispatchers.Main).launch {
        // A failed logout call shows a toast; the session is cleared on this device either way.
        try {
            // With callApiLogout false the server call is skipped and only local state is cleared.
            if (callApiLogout)
                apiService.logout().await()
        } catch (e: Exception) {
            if (PreferencesStore.lifecycleApp == "foreground")
                Toast.makeText(ctx, ErrorHelper.errorMessage(e), Toast.LENGTH_SHORT).show()
        }
        PreferencesStore.clearUser()
        PreferencesStore.clearToken()
        NotificationHelper.clear()
        if (PreferencesStore.lifecycleApp == "foreground")
            LoginAct.start(ctx)
    }

    fun saveSession(user: User) {
        PreferencesStore.saveUser(user)
        PreferencesStore.saveToken(user.token)
    }
}
