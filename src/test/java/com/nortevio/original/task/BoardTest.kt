/*
 * Tests the supervisor's housekeeping board, reached from the home screen's housekeeping card,
 * which groups make-up-room tasks into a priority section and an other-rooms section, each ordered
 * by room. The outer RecyclerView holds one row per section, and each row has its own grid of task
 * cards; the adapter's items give the same grouping as task ids. Paging is driven by scrolling the
 * outer list and waiting for the load-more spinner to hide.
 */
package com.nortevio.original.task

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.task.adapter.SectionTaskAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BoardTest : Harness() {
    /**
     * Set by openBoard and read afterwards by each test for the menu, the receivers and the
     * spinner.
     */
    private lateinit var act: HomeAct

    /** Opens the board from the home screen's housekeeping card and waits for its first load. */
    private fun openBoard(): RecyclerView {
        signIn("supervisor@hotel.test")
        act = Robolectric.buildActivity(HomeAct::class.java).setup().get()
        waitFor { act.findViewById<View>(R.id.lyContainerHK) != null }
        act.findViewById<View>(R.id.lyContainerHK).performClick()
        // The test takes the hidden shimmer to mean the first page is bound, so rvContent is
        // returned filled.
        waitFor { act.findViewById<View>(R.id.lyShimmerOther)?.visibility == View.GONE }
        return act.findViewById(R.id.rvContent)
    }

    private fun sections(rv: RecyclerView) = (rv.adapter as SectionTaskAdapter).items

    @Test
    fun showsMakeUpRoomTasksBySectionInRoomOrder() {
        val rv = openBoard()
        // Two children means both section rows are laid out, and grid cards are read as laid-out
        // children.
        waitFor { rv.childCount == 2 }
        val shown = (0..1).map { i ->
            val row = rv.getChildAt(i)
            val grid = row.findViewById<RecyclerView>(R.id.rvContent)
            row.findViewById<TextView>(R.id.txtSection).text.toString() to
                (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.txtLocation).text.toString() }
        }
        // Room 102 appears in both sections: task 9 is a priority and task 3 is not, so the
        // section decides placement before the room does.
        assertEquals(listOf("Priorities" to listOf("101", "102"), "Other Rooms" to listOf("102", "201")), shown)
        assertEquals(listOf(listOf(1, 9), listOf(3, 2)), sections(rv).map { s -> s.tasks.map { it.id } })
        // To the staff list and back: the board's new view leaves one clock receiver.
        act.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.menuStaffList, 0)
        idle()
        Navigation.findNavController(act, R.id.navHostHome).popBackStack()
        waitFor { act.findViewById<View>(R.id.lyShimmerOther)?.visibility == View.GONE }
        // Counts the receivers filtered on ACTION_TIME_TICK after the board's view was destroyed
        // and rebuilt; a second one would mean the first view's receiver was left registered.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_TIME_TICK) })
    }

    /** Pages of 30 go into their sections; once a page comes back empty, scrolling asks for no more. */
    @Test
    fun appendsPagesUntilTheEnd() {
        (10..41).forEach { backend.store.tasks[it] = backend.store.tasks[2]!!.deepCopy().apply { addProperty("id", it) } }
        val rv = openBoard()
        // Four scrolls are more than the copies need, so the last ones reach the end-of-list
        // state; each waits for the spinner to hide before the next scroll.
        repeat(4) {
            rv.scrollBy(0, 50)
            waitFor { act.findViewById<View>(R.id.progressBarMore).visibility == View.GONE }
        }
        val (priority, other) = sections(rv)
        assertEquals(listOf(1, 9), priority.tasks.map { it.id })
        assertEquals(listOf(3, 2) + (10..41), other.tasks.map { it.id })
    }
}
