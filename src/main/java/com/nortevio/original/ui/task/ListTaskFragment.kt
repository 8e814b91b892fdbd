/*
 * Shows a paged list of tasks from ApiService, narrowed to today's or upcoming tasks by fragment
 * arguments, with a filter dialog opened from the toolbar menu. onViewCreated injects the service,
 * reads the arguments, builds the toolbar and recycler view, then loads the first page with a null
 * cursor. loadTasks runs a coroutine on the shared jobContext, which onDestroy cancels. A null
 * cursor replaces the adapter items behind a shimmer, while a non-null cursor appends them behind
 * a bottom progress bar. The scroll listener pages on with lastId until an empty page sets
 * endReached, and the loading flag holds back repeat requests.
 */
package com.nortevio.original.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.nortevio.original.R
import com.nortevio.original.listener.LinearScrollListener
import com.nortevio.original.model.Task
import com.nortevio.original.model.UserPair
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.ui.task.adapter.TaskAdapter
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.getLocalizedString
import com.nortevio.original.widget.NoContentView
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ListTaskFragment : Fragment() {
    /**
     * When both argument flags are true, todayOnly wins in both the title and filterTasks.
     */
    private var todayOnly = false
    private var upcomingOnly = false
    private var filter: UserPair = UserPair()

    @Inject
    lateinit var apiService: ApiService
    private lateinit var adapter: TaskAdapter
    /**
     * Set by LoadMoreListener and cleared only by hideMoreProgress, so first-page loads never
     * change it.
     */
    private var loading = false
    /**
     * Set only when the server returns an empty page, and reset only when a new filter is chosen.
     */
    private var endReached = false
    /**
     * Id of the last task in the latest non-empty server page, used as the cursor for the next
     * page.
     */
    private var lastId: Int? = null
    /**
     * One Job is shared by every load, so cancelling it stops all pending requests; the Main
     * dispatcher lets code after await touch views.
     */
    private val jobContext: CoroutineContext = Job() + Dispatchers.Main

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_task, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        jobContext.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before loadTasks, because apiService is lateinit and unset until injected.
        ApiClientProvider.buildClient(context!!).inject(this)

        //arguments
        arguments?.let {
            todayOnly = it.getBoolean("isToday")
            upcomingOnly = it.getBoolean("isUpcoming")
        }

        //toolbar
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = getLocalizedString(
                    if (todayOnly) R.string.today_task else if (upcomingOnly) R.string.upcoming_tasks else R.string.all_task
            )

            setNavigationOnClickListener {
                findNavController().popBackStack()
            }

            inflateMenu(R.menu.menu_task_list)

            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menuFilter -> {
                        FilterTaskDialogFragment.newInstance(filter)?.apply {
                            setListener {
                                this@ListTaskFragment.filter = it
                                // A new filter restarts from the first page.
                                endReached = false
                                // The null cursor makes this load replace the list instead of
                                // appending to it.
                                loadTasks(null, it)
                            }
                            show(this@ListTaskFragment.fragmentManager!!, "filter")
                        }
                    }
                }

                // Returning true marks every menu click as handled, not only the filter item.
                true
            }
        }

        //recycler view
        setupRecyclerView()

        //load data
        loadTasks(null, filter)
    }

    /**
     * Filters each page on the client, so a page of 25 tasks with 10 matching shows 10. In both
     * filtered modes, a task with a null assignment throws here, and the catch in loadTasks shows
     * that as a toast.
     */
    private fun filterTasks(list: List<Task>): List<Task> {
        return when {
            todayOnly -> {
                list.filter { t -> t.assignment!!.isScheduleDateValid() }.toMutableList()
            }
            upcomingOnly -> {
                list.filter { t -> t.assignment!!.isScheduleActive() }.toMutableList()
            }
            else -> list
        }
    }

    private fun loadTasks(cursor: Int?, filter: UserPair) {
        if (cursor == null)
            view?.findViewById<ShimmerFrameLayout>(R.id.lyShimmer)?.let {
                it.visibility = View.VISIBLE
                it.startShimmer()
            }
        else
            view?.findViewById<ProgressBar>(R.id.progressBarMore)?.visibility = View.VISIBLE

        CoroutineScope(jobContext).launch {
            try {
                // Every page asks for 25 tasks; the two user ids are null when the filter has no
                // user set.
                val res = apiService.getListTaskFiltered(
                        25,
                        cursor,
                        filter.firstNote,
                        filter.firstUser?.userId,
                        filter.secondUser?.userId,
                        filter.secondNote
                ).await()

                if (res.isSuccessful) {
                    // A null body or result throws here and is reported by the catch block below.
                    res.body()?.result!!.let {
                        // A null cursor means a first load or a new filter, so the items are
                        // replaced. Any other cursor appends the page.
                        if (cursor == null) adapter.replaceItems(filterTasks(it))
                        else adapter.addItems(filterTasks(it))

                        // Only an empty server page ends paging. A page that filterTasks emptied
                        // still advances lastId, so loading continues.
                        if (it.isEmpty()) endReached = true
                        else lastId = it.last().id
                    }
                } else
                    context?.let {
                        Toast.makeText(
                                it,
                                ErrorHelper.instance.parseErrorMessage(res),
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                // Runs after both successful and failed responses, but not after an exception.
                updateEmptyView()
            } catch (e: Exception) {
                context?.let {
                    Toast.makeText(
                            it,
                            ErrorHelper.instance.errorMessage(e),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Placed after the try/catch so the indicator hides on success, error response or
            // exception. The paging path also clears loading through hideMoreProgress.
            if (cursor == null)
                view?.findViewById<ShimmerFrameLayout>(R.id.lyShimmer)?.let {
                    it.visibility = View.GONE
                    it.stopShimmer()
                }
            else
                hideMoreProgress()
        }
    }

    private fun setupRecyclerView() {
        // onViewCreated calls this before the first loadTasks, so the lateinit adapter exists when
        // results arrive.
        adapter = TaskAdapter(context!!)
        val layoutManager = LinearLayoutManager(
                context!!,
                LinearLayoutManager.VERTICAL,
                false
        )
        val divider = DividerItemDecoration(context!!, layoutManager.orientation)
        divider.setDrawable(context!!.getDrawable(R.drawable.line_gray)!!)

        requireView().findViewById<RecyclerView>(R.id.rvContent).apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            addItemDecoration(divider)
            adapter = this@ListTaskFragment.adapter
            addOnScrollListener(LoadMoreListener(layoutManager))
        }
    }

    /**
     * The empty view appears when the adapter holds no items, for example when the today filter
     * removed every task from the first page.
     */
    private fun updateEmptyView() {
        requireView().findViewById<NoContentView>(R.id.lyNoContent).visibility =
                if (adapter.items.isEmpty()) View.VISIBLE
                else View.GONE
    }

    private fun hideMoreProgress() {
        view?.findViewById<ProgressBar>(R.id.progressBarMore)?.visibility = View.GONE
        loading = false
    }

    private inner class LoadMoreListener(layoutManager: LinearLayoutManager) :
            LinearScrollListener(layoutManager) {
        override fun onLoadMore() {
            // Needs items already shown, so no page is requested before the first load fills the
            // list or after a filter empties it.
            if (adapter.itemCount > 0 && !endReached) {
                // isLoading reports this flag to LinearScrollListener until hideMoreProgress
                // clears it when the page finishes.
                loading = true
                view?.findViewById<ProgressBar>(R.id.progressBarMore)?.visibility =
                        View.VISIBLE
                // The id of the last task the server returned is passed as the cursor, so the next
                // page starts after it even when the today or upcoming filter hid that task.
                loadTasks(lastId, filter)
            }
        }

        override fun isLoading(): Boolean {
            return loading
        }

    }
}
