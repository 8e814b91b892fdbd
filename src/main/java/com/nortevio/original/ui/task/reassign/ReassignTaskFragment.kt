/*
 * Lists tasks in the "wait" state, 25 per page, and lets the user tick some of them and reassign
 * every ticked task to one chosen user. fetchTasks appends each page to ReassignAdapter, keeps the
 * last task id as the cursor for the next page, and re-sorts by room or by staff name; the scroll
 * listener calls it again near the end of the list. The toolbar's submit item is enabled only
 * while a row is ticked, and it opens a user picker or, once a user is known, a confirm dialog.
 * reassignTo narrows the list to the ticked rows and sends one PATCH per row, marking each row
 * SUCCESS or FAIL.
 */
package com.nortevio.original.ui.task.reassign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.R
import com.nortevio.original.R.id as ViewId
import com.nortevio.original.common.BaseFragment
import com.nortevio.original.listener.Callback
import com.nortevio.original.listener.LinearScrollListener
import com.nortevio.original.model.PatchOperation
import com.nortevio.original.model.Resource
import com.nortevio.original.model.Task
import com.nortevio.original.model.User
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.status.Status
import com.nortevio.original.ui.common.ConfirmDialogFragment
import com.nortevio.original.ui.common.LoadingDialogFragment
import com.nortevio.original.ui.common.SelectUserDialogFragment
import com.nortevio.original.utils.AnimationHelper
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.showToast
import com.nortevio.original.widget.NoContentView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject

class ReassignTaskFragment : BaseFragment() {

    /**
     * Filled in onCreate, which the fragment lifecycle runs before onViewCreated starts the first
     * fetch.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Main-thread context shared by every coroutine launched here; cancelling it in onDestroy
     * stops any fetch or PATCH loop still waiting on a response.
     */
    private val job: CoroutineContext = Job() + Dispatchers.Main

    private lateinit var reassignAdapter: ReassignAdapter
    /**
     * True from the moment the scroll listener asks for more until hideProgress runs at the end of
     * fetchTasks; the listener reads it through isLoading so requests do not overlap.
     */
    private var loadingMore: Boolean = false
    /**
     * Set when a page comes back empty, after which onLoadMore stops fetching.
     */
    private var endReached: Boolean = false
    /**
     * Page cursor for getListTask: null asks for the first page, and it also limits the empty
     * view, sort bar and retry link to that first page.
     */
    private var lastId: Int? = null
    /**
     * Once set, the submit button opens the confirm dialog instead of the user picker.
     */
    private var selectedUser: User? = null
    /**
     * True sorts by facility number, false by the assigned user's full name.
     */
    private var sortByRoom = true

    private fun reassignTo(user: User) {
        selectedUser = user
        this.setSubmitEnabled(false)
        val loadingDialog = LoadingDialogFragment.newInstance()
        loadingDialog?.show(fragmentManager!!, "loading")
        // Rows whose isLoading flag is set are the ticked ones: with 10 rows loaded and 3 ticked,
        // the adapter is left showing those 3. isUpdating keeps the selection listener and
        // load-more from acting on this narrowed list.
        val tickedItems = this.reassignAdapter.items.filter {
            it.isLoading
        }.toMutableList()
        this.reassignAdapter.isUpdating = true
        this.reassignAdapter.items = tickedItems

        // reassign: the PATCHes run one after another on a coroutine, so the screen stays live
        CoroutineScope(job).launch {
            for ((index, item) in reassignAdapter.items.withIndex()) {
                val body = PatchOperation().apply {
                    op = "replace"
                    path = "/assignment/user"
                    value = user
                }
                val operations = mutableListOf(body)

                // Statuses stay on the adapter items between submits, so a second submit after 2
                // of 3 rows failed resends only those 2.
                if (item.status != Status.SUCCESS)
                    // Each PATCH is awaited in turn, so the rows are sent one after another and the
                    // loop ends only when all have answered.
                    run {
                        try {
                            val response = apiService.patchTaskStatus(item.data!!.id, operations).await()
                            if (response.isSuccessful) {
                                item.status = Status.SUCCESS
                                // If the body or its result is null, the !! throws and the catch
                                // below marks the row FAIL.
                                item.data = response.body()?.result!!
                                // Redraws only this row, at its index in the narrowed list.
                                this@ReassignTaskFragment.reassignAdapter.update(index, item)
                            } else {
                                item.status = Status.FAIL
                                this@ReassignTaskFragment.reassignAdapter.update(index, item)
                            }
                        } catch (e: Exception) {
                            item.status = Status.FAIL
                            this@ReassignTaskFragment.reassignAdapter.update(index, item)
                        }
                    }
            }
            // Reached only after every row has answered, success or not.
            loadingDialog?.dismissAllowingStateLoss()
            // remove toolbar menu if success
            if (reassignAdapter.items.all { it.status == Status.SUCCESS }) {
                requireView().findViewById<Toolbar>(ViewId.toolbar)
                    .menu.clear()
            } else {
                // Lets the user submit again; only rows not yet SUCCESS will be sent.
                setSubmitEnabled(true)
            }
        }
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        // The submit action is taken as item 0 of the toolbar menu, so the menu must already be
        // inflated by setupToolbar.
        requireView().findViewById<Toolbar>(ViewId.toolbar)
            .menu.getItem(0).isEnabled =
            enabled
    }

