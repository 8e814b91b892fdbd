/*
 * Tests the task list screen in the home activity's navigation host in three forms: today,
 * upcoming and all tasks, each with its own toolbar title. The list loads in pages that start
 * after the last task id shown, so tests add copies of task 2 beyond the seed's nine tasks and
 * scroll until the load-more spinner stays hidden. A filter dialog with a nested user picker
 * narrows the list, and its reset must bring back the full paged list. Helpers read live views
 * through the activity, so they give meaningful results only after list() has waited for the
 * shimmer to hide.
 */
package com.nortevio.original.task

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.task.ListTaskFragment
import com.nortevio.original.ui.task.adapter.TaskAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class ListTaskTest : Harness() {
    private lateinit var act: HomeAct
    /**
     * A getter, so each use looks up the controller of the activity current at that moment.
     */
    private val nav get() = Navigation.findNavController(act, R.id.navHostHome)

    private fun openHome() {
        signIn("supervisor@hotel.test")
        act = Robolectric.buildActivity(HomeAct::class.java).setup().get()
    }

    /** Waits until the task list is on screen and loaded. */
    private fun list(): ListTaskFragment {
        val host = act.supportFragmentManager.findFragmentById(R.id.navHostHome)!!
        // Checks both the primary fragment and the shimmer, because right after navigating the old
        // fragment or an unloaded new one may still be showing.
        waitFor { host.childFragmentManager.primaryNavigationFragment is ListTaskFragment && view(R.id.lyShimmer).visibility == View.GONE }
        return host.childFragmentManager.primaryNavigationFragment as ListTaskFragment
    }

    private fun view(id: Int): View = act.findViewById(id)
    /**
     * Ids come from the adapter's items instead of laid-out children, so rows off screen still
     * count.
     */
    private fun shown() = (act.findViewById<RecyclerView>(R.id.rvContent).adapter as TaskAdapter).items.map { it.id }
    private fun title() = act.findViewById<Toolbar>(R.id.toolbar).title.toString()

    /** Scrolls to the end until no more pages come. */
    private fun scrollToEnd() = repeat(3) {
        act.findViewById<RecyclerView>(R.id.rvContent).scrollBy(0, 100_000)
        waitFor { view(R.id.progressBarMore).visibility != View.VISIBLE }
    }

    private fun dialog(tag: String): Fragment {
        // Dialogs are added to the list fragment's parent manager, so the list must be loaded
        // first; waiting for the view lets callers use requireView straight away.
        val fm = list().parentFragmentManager
        waitFor { fm.findFragmentByTag(tag)?.view != null }
        return fm.findFragmentByTag(tag)!!
    }

    /** Copies of task 2 as tasks 12..32: the first page of 25 ends at 27, the list at 32. */
    private val firstPage = (1..9) + (12..27)
    private val all = (1..9) + (12..32)
    private fun addTasks() = (12..32).forEach {
        backend.store.tasks[it] = backend.store.tasks[2]!!.deepCopy().apply { addProperty("id", it) }
    }

    @Test
    fun showsTodayUpcomingAndAllTasks() {
        openHome()
        waitFor { act.findViewById<View>(R.id.txtTodaySeeAll) != null }
        // Of the seed tasks, only 1, 2, 3, 4 and 6 belong to today's list.
        view(R.id.txtTodaySeeAll).performClick()
        list()
        assertEquals(R.id.listTaskTodayFragment, nav.currentDestination?.id)
        assertEquals("Today's tasks" to listOf(1, 2, 3, 4, 6), title() to shown())

        // Popping back rebuilds the home views, so the upcoming link is waited for again before it
        // is clicked.
        nav.popBackStack()
        waitFor { act.findViewById<View>(R.id.txtUpcomingSeeAll) != null }
        view(R.id.txtUpcomingSeeAll).performClick()
        list()
        assertEquals(R.id.listTaskFragment, nav.currentDestination?.id)
        assertEquals("Upcoming tasks" to listOf(5, 8, 9), title() to shown())

        nav.popBackStack()
        // All tasks has no link here, so the test navigates to it directly; with 9 tasks the list
        // fits one page.
        nav.navigate(R.id.listTaskFragment)
        list()
        assertEquals("All tasks" to (1..9).toList(), title() to shown())
    }

    /** 40 more tasks, of which only 50 is of today: the page after task 6 has none of today. */
    @Test
    fun todayListPagesPastAPageWithNoTaskOfToday() {
        (11..50).forEach { backend.store.tasks[it] = backend.store.tasks[if (it == 50) 2 else 8]!!.deepCopy().apply { addProperty("id", it) } }
        openHome()
        nav.navigate(R.id.listTaskTodayFragment)
        list()
        scrollToEnd()
        // Task 50 shows only if the list kept asking for pages after one that added no rows.
        assertEquals(listOf(1, 2, 3, 4, 6, 50), shown())
    }

    @Test
    fun loadsTheNextPageAfterTheLastId() {
        addTasks()
        openHome()
        nav.navigate(R.id.listTaskFragment)
        list()
        // Before any scroll exactly the first page shows, so a wrong page size or start id fails
        // here or after scrolling.
        assertEquals(firstPage, shown())
        scrollToEnd()
        assertEquals(all, shown())
    }

    /** Then the reset: the whole list again, every page of it, though the filtered list had reached its end and emptied. */
    @Test
    fun filtersByAssignedUserThenResets() {
        addTasks()
        // Task 5 is given to user 1; filtering on the first user in the picker then lists task 5
        // alone.
        backend.store.tasks[5]!!.getAsJsonObject("assignment").getAsJsonObject("user").addProperty("id", 1)
        openHome()
        nav.navigate(R.id.listTaskFragment)
        list()
        act.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFilter, 0)
        var filter = dialog("filter").requireView()
        filter.findViewById<View>(R.id.txtAssign).performClick()
        val picker = dialog("assign").requireView()
        val users = picker.findViewById<RecyclerView>(R.id.rvUser)
        // The picker lists two users; the first is picked and confirmed with select, which writes
        // its name into the filter's field.
        waitFor { users.childCount == 2 }
        users.getChildAt(0).performClick()
        picker.findViewById<View>(R.id.btnSelect).performClick()
        assertEquals("Sara Lind", filter.findViewById<TextView>(R.id.txtAssign).text.toString())
        filter.findViewById<View>(R.id.btnShow).performClick()
        list()
        // Scrolling to the end shows that no later page adds another match.
        scrollToEnd()
        assertEquals(listOf(5), shown())
        // The same filter once nothing matches it: an empty list, after which paging still resumes.
        backend.store.tasks[5]!!.getAsJsonObject("assignment").getAsJsonObject("user").addProperty("id", 2)
        act.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFilter, 0)
        dialog("filter").requireView().findViewById<View>(R.id.btnShow).performClick()
        list()
        assertEquals(emptyList<Int>(), shown())

        act.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFilter, 0)
        filter = dialog("filter").requireView()
        // The dialog keeps the last picked user until reset puts back the placeholder.
        assertEquals("Sara Lind", filter.findViewById<TextView>(R.id.txtAssign).text.toString())
        filter.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuReset, 0)
        assertEquals("Select user", filter.findViewById<TextView>(R.id.txtAssign).text.toString())
        filter.findViewById<View>(R.id.btnShow).performClick()
        list()
        // Reset restarts paging from the top: first page only, then every later page.
        assertEquals(firstPage, shown())
        scrollToEnd()
        assertEquals(all, shown())
    }
}
