/*
 * Shows a paged list of tasks in two sections, Priorities and Other Rooms, under a header clock
 * that updates each minute. onViewCreated registers the clock receiver, builds the RecyclerView
 * and starts a first load. loadTasks fetches pages of tasks with status wait or process from
 * apiService, keyed by nextPageCursor, and either rebuilds both sections or appends to them. The
 * swipe refresh and LoadMoreListener share isLoadingMore, isEndReached and the visible spinners
 * with loadTasks, so each holds back while the other is visibly running. Every load runs under one
 * Job that onDestroy cancels.
 */
package com.nortevio.original.ui.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.R
import com.nortevio.original.common.BaseFragment
import com.nortevio.original.listener.LinearScrollListener
import com.nortevio.original.model.Section
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.ui.task.adapter.SectionTaskAdapter
import com.nortevio.original.ui.task.reassign.ReassignTaskAct
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.getLocalizedString
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.fragment_hk_list_task.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class HKListTaskFragment : BaseFragment() {
    @Inject
    lateinit var apiService: ApiService

    private lateinit var sectionAdapter: SectionTaskAdapter
    private lateinit var dateTimeChangedReceiver: BroadcastReceiver
    /**
     * Id of the last task in the previous page, passed as the cursor; null asks for the first
     * page.
     */
    private var nextPageCursor: Int? = null
    private var isLoadingMore = false
    private var isEndReached = false
    /**
     * Parent Job of every load coroutine. It lives with the fragment, not the view, so a load can
     * finish after its view is gone; that is why loadTasks reaches views through ?.
     */
    private val uiCoroutineContext: CoroutineContext = Job() + Dispatchers.Main

    private fun loadTasks(loadMore: Boolean = false) {
        CoroutineScope(uiCoroutineContext).launch {
            try {
                val status = arrayOf("wait", "process").joinToString(",")
                // Requests 30 tasks whose status is wait or process. await suspends on the main
                // dispatcher, so the adapter and views below are touched on the main thread.
                val response = apiService.getListTask(status, num = 30, cursor = nextPageCursor).await()
                if (response.isSuccessful) {
                    val tasks = response.body()?.result
                    // Sorting is done per page, so on an append the new tasks are sorted only
                    // among themselves and placed after the rows already shown.
                    val sorted = tasks?.sortedWith(FacilityNumberComparator())
                    // Only tasks with productType productId 3 are kept; the rest are dropped, though
                    // the cursor below still advances over them. A null body throws here, and the
                    // catch turns that into a toast.
                    val other = sorted?.filter { it.productType?.productId == 3 && !it.priority }!!.toMutableList()
                    val priority = sorted.filter { it.productType?.productId == 3 && it.priority }.toMutableList()
                    // A reload rebuilds the sections in a fixed order, with Priorities at index 0
                    // and Other Rooms at index 1. The append branch depends on that order and on a
                    // reload having run first.
                    if (!loadMore) { // reload数据
                        sectionAdapter.clearItems()
                        sectionAdapter.addItem(Section().also { it.title = "Priorities"; it.tasks = priority })
                        sectionAdapter.addItem(Section().also { it.title = "Other Rooms"; it.tasks = other })
                    } else {
                        val sectionPriority = sectionAdapter.getItem(0)
                        sectionPriority.tasks.addAll(priority)
                        sectionAdapter.setItem(0, sectionPriority)
                        val sectionOther = sectionAdapter.getItem(1)
                        sectionOther.tasks.addAll(other)
                        sectionAdapter.setItem(1, sectionOther)
                    }
                    if (tasks.isEmpty()) { // 已到达最后一页
                        isEndReached = true
                        nextPageCursor = null
                    }
                    // Example: a page of 30 tasks, of which 4 are priority and 10 are not, both
                    // with productId 3, adds 4 and 10 rows. The cursor becomes the id of the 30th
                    // task in server order, because tasks is unsorted. Only an empty page ends
                    // paging.
                    if (tasks.isNotEmpty()) {
                        nextPageCursor = tasks.last().id
                    }
                } else
                    context?.let {
                        Toast.makeText(it, ErrorHelper.parseErrorMessage(response), Toast.LENGTH_SHORT).show()
                    }
            } catch (exception: Exception) {
                context?.let {
                    Toast.makeText(it, ErrorHelper.errorMessage(exception), Toast.LENGTH_SHORT).show()
                }
            }
            // Runs after success, error response or exception alike. It either resets the more bar
            // and isLoadingMore, or stops the shimmers and the refresh spinner, so neither stays
            // on after a failure.
            if (loadMore) // 提示加载更多
                hideMoreProgressBar()
            else {
                lyShimmerPriority?.let {
                    it.stopShimmer()
                    it.visibility = View.GONE
                }
                lyShimmerOther?.let {
                    it.stopShimmer()
                    it.visibility = View.GONE
                }
                swipeRefresh?.isRefreshing = false
            }
        }
    }

    private fun setupToolbarMenu() {
        // Users whose role level is 1 get no menu, so the reassign entry never appears for them.
        if (PreferencesStore.user?.role?.level == 1) return
        toolbar.inflateMenu(R.menu.menu_hk_routines)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menuReassign -> {
                    ReassignTaskAct.start(context!!)
                    true
                }
                else -> super.onOptionsItemSelected(it)
            }
        }
    }

    private fun registerTimeTickReceiver() {
        // Fills the text at once, because ACTION_TIME_TICK only arrives when the minute changes.
        updateDateText()
        dateTimeChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action?.compareTo(Intent.ACTION_TIME_TICK) == 0)
                    updateDateText()
            }
        }
        context?.registerReceiver(dateTimeChangedReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    private fun updateDateText() {
        // Weekday, month, day, year and 24-hour time.
        txtDate?.text = DateUtil.formatMillis(System.currentTimeMillis(), "EEEE, MMM d yyyy HH:mm")
    }

    private fun setupRecyclerView() {
        sectionAdapter = SectionTaskAdapter(context!!)
        val layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        rvContent.setHasFixedSize(true)
        rvContent.layoutManager = layoutManager
        rvContent.adapter = sectionAdapter
        // The listener receives the same LinearLayoutManager for both of its parameters.
        rvContent.addOnScrollListener(LoadMoreListener(layoutManager, this, layoutManager))
    }

    private fun hideMoreProgressBar() {
        progressBarMore?.visibility = View.GONE
        // Clearing the flag lets LoadMoreListener request the next page again.
        isLoadingMore = false
    }

    override fun onRefresh() {
        toolbar.title = getLocalizedString(R.string.make_up_room)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills apiService. This runs before onViewCreated, so the first loadTasks call already
        // has it.
        ApiClientProvider.buildClient(context!!).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hk_list_task, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any load still waiting on the network. Coroutines launched later on this context
        // are cancelled at once.
        uiCoroutineContext.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This unregisters the receiver that onViewCreated registered for this view.
        context?.unregisterReceiver(dateTimeChangedReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerTimeTickReceiver()
        setupRecyclerView()
        lyShimmerPriority?.let {
            it.startShimmer()
            it.visibility = View.VISIBLE
        }
        lyShimmerOther?.let {
            it.startShimmer()
            it.visibility = View.VISIBLE
        }
        // A new view restarts paging from the first page.
        nextPageCursor = null
        loadTasks()
        swipeRefresh.setOnRefreshListener {
            // A visible more bar means an append is in progress. The refresh is dropped and its
            // spinner cleared instead of reloading underneath it. Otherwise both paging flags are
            // reset before the reload.
            if (progressBarMore.visibility == View.GONE) {
                nextPageCursor = null
                isEndReached = false
                loadTasks()
            } else
                swipeRefresh.isRefreshing = false
        }
        toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }
        setupToolbarMenu()
    }

    class FacilityNumberComparator: Comparator<Task> {
        /**
         * compareValues orders tasks with no facility or no number before all others.
         */
        override fun compare(first: Task, second: Task): Int =
            compareValues(first.facility?.number, second.facility?.number)
    }

    class LoadMoreListener(layoutManager: LinearLayoutManager, private val fragment: HKListTaskFragment, private val listManager: LinearLayoutManager)
        : LinearScrollListener(layoutManager) {
        override fun isLoading(): Boolean { // 是否正在加载更多
            return fragment.isLoadingMore
        }

        override fun onLoadMore() { // 未到最后一页时加载更多
            // Held back while a swipe refresh reloads from the first page.
            if (!fragment.isEndReached && fragment.swipeRefresh?.isRefreshing != true) {
                // Set before the request so that further scroll events do not start a second page;
                // hideMoreProgressBar clears it when loadTasks finishes.
                fragment.isLoadingMore = true
                fragment.progressBarMore?.visibility = View.VISIBLE
                fragment.loadTasks(true)
            }
        }
    }
}
