/*
 * Opens the staff list from HomeAct's drawer as a signed-in user and checks the duty switches
 * against the harness backend. As a supervisor, both switches start on, and turning the second one
 * off marks user 2 off duty in the store but not user 1. A switch whose PATCH fails shows the
 * server's message and goes back on. As a housekeeper, both switches are disabled. openStaffList
 * gives the rows in adapter order as (name, switch) pairs.
 */
package com.nortevio.original.user

import android.widget.CompoundButton
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.ui.common.HomeAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class StaffListTest : Harness() {

    /** Opens the staff list from the drawer and returns its rows as (name, switch). */
    private fun openStaffList(email: String): List<Pair<String, CompoundButton>> {
        signIn(email)
        val act = Robolectric.buildActivity(HomeAct::class.java).setup().get()
        act.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.menuStaffList, 0)
        waitFor { act.findViewById<RecyclerView>(R.id.rvUser)?.childCount == 2 }
        assertEquals(R.id.listUserFragment, Navigation.findNavController(act, R.id.navHostHome).currentDestination?.id)
        val rv = act.findViewById<RecyclerView>(R.id.rvUser)
        // getChildAt order need not match adapter order, so the two attached rows are sorted by
        // adapter position first.
        return (0..1).map { rv.getChildAt(it) }.sortedBy { rv.getChildAdapterPosition(it) }
            .map { it.findViewById<TextView>(R.id.txtName).text.toString() to it.findViewById<CompoundButton>(R.id.swUser) }
    }

    @Test
    fun dutySwitchPatchesOffDuty() {
        val rows = openStaffList("supervisor@hotel.test")
        // Checked means on duty: clicking Tom Berg's switch below sets user 2's offDuty.
        assertEquals(listOf("Sara Lind" to true, "Tom Berg" to true), rows.map { it.first to it.second.isChecked })
        rows[1].second.performClick()
        waitFor { backend.store.user(2)!!.offDuty }
        assertEquals(false, backend.store.user(1)!!.offDuty)
    }

    @Test
    fun refusedDutyChangeIsShownAndUndone() {
        val rows = openStaffList("supervisor@hotel.test")
        val rv = rows[1].second.rootView.findViewById<RecyclerView>(R.id.rvUser)
        // With user 2 gone, the backend answers its PATCH with 404 and the message "Not found".
        backend.store.users.remove(2)
        rows[1].second.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Not found" }
        waitFor { rv.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<CompoundButton>(R.id.swUser)?.isChecked == true }
    }

    @Test
    fun housekeeperCannotSwitch() {
        val rows = openStaffList("housekeeper@hotel.test")
        assertEquals(listOf(false, false), rows.map { it.second.isEnabled })
    }
}
