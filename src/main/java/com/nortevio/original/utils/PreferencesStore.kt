/*
 * Persists the signed-in user, the auth token, the push token and a lifecycle marker in the app's
 * default SharedPreferences. Every access fetches the preferences and a new editor through
 * ContextProvider, so nothing is cached here. The user is stored as Gson JSON and read back
 * through readObject.
 */
package com.nortevio.original.utils

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.google.gson.Gson
import com.nortevio.original.model.User

object PreferencesStore {
    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(ContextProvider.get())

    private val editor: SharedPreferences.Editor
        get() = preferences.edit()

    /**
     * Returns null when the stored string is absent or Gson cannot turn it into clazz. Failures
     * are logged and never thrown.
     */
    fun <T> readObject(clazz: Class<T>, value: String?): T? {
        return try {
            if (value != null) {
                try {
                    Gson().fromJson(value, clazz)
                } catch (ex: Exception) {
                    Log.d("error", "error convert gson preferences" + ex.message)
                    null
                }
            } else {
                Log.d("error", "error convert gson preferences")
                null
            }
        } catch (ex: Exception) {
            null
        }

    }

    val user: User?
        get() = readObject<User>(User::class.java, preferences.getString("user", null))

    fun saveUser(user: User?) {
        editor.putString("user", Gson().toJson(user)).apply()
    }

    /**
     * A missing token reads as an empty string, not null.
     */
    val token: String
        get() = preferences.getString("token", "")!!

    fun saveToken(value: String) {
        editor.putString("token", value).apply()
    }

    fun saveFcmToken(value: String) {
        editor.putString("fcm_token", value).apply()
    }

    val fcmToken: String
        get() = preferences.getString("fcm_token", "")!!

    fun saveLifecycleApp(value: String) {
        editor.putString("lifecycle_app", value).apply()
    }

    val lifecycleApp: String
        get() = preferences.getString("lifecycle_app", "")!!

    /**
     * Clearing uses commit, so the removal is written before the call returns. The saves use
     * apply, which writes later.
     */
    @SuppressLint("ApplySharedPref")
    fun clearUser() {
        editor.remove("user").commit()
    }

    @SuppressLint("ApplySharedPref")
    fun clearToken() {
        editor.remove("token").commit()
    }

}
