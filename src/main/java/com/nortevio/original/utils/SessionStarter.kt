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
        try {
            // If the logout call throws, the steps below are skipped, so the stored user, token
            // and notifications remain and only a toast may appear.
            if (callApiLogout)
                apiService.logout().await()
            PreferencesStore.clearUser()
            PreferencesStore.clearToken()
            NotificationHelper.clear()
            // The login screen is opened only while the app is in the foreground. In the
            // background the session is cleared silently.
            if (PreferencesStore.lifecycleApp == "foreground")
                LoginAct.start(ctx)
        } catch (e: Exception) {
            if (PreferencesStore.lifecycleApp == "foreground")
                Toast.makeText(ctx, ErrorHelper.errorMessage(e), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The token is stored separately from the user object.
     */
    fun saveSession(user: User) {
        PreferencesStore.saveUser(user)
        PreferencesStore.saveToken(user.token)
    }
}
