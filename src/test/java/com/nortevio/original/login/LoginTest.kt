/*
 * Drives the sign-in screen through its fields and button and checks the outcome. The right
 * password finishes the screen, starts home and stores the session. An empty field or a wrong
 * password leaves the user signed out, and a stored user skips the screen.
 */
package com.nortevio.original.login

import android.view.View
import android.widget.EditText
import com.nortevio.original.R
import com.nortevio.original.common.ScreenHarness
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.login.LoginAct
import com.nortevio.original.utils.PreferencesStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : ScreenHarness() {

    /**
     * Opens a fresh sign-in screen on each call, fills both fields and taps sign in; the returned
     * activity is used for later checks.
     */
    private fun signInWith(email: String, password: String): LoginAct = open(LoginAct::class.java).apply {
        findViewById<EditText>(R.id.edtEmail).setText(email)
        findViewById<EditText>(R.id.edtPassword).setText(password)
        findViewById<View>(R.id.btnSignIn).performClick()
    }

    @Test
    fun rightPasswordOpensHomeAndStoresSession() {
        val act = signInWith("housekeeper@hotel.test", "secret")
        waitFor { act.isFinishing }
        assertTrue(started(HomeAct::class.java))
        assertEquals("housekeeper@hotel.test", PreferencesStore.user!!.email)
        // The backend's token map must tie the stored token to user 2.
        assertEquals(2, backend.store.tokens[PreferencesStore.token])
    }

    @Test
    fun emptyFieldShowsMessageAndSendsNoRequest() {
        val act = signInWith("housekeeper@hotel.test", "")
        assertEquals(app.getString(R.string.enter_email_and_password), toast())
        // A request would show the progress bar at once.
        assertEquals(View.GONE, act.findViewById<View>(R.id.progressBar).visibility)
        // No token on the backend means no sign-in request reached it.
        assertTrue(backend.store.tokens.isEmpty())
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val act = signInWith("housekeeper@hotel.test", "wrong")
        waitFor { toast() != null }
        // The toast carries the server's own message text, not a local string.
        assertEquals("Wrong email or password", toast())
        assertNull(PreferencesStore.user)
        assertFalse(act.isFinishing)
    }

    @Test
    fun storedUserGoesStraightHome() {
        signIn("supervisor@hotel.test")
        // isFinishing is checked right after setup, so the redirect must happen while the screen
        // is being created.
        assertTrue(open(LoginAct::class.java).isFinishing)
        assertTrue(started(HomeAct::class.java))
    }
}