    private fun setupToolbar() {
        requireView().findViewById<Toolbar>(ViewId.toolbar)
            .setOnClickListener {
                // Tapping anywhere on the toolbar closes the host activity.
                baseAct.finish()
            }

        requireView().findViewById<Toolbar>(ViewId.toolbar)
            .inflateMenu(R.menu.menu_reassign)

        requireView().findViewById<Toolbar>(ViewId.toolbar)
            .setOnMenuItemClickListener { item: MenuItem? ->
                when (item!!.itemId) {
                    R.id.menuSubmit -> {
                        if (selectedUser == null)
                            showUserPicker()
                        else
                            showConfirmDialog()
                    }
                }
                true
            }

        // Starts disabled until the user ticks a row.
        setSubmitEnabled(false)
    }

    private fun setupRecyclerView() {
        reassignAdapter = ReassignAdapter(context!!)
        reassignAdapter.setOnSelectionChanged { _, _ ->
            if (!reassignAdapter.isUpdating) {
                // Enables submit only while at least one row is ticked.
                val hasItem = reassignAdapter.items.any { it.isLoading }
                setSubmitEnabled(hasItem)
            }
        }
        val layoutManager =
            LinearLayoutManager(
                context!!,
                RecyclerView.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(ViewId.rvContent).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            this.layoutManager = layoutManager
            adapter = reassignAdapter
            addOnScrollListener(object : LinearScrollListener(layoutManager) {
                override fun onLoadMore() {
                    loadingMore = true
                    // Loads more only when a page is already shown, no reassignment is running and
                    // the last fetch was not empty; loadingMore is set before this check.
                    if (reassignAdapter.itemCount > 0
                        && !reassignAdapter.isUpdating
                        && !endReached
                    ) {
                        requireView().findViewById<ProgressBar>(ViewId.progressBarMore)
                            ?.visibility =
                            View.VISIBLE
                        fetchTasks()
                    }
                }

                override fun isLoading(): Boolean {
                    return loadingMore
                }
            })
        }

    }

    private fun fetchTasks() {
        // Order matters here: updateEmptyView and showSortBar run while lastId still holds the
        // previous cursor, so their null checks pick out the first page; lastId is only then moved
        // to the last task of this page.
        CoroutineScope(job).launch {
            try {
                val response = apiService.getListTask("wait", 25, lastId).await()
                if (response.isSuccessful) {
                    val tasks = response.body()?.result!!

                    tasks.forEach {
                        val resource = Resource<Task>().apply {
                            this.data = it
                        }
                        reassignAdapter.add(resource)
                    }

                    if (tasks.isEmpty()) {
                        // An empty page means the list is complete; further scrolling will not
                        // fetch.
                        endReached = true
                    }

                    updateEmptyView()

                    if (tasks.isNotEmpty()) {
                        showSortBar()
                        // Taken from the page as the server returned it, before sortList reorders
                        // the rows.
                        lastId = tasks.last().id
                    }
                    sortList()
                } else {
                    // On failure a toast shows the error, and the retry link appears only if no
                    // page has loaded yet.
                    this@ReassignTaskFragment.context?.showToast(ErrorHelper.parseErrorMessage(response))
                    showRetry()
                }
            } catch (e: Exception) {
                this@ReassignTaskFragment.context?.showToast(ErrorHelper.errorMessage(e))
                showRetry()
            }
            // Runs after success and failure alike, hiding both spinners and clearing loadingMore
            // so the next scroll can fetch again.
            hideProgress()
        }
    }

