/*
 * Tests bulk reassignment: from the board's toolbar a supervisor opens ReassignTaskAct, ticks task
 * rows, picks an on-duty user and submits. The requests go out per task after the picker closes,
 * and each row then shows Done or Failed. Afterwards the list holds just the submitted rows, and a
 * failed one can be sent again through a confirm dialog. Views are read as laid-out children, so
 * the tall-screen qualifier keeps all five rows on screen.
 */
package com.nortevio.original.task

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.task.reassign.ReassignTaskAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A height of 900dp lays out all five rows, since rows() reads only attached children.
 */
@Config(qualifiers = "h900dp")
class ReassignTest : Harness() {
    private lateinit var act: ReassignTaskAct

    private fun dialog(tag: String): View {
        waitFor { act.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return act.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * Children are sorted by adapter position because their child order need not match list order.
     */
    private fun rows() = act.findViewById<RecyclerView>(R.id.rvContent).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { rv.getChildAdapterPosition(it) }
    }

    /**
     * A hidden TextView reads as empty, so a row with no result yet gives "".
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    private fun assignee(id: Int) = backend.store.task(id)!!.assignment!!.user!!.userId

    /** Ticked rows go to the chosen on-duty user; a row the backend refuses shows Failed and is sent again. */
    @Test
    fun reassignsTickedTasksAndResendsFailedOnes() {
        signIn("supervisor@hotel.test")
        val home = Robolectric.buildActivity(HomeAct::class.java).setup().get()
        waitFor { home.findViewById<View>(R.id.lyContainerHK) != null }
        home.findViewById<View>(R.id.lyContainerHK).performClick()
        // The reassign item shows up only after the board's menu is in place, so the test waits
        // for it.
        waitFor { home.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.menuReassign) != null }
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuReassign, 0)
        // Reassign starts a new activity, which is built from the intent the home activity fired.
        act = Robolectric.buildActivity(ReassignTaskAct::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val menu = act.findViewById<Toolbar>(R.id.toolbar).menu
        waitFor { rows().size == 5 }
        // Open tasks in room order: 1 (101), 9 (102), 2 (201), 8 (201), 4 (202).
        assertEquals(listOf("Room 101", "Room 102", "Room 201", "Room 201", "Room 202"), rows().map { it.text(R.id.txtRoom) })
        // Submit stays disabled until a row is ticked.
        assertFalse(menu.findItem(R.id.menuSubmit).isEnabled)
        rows()[0].performClick()
        rows()[2].performClick()
        assertTrue(menu.findItem(R.id.menuSubmit).isEnabled)

        // User 2 goes off duty, so the picker lists one user; task 2 is taken out of the store, so
        // its reassignment is refused.
        backend.store.users[2]!!.addProperty("off_duty", true)
        val task2 = backend.store.tasks.remove(2)!!
        menu.performIdentifierAction(R.id.menuSubmit, 0)
        val picker = dialog("reassign dialog")
        val users = picker.findViewById<RecyclerView>(R.id.rvUser)
        waitFor { users.childCount > 0 }
        assertEquals(listOf("Sara Lind"), (0 until users.childCount).map { users.getChildAt(it).text(R.id.txtName) })
        users.getChildAt(0).performClick()
        picker.findViewById<View>(R.id.btnSelect).performClick()
        // The requests go out after the click returns, so the screen is not held up.
        assertEquals(2, assignee(1))
        waitFor { rows().all { it.text(R.id.txtResult) != "" } }
        assertEquals(listOf("Done", "Failed"), rows().map { it.text(R.id.txtResult) })
        // Task 1 now belongs to user 1, while task 4, never ticked, keeps user 2; the two results
        // are those of the submitted tasks.
        assertEquals(listOf(1, 2), listOf(assignee(1), assignee(4)))

        // Task 2 is put back, so resending the failed row can succeed.
        backend.store.tasks[2] = task2
        menu.performIdentifierAction(R.id.menuSubmit, 0)
        val confirm = dialog("check dialog").findViewById<Button>(R.id.btnFalse)
        assertEquals("Submit now", confirm.text.toString())
        confirm.performClick()
        waitFor { rows()[1].text(R.id.txtResult) == "Done" }
        assertEquals(1, assignee(2))
        // Once every row is done, the toolbar menu is emptied.
        assertEquals(0, menu.size())
    }
}
