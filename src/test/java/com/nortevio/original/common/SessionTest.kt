/*
 * Each way of ending a session must start the sign-in screen and clear the stored user and token.
 * The routes are the drawer with the server up, the drawer with the server down, and a 401 caused
 * by an expired token.
 */
package com.nortevio.original.common

import com.google.android.material.navigation.NavigationView
import com.nortevio.original.R
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.login.LoginAct
import com.nortevio.original.utils.PreferencesStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class SessionTest : ScreenHarness() {

    @Test
    fun signOutFromDrawerClearsSessionAndOpensSignIn() {
        signIn("supervisor@hotel.test")
        // The token is read before sign-out, so the backend can be checked afterwards for its
        // removal.
        val token = PreferencesStore.token
        val home = open(HomeAct::class.java)
        home.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.menuSignOut, 0)
        waitFor { started(LoginAct::class.java) }
        assertNull(PreferencesStore.user)
        assertEquals("", PreferencesStore.token)
        assertFalse(backend.store.tokens.containsKey(token))
    }

    @Test
    fun signOutClearsSessionEvenWhenTheServerIsUnreachable() {
        signIn("supervisor@hotel.test")
        val home = open(HomeAct::class.java)
        // Shutting the backend after the home screen opens makes the sign-out request fail; the
        // session must still be cleared.
        backend.shutdown()
        home.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.menuSignOut, 0)
        waitFor { started(LoginAct::class.java) }
        assertNull(PreferencesStore.user)
        assertEquals("", PreferencesStore.token)
    }

    @Test
    fun expiredTokenClearsSessionAndReturnsToSignIn() {
        signIn("housekeeper@hotel.test")
        // Emptying the backend's tokens makes the stored token unknown to it.
        backend.store.tokens.clear()
        // The home screen's first request gets 401.
        open(HomeAct::class.java)
        waitFor { started(LoginAct::class.java) }
        assertNull(PreferencesStore.user)
        assertEquals("", PreferencesStore.token)
    }
}
