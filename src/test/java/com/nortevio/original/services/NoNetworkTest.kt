/*
 * Checks that when a signed-in user opens the home screen with no active network, its request ends
 * in the no-internet toast.
 */
package com.nortevio.original.services

import android.net.ConnectivityManager
import com.nortevio.original.R
import com.nortevio.original.common.ScreenHarness
import com.nortevio.original.ui.common.HomeAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NoNetworkTest : ScreenHarness() {

    @Test
    fun requestWithoutNetworkShowsNoInternet() {
        signIn("supervisor@hotel.test")
        // Set before the home screen opens, so its first load already finds no active network.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open(HomeAct::class.java)
        waitFor { toast() != null }
        assertEquals(app.getString(R.string.no_internet), toast())
    }
}