    private fun updateEmptyView() {
        view?.findViewById<NoContentView>(ViewId.lyNoContent)?.run {
            // The empty view shows only when the first page itself came back with no rows.
            visibility = if (lastId == null && reassignAdapter.items.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun hideProgress() {
        view?.findViewById<ProgressBar>(ViewId.progressBar)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(ViewId.progressBarMore)?.visibility = View.GONE
        loadingMore = false
    }

    private fun showRetry() {
        if (lastId == null) {
            view?.findViewById<TextView>(ViewId.txtRetryAgain)?.visibility = View.VISIBLE
        }
    }

    private fun showSortBar() {
        // Because fetchTasks calls this before setting lastId, the bar slides in once, on the
        // first non-empty page.
        if (lastId == null) {
            view?.findViewById<CardView>(ViewId.lySort)?.visibility = View.VISIBLE
            AnimationHelper.startSlideFromBottom(context!!,
                requireView().findViewById<CardView>(ViewId.lySort))
        }
    }

    private fun sortList() {
        // Sorts the adapter's own list in place; sortBy is stable and puts rows with a null key
        // first.
        val items = reassignAdapter.items
        if (items.size > 1) {
            if (sortByRoom)
                items.sortBy {
                    it.data?.facility?.number
                }
            else
                items.sortBy {
                    it.data?.assignment?.user?.name?.fullName
                }
        }
        // Called even for 0 or 1 rows, so newly added rows are drawn.
        reassignAdapter.notifyDataSetChanged()
    }

    private fun showUserPicker() {
        // The chosen user goes straight to reassignTo, which starts the PATCH loop with no further
        // confirmation.
        SelectUserDialogFragment.newInstance("Choose user to be given the selected task", true)
            ?.let { dialog ->
                dialog.setOnUserSelected {
                    reassignTo(it)
                }
                dialog.show(fragmentManager!!, "reassign dialog")
            }
    }

    private fun showConfirmDialog() {
        ConfirmDialogFragment.newInstance(
            "Do you want to submit or change ${selectedUser?.name?.fullName!!}?",
            getString(R.string.submit_now),
            getString(R.string.change)
        )?.let { dialog ->
            dialog.setCallback(object : Callback<Boolean> {
                // True opens the picker to choose another user; false dismisses the dialog and
                // reassigns to the user already chosen.
                override fun onResult(result: Boolean) {
                    if (result)
                        showUserPicker()
                    else {
                        dialog.dismiss()
                        reassignTo(selectedUser!!)
                    }
                }
            })
            dialog.show(fragmentManager!!, "check dialog")
        }

    }

    override fun onRefresh() {
        requireView().findViewById<Toolbar>(ViewId.toolbar).title = getString(R.string.reassign)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injects apiService before any view or coroutine can use it.
        ApiClientProvider.buildClient(context!!).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reassign_task, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any fetch or PATCH loop still running.
        job.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar is set up first because the adapter's selection listener changes the menu
        // item that setupToolbar inflates.
        setupToolbar()
        setupRecyclerView()
        fetchTasks()

        requireView().findViewById<TextView>(ViewId.txtSortByRoom)
            .setOnClickListener {
                sortByRoom = true
                sortList()
            }
        requireView().findViewById<TextView>(ViewId.txtSortByStaff)
            .setOnClickListener {
                sortByRoom = false
                sortList()
            }

        requireView().findViewById<TextView>(ViewId.txtRetryAgain)
            .setOnClickListener {
                // Retry starts over from the first page: the cursor is cleared, the rows are
                // removed and the full-screen spinner replaces the retry link.
                lastId = null
                reassignAdapter.clear()
                requireView().findViewById<TextView>(ViewId.txtRetryAgain).visibility = View.GONE
                requireView().findViewById<ProgressBar>(ViewId.progressBar).visibility = View.VISIBLE
                fetchTasks()
            }
    }
}
