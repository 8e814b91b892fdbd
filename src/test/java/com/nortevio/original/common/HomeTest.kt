/*
 * Checks the home screen's two task lists for a housekeeper against the backend's tasks. Today's
 * list shows at most five, and the upcoming list shows its own tasks with the empty-state view
 * hidden.
 */
package com.nortevio.original.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.R
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.task.adapter.TaskAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : ScreenHarness() {

    @Test
    fun listsAtMostFiveTodayAndUpcomingOpenTasks() {
        // Two more waiting tasks today: six for today, five shown.
        for (id in 10..11) backend.store.tasks[id] = backend.store.tasks[2]!!.deepCopy().apply { addProperty("id", id) }
        // The extra tasks are stored before sign-in and before the screen opens, so its first
        // request already sees them.
        signIn("housekeeper@hotel.test")
        val home = open(HomeAct::class.java)
        val today = home.findViewById<RecyclerView>(R.id.rvTodayTask).adapter as TaskAdapter
        val upcoming = home.findViewById<RecyclerView>(R.id.rvUpcomingTask).adapter as TaskAdapter
        waitFor { today.itemCount > 0 }
        // Today holds six tasks: 1 to 4 plus 10 fill the five rows, and 11 is left out.
        assertEquals(listOf(1, 2, 3, 4, 10), today.items.map { it.id })
        assertEquals(listOf(5, 8, 9), upcoming.items.map { it.id })
        assertEquals(View.GONE, home.findViewById<View>(R.id.lyNoUpcomingTask).visibility)
    }
}
