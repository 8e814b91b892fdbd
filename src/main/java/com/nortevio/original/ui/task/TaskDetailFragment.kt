/*
 * Shows one task in detail and lets the user move it through its progress states: wait, process,
 * complete and inspected. onViewCreated takes the task from the arguments and fetches a fresh copy
 * by id. bindDetails then fills the views and calls setupMenu, bindStatusButtons, bindImages and
 * bindGuestInfo. processTask, inspectTask and completeTask send changes to the API and rebind the
 * returned task through bindTask. All of them share the task field, and completeTask also reads
 * the images and note chosen in ProcessTaskFragment. While the fragment is started, EventBus task
 * events for the same id trigger a refetch.
 */
package com.nortevio.original.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nortevio.original.R
import com.nortevio.original.common.BaseFragment
import com.nortevio.original.listener.Callback
import com.nortevio.original.model.Label
import com.nortevio.original.model.PatchOperation
import com.nortevio.original.model.ProgressLog
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.tasks.TaskWrapper
import com.nortevio.original.ui.GuidelinesDialogFragment
import com.nortevio.original.ui.common.ConfirmDialogFragment
import com.nortevio.original.ui.common.LoadingDialogFragment
import com.nortevio.original.ui.task.adapter.ImageViewAdapter
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.EventBusHelper
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.getLocalizedString

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

/**
 * A BaseFragment whose onRefresh override fills every title label with a localized string.
 */
class TaskDetailFragment : BaseFragment() {

    /**
     * Injected in onCreate by the component that ApiClientProvider builds, so it is set before
     * onViewCreated starts the first fetch.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Starts as an empty Task(), then is replaced from the arguments and after that by each server
     * response; every binder reads this field, not the arguments.
     */
    private var task: Task = Task()
    /**
     * Context for fetchTask coroutines only; onDestroy cancels it, which stops a fetch that is
     * still waiting.
     */
    private val mainContext = Dispatchers.Main + Job()
    /**
     * Parent job for the process, inspect and complete requests, cancelled in onDestroy alongside
     * mainContext.
     */
    private val job = Job()

    /**
     * Assigned in setupImageList. fetchTask awaits its response before calling bindDetails, so
     * onViewCreated has created the adapter by the time bindImages runs.
     */
    private lateinit var imageAdapter: ImageViewAdapter
    /**
     * Holds the Labels picked in ProcessTaskFragment; completeTask turns their hint values into
     * the image urls of the completion log entry.
     */
    private val images = mutableListOf<Label>()
    /**
     * Note from the same ProcessTaskFragment submit; it stays empty if nothing was submitted, and
     * completeTask still sends it.
     */
    private var note: String = ""

    /**
     * Takes a task returned by a status change and rebinds only the status area; the text fields,
     * images and guest info keep what bindDetails last set.
     */
    private fun bindTask(task: Task) {
        // Writing the newest task back into the arguments means that a recreated view reads this
        // copy in onViewCreated; if arguments is null, nothing is stored.
        arguments?.putParcelable("task", task)
        this.task = task
        // The edit menu exists only for waiting tasks, so it is removed as soon as the task leaves
        // wait.
        if (this.task.progress != "wait") {
            view!!.findViewById<Toolbar>(R.id.toolbar).menu.clear()
        }
        bindStatusButtons()
    }

    /**
     * Shows a loading dialog, awaits getTask and on success replaces task and runs bindDetails.
     * Each path, success, error response or exception, ends by dismissing the dialog with state
     * loss allowed, so a late response does not throw.
     */
    private fun fetchTask(id: Int) {
        val loadingDialogFragment = LoadingDialogFragment.newInstance()
        loadingDialogFragment?.show(childFragmentManager, "task")
        CoroutineScope(mainContext).launch {
            try {
                val response = apiService.getTask(id).await()
                if (response.isSuccessful) {
                    // A missing body or result throws here; the catch below shows the error as a
                    // toast, and the old task stays bound.
                    task = response.body()!!.result!!
                    bindDetails()
                    loadingDialogFragment?.dismissAllowingStateLoss()
                } else {
                    context?.toast(ErrorHelper.instance.parseErrorMessage(response))
                    loadingDialogFragment?.dismissAllowingStateLoss()
                }
            } catch (e: Exception) {
                context?.toast(ErrorHelper.instance.errorMessage(e))
                loadingDialogFragment?.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Builds the toolbar's edit menu for waiting tasks. A user whose role level is 1 returns early
     * and gets no menu at all.
     */
    private fun setupMenu() {
        PreferencesStore.user.let {
            // A null user, or a role with any other level, falls through to the progress check.
            if (it != null && it.role?.level == 1) {
                return
            }
        }
        if (task.progress == "wait") {
            // The menu is cleared before it is inflated, because bindDetails runs again on every
            // fetch and would otherwise add the items twice.
            view!!.findViewById<Toolbar>(R.id.toolbar).menu.clear()
            view!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_task_detail)
            view!!.findViewById<Toolbar>(R.id.toolbar)
                .setOnMenuItemClickListener {
                    when (it?.itemId) {
                        R.id.menuTaskEdit -> {
                            val bundle = Bundle()
                            bundle.putParcelable("task", task)
                            bundle.putBoolean("isEdit", true)
                            // The edit screen gets the current task plus isEdit = true.
                            findNavController().navigate(
                                R.id.action_taskDetail_to_editTask,
                                bundle
                            )
                            return@setOnMenuItemClickListener true
                        }
                        else -> return@setOnMenuItemClickListener super.onOptionsItemSelected(it)
                    }
                }
        }
    }

    private fun setupImageList() {
        // A horizontal, fixed-size list for the task's images.
        imageAdapter = ImageViewAdapter(context!!)
        val rvImage = view!!.findViewById<RecyclerView>(R.id.rvImage)
        rvImage.setHasFixedSize(true)
        rvImage.layoutManager = LinearLayoutManager(rvImage.context, RecyclerView.HORIZONTAL, false)
        rvImage.adapter = imageAdapter
    }

    /**
     * Adds the task's image urls to the adapter and shows the list once it holds at least one
     * item; this method never hides it again.
     */
    private fun bindImages() {
        imageAdapter.addItems(task.imageUrls)
        if (imageAdapter.itemCount > 0) {
            val rvImage = view!!.findViewById<RecyclerView>(R.id.rvImage)
            rvImage.visibility = View.VISIBLE
        }
    }

    private fun bindDetails() {
        // The toolbar's back arrow behaves like the system back button.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        view!!.findViewById<TextView>(R.id.txtTitle).text = task.title
        view!!.findViewById<TextView>(R.id.txtTaskId).text = task.id.toString()
        // A number of 0 shows as empty. For a room named A with number 12 the location reads "A /
        // 12"; for a non-room it uses the floor, so "A / 3".
        val seatNumber = if (task.facility?.number == 0) (
            "") else (
            task.facility?.number.toString())
        view!!.findViewById<TextView>(R.id.txtLocation).text =
            if (task.facility?.type == "room") ("${task.facility?.name} / $seatNumber") else ("${task.facility?.name} / ${task.facility?.floor}")
        view!!.findViewById<TextView>(R.id.txtCreator).text = task.creator?.name?.fullName
        view!!.findViewById<TextView>(R.id.txtNote).text =
            if (task.note.isNotEmpty()) task.note else getLocalizedString(R.string.no_note)
        view!!.findViewById<TextView>(R.id.txtCreatedTime).text =
            DateUtil.reformat(task.createTime, "dd-MM-yyyy HH:mm")
        view!!.findViewById<TextView>(R.id.txtAssignUser).text =
            if (task.assignment?.user != null) task.assignment?.user?.name?.fullName else "-"
        // A null assignment or schedule throws here. When called from fetchTask, this lands in its
        // catch as a toast, and the bindings below are skipped.
        view!!.findViewById<TextView>(R.id.txtDueDate).text =
            DateUtil.reformat(task.assignment?.schedule!!, "dd-MM-yyyy HH:mm")

        // These run after the text fields are set, so the menu and buttons reflect the task that
        // was just fetched.
        setupMenu()
        bindStatusButtons()
        bindImages()
        bindGuestInfo()
    }

    private fun bindGuestInfo() {
        // A task whose facility has no reservation is treated as an ordinary task: the guest
        // section is hidden and nothing else in this method runs.
        val reservation = task.facility?.reservation ?: return bindOrdinaryTaskView()

        // Both times must be present; a reservation without either throws here.
        val checkInTime = DateUtil.reformat(reservation.checkInTime, "dd-MM-yyyy HH:mm")
        val checkOutTime = DateUtil.reformat(reservation.checkOutTime, "dd-MM-yyyy HH:mm")

        view!!.findViewById<TextView>(R.id.txtCheckInTime).text = checkInTime
        view!!.findViewById<TextView>(R.id.txtCheckOutTime).text = checkOutTime

        // Only the first guest's name is shown; a null or empty list shows "-".
        reservation.guests.let { guests ->
            if (guests.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.txtGuestName)
                    .text = "-"
            } else {
                view!!.findViewById<TextView>(R.id.txtGuestName)
                    .text = guests[0].name?.fullName
            }
        }
    }

    private fun bindOrdinaryTaskView() {
        view!!.findViewById<LinearLayout>(R.id.lyGuest).visibility = View.GONE
    }

    /**
     * Counts the checked guidelines for the label. With 0 checked it reads "List of Guidelines";
     * with 2 of 5 checked it reads "2 Checked". showGuidelinesDialog calls this again after each
     * change.
     */
    private fun updateGuidelineCount() {
        val count = task.guidelines.filter {
            it.checked
        }.size

        view!!.findViewById<TextView>(R.id.txtGuidelines).text = if (count == 0) {
            "List of Guidelines"
        } else {
            "$count Checked"
        }
    }

    /**
     * Of the four status buttons, the one matching task.progress gets a filled background and
     * white text; the others get a bordered background with their status colour. After that it
     * sets the visibility and listeners of the action controls for the current progress. It runs
     * on each bindTask and bindDetails, so the listeners set here are reassigned each time.
     */
    private fun bindStatusButtons() {
        // set button waiting
        view!!.findViewById<AppCompatButton>(R.id.btnWaiting)
            .setBackgroundResource(
                if (task.progress == "wait") R.drawable.bg_waiting_rounded_4 else R.drawable.bg_waiting_rounded_4_border
            )
        view!!.findViewById<AppCompatButton>(R.id.btnWaiting)
            .setTextColor(
                if (task.progress == "wait") ContextCompat.getColor(
                    view!!.findViewById<AppCompatButton>(R.id.btnWaiting).context,
                    android.R.color.white
                )
                else ContextCompat.getColor(
                    view!!.findViewById<AppCompatButton>(R.id.btnWaiting).context,
                    R.color.redStatus
                )
            )

        // set button process
        view!!.findViewById<AppCompatButton>(R.id.txtProcess)
            .setBackgroundResource(
                if (task.progress == "process") R.drawable.bg_process_rounded_4
                else R.drawable.bg_process_rounded_4_border
            )
        view!!.findViewById<AppCompatButton>(R.id.txtProcess)
            .setTextColor(
                if (task.progress == "process") ContextCompat.getColor(
                    view!!.findViewById<AppCompatButton>(R.id.txtProcess).context,
                    android.R.color.white
                )
                else ContextCompat.getColor(
                    view!!.findViewById<AppCompatButton>(R.id.txtProcess).context,
                    R.color.yellowStatus
                )
            )

        // Set button complete
        view!!.findViewById<AppCompatButton>(R.id.txtComplete)
            .setBackgroundResource(
                if (task.progress == "complete") R.drawable.bg_complete_rounded_4
                else R.drawable.bg_complete_rounded_4_border
            )
        view!!.findViewById<AppCompatButton>(R.id.txtComplete)
            .setTextColor(
                if (task.progress == "complete") ContextCompat.getColor(
                    view!!.findViewById<AppCompatButton>(R.id.txtComplete).context,
                    android.R.color.white
                )
                else ContextCompat.getColor(
                    view!!.findViewById<AppCompatButton>(R.id.txtComplete).context,
                    R.color.blueStatus
                )
            )

        // set button checked inspected
        view!!.findViewById<AppCompatButton>(R.id.txtCheckedInspected)
            .setBackgroundResource(
                if (task.progress == "inspected") R.drawable.bg_inspected_rounded_4
                else R.drawable.bg_inspected_rounded_4_border
            )
        view!!.findViewById<AppCompatButton>(R.id.txtCheckedInspected)
            .setTextColor(
                if (task.progress == "inspected")
                    ContextCompat.getColor(
                        view!!.findViewById<AppCompatButton>(R.id.txtCheckedInspected).context,
                        android.R.color.white
                    )
                else ContextCompat.getColor(
                    view!!.findViewById<AppCompatButton>(R.id.txtCheckedInspected).context,
                    R.color.greenStatus
                )
            )

        // Bind status text
        view!!.findViewById<TextView>(R.id.txtStatus).text =
            task.facility?.status?.name

        // Bind process button
        view!!.findViewById<AppCompatButton>(R.id.btnProcess).visibility =
            if (task.progress == "wait") View.VISIBLE else View.GONE
        // Only waiting tasks get a process action; the schedule checks are taken once, here, so a
        // click uses the values from the time of binding.
        if (task.progress == "wait") {
            val assignment = task.assignment!!
            val isScheduleDateValid = assignment.isScheduleDateValid()
            val isScheduleValid = assignment.isScheduleValid()
            view!!.findViewById<AppCompatButton>(R.id.btnProcess).setOnClickListener {
                // The task can be processed if either the schedule date or the schedule passes its
                // check; only when both fail is it refused as upcoming.
                if (!isScheduleDateValid && !isScheduleValid) {
                    context?.toast(R.string.can_not_process_upcoming_task)
                } else {
                    // Asks for confirmation first; only a true result starts processTask.
                    val dialogFragment =
                        ConfirmDialogFragment.newInstance(
                            getLocalizedString(R.string.process_confirmation)
                        )
                    dialogFragment?.setCallback(
                        object : Callback<Boolean> {
                            override fun onResult(result: Boolean) {
                                if (result) processTask()
                            }
                        }
                    )
                    dialogFragment?.show(childFragmentManager, "task detail")
                }
            }
        }

        // Bind seelog button and footer
        view!!.findViewById<LinearLayout>(R.id.lySeeLog)
            .visibility = if (task.progress == "wait") View.GONE else View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.lySeeLog).setOnClickListener {
            openProgress()
        }

        if (task.progress == "complete") {
            view!!.findViewById<AppCompatButton>(R.id.txtComplete).setOnClickListener {
                openProgress()
            }
        }

        // The complete footer is only visible while the task is in process, which gates
        // btnComplete.
        view!!.findViewById<RelativeLayout>(R.id.lyCompleteFooter).visibility =
            if (task.progress == "process") View.VISIBLE else View.GONE

        // Bind complete button
        view!!.findViewById<AppCompatButton>(R.id.btnComplete).setOnClickListener {
            completeTask()
        }

        // ProcessTaskFragment collects images and a note for the completion without sending
        // anything itself.
        view!!.findViewById<ImageView>(R.id.btnAddFab).setOnClickListener {
            val processTaskFragment = ProcessTaskFragment.newInstance(task)
            // The picked images and note are kept here until completeTask sends them as the
            // task's new progress-log entry.
            processTaskFragment?.setOnSubmit { data, _note ->
                images.clear()
                images.addAll(data)
                note = _note
            }
            processTaskFragment?.show(childFragmentManager, "processtask")
        }

        // Bind process button
        if (task.progress == "process") {
            view!!.findViewById<AppCompatButton>(R.id.txtProcess).setOnClickListener {
                openProgress()
            }
        }

        // isReopenable alone decides whether the inspect button shows; progress is not checked
        // here.
        if (task.isReopenable) {
            view!!.findViewById<AppCompatButton>(R.id.btnChecked).let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    inspectTask()
                }
            }
        } else {
            view!!.findViewById<AppCompatButton>(R.id.btnChecked).visibility = View.GONE
        }

        if (task.progress == "inspected") {
            view!!.findViewById<AppCompatButton>(R.id.txtCheckedInspected).setOnClickListener {
                openProgress()
            }
        }

        // Guidelines
        view!!.findViewById<LinearLayout>(R.id.lyGuidelines).visibility =
            if (task.productType?.productId == 3 && task.progress != "wait") View.VISIBLE else View.GONE

        // The listener is set even when the row is hidden; it opens the guidelines dialog.
        updateGuidelineCount()
        view!!.findViewById<TextView>(R.id.txtGuidelines).setOnClickListener {
            showGuidelinesDialog()
        }
    }

    /**
     * Sends one replace operation that sets /progress to "process" through patchTask. On success
     * the returned task is rebound; on failure a toast shows and the local task is left unchanged.
     */
    private fun processTask() {
        val ops = mutableListOf(
            PatchOperation().apply {
                op = "replace"
                path = "/progress"
                value = "process"
            }
        )

        val loadingDialogFragment = LoadingDialogFragment.newInstance(R.string.task_processing)
        loadingDialogFragment?.show(childFragmentManager, "loading")

        // Runs under job so that onDestroy cancels it; the dialog is dismissed after both success
        // and failure.
        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                val response = apiService.patchTask(task.id, ops).await()
                if (response.isSuccessful) {
                    bindTask(response.body()!!.result!!)
                    bindStatusButtons()
                } else {
                    context?.toast(ErrorHelper.instance.parseErrorMessage(response))
                }
            } catch (e: Exception) {
                context?.toast(ErrorHelper.instance.errorMessage(e))
            }
            // As in fetchTask, a response that arrives after state is saved still closes the dialog.
            loadingDialogFragment?.dismissAllowingStateLoss()
        }
    }

    /**
     * Same shape as processTask, but sets /progress to "inspected" through patchTaskFields and
     * confirms the change with a toast.
     */
    private fun inspectTask() {
        val ops = mutableListOf(
            PatchOperation().apply {
                op = "replace"
                path = "/progress"
                value = "inspected"
            }
        )

        val loadingDialogFragment = LoadingDialogFragment.newInstance(R.string.checking)
        loadingDialogFragment?.show(childFragmentManager, "loading")

        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                val response = apiService.patchTaskFields(task.id, ops).await()
                if (response.isSuccessful) {
                    bindTask(response.body()!!.result!!)
                    context?.toast("Task is inspected")
                } else {
                    context?.toast(ErrorHelper.instance.parseErrorMessage(response))
                }
            } catch (e: Exception) {
                context?.toast(ErrorHelper.instance.errorMessage(e))
            }
            loadingDialogFragment?.dismissAllowingStateLoss()
        }
    }

    /**
     * Sends the whole task, marked complete with a new log entry, through updateTask. It does
     * nothing unless validateGuidelines passes.
     */
    private fun completeTask() {
        if (validateGuidelines()) {
            val loadingDialogFragment = LoadingDialogFragment.newInstance()
            loadingDialogFragment?.show(childFragmentManager, "loading")
            CoroutineScope(Dispatchers.Main + job).launch {
                // Put back if the request fails, so a retry sends one new log entry.
                var previous: Pair<String, List<ProgressLog>>? = task.progress to task.progressLog
                try {
                    // Progress is set to complete on the local object before the request, and the
                    // task is sent whole, guideline ticks included, through updateTask.
                    task.progress = "complete"
                    // For example, a task in "process" with 2 log entries is sent as "complete"
                    // with 3 entries. The new entry carries the fragment's note and the hints of
                    // the picked images.
                    task.progressLog = task.progressLog + ProgressLog().apply {
                        progress = "complete"
                        note = this@TaskDetailFragment.note
                        imageUrls = images.map { it.hint }
                    }
                    val response = apiService.updateTask(
                        task.id,
                        task
                    ).await()
                    if (response.isSuccessful) {
                        bindTask(response.body()!!.result!!)
                        context?.toast("Task is Complete")
                        previous = null
                    } else {
                        context?.toast(ErrorHelper.instance.parseErrorMessage(response))
                    }
                } catch (e: Exception) {
                    context?.toast(ErrorHelper.instance.errorMessage(e))
                }
                // previous is cleared only on success. After an error response or an exception,
                // progress and the log go back to their earlier values, so the example task is
                // again "process" with 2 entries.
                previous?.let { task.progress = it.first; task.progressLog = it.second }
                loadingDialogFragment?.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Blocks completion while any guideline of type "checklist" is unchecked; other types are
     * ignored, and an empty list passes. Two checklist items with one unchecked gives a toast and
     * false.
     */
    private fun validateGuidelines(): Boolean {
        if (task.guidelines.any { !it.checked && it.type == "checklist" }) {
            context?.toast("Check all your guidelines")
            return false
        }
        return true
    }

    /**
     * Opens the progress detail screen with the task as it is now, including any local guideline
     * ticks.
     */
    private fun openProgress() {
        findNavController().navigate(
            R.id.action_taskDetail_to_progressTaskDetail,
            Bundle().apply {
                putParcelable("task", task)
            }
        )
    }

    /**
     * Opens the guidelines dialog with this task's list. Each change writes the guideline straight
     * into task.guidelines at its position, so completeTask later sends the ticks as part of the
     * task.
     */
    private fun showGuidelinesDialog() {
        val guidelinesDialogFragment = GuidelinesDialogFragment.newInstance(
            task, task.guidelines
        )
        guidelinesDialogFragment?.setOnGuidelineChange { guideline, position ->
            task.guidelines[position] = guideline
            updateGuidelineCount()
        }
        guidelinesDialogFragment?.show(childFragmentManager, "guidelinestask")
    }

    /**
     * Sets every static title and status button label from localized strings; the task values are
     * set by bindDetails.
     */
    override fun onRefresh() {
        view!!.findViewById<Toolbar>(R.id.toolbar).title =
            getLocalizedString(R.string.task_detail)
        view!!.findViewById<TextView>(R.id.txtDetail).text =
            getLocalizedString(R.string.details)
        view!!.findViewById<TextView>(R.id.txtGuestNameTitle).text =
            getLocalizedString(R.string.guest_name)
        view!!.findViewById<TextView>(R.id.txtCheckInTimeTitle).text =
            getLocalizedString(R.string.check_in_time)
        view!!.findViewById<TextView>(R.id.txtCheckOutTimeTitle).text =
            getLocalizedString(R.string.check_out_time)
        view!!.findViewById<TextView>(R.id.txtTaskIdTitle).text =
            getLocalizedString(R.string.task_id)
        view!!.findViewById<TextView>(R.id.txtLocationTitle).text =
            getLocalizedString(R.string.location)
        view!!.findViewById<TextView>(R.id.txtCreatorTitle).text =
            getLocalizedString(R.string.creator)
        view!!.findViewById<TextView>(R.id.txtTimestampTitle).text =
            getLocalizedString(R.string.created_timestamp)
        view!!.findViewById<TextView>(R.id.txtDueDateTitle).text =
            getLocalizedString(R.string.expected_due_date)
        view!!.findViewById<TextView>(R.id.txtAssignUserTitle).text =
            getLocalizedString(R.string.assign_to)
        view!!.findViewById<TextView>(R.id.txtNoteTitle).text =
            getLocalizedString(R.string.notes)
        view!!.findViewById<TextView>(R.id.txtGuidelinesTitle).text =
            getLocalizedString(R.string.guidelines)
        view!!.findViewById<AppCompatButton>(R.id.txtComplete).text =
            getLocalizedString(R.string.complete)
        view!!.findViewById<AppCompatButton>(R.id.txtProcess).text =
            getLocalizedString(R.string.process)
        view!!.findViewById<AppCompatButton>(R.id.btnWaiting).text =
            getLocalizedString(R.string.waiting)
    }

    /**
     * Builds the API client component and injects apiService before any view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiClientProvider
            .buildClient(context!!)
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_task_detail, container, false)
    }

    /**
     * Cancels the jobs behind both scopes, so responses that arrive later are not bound to a
     * fragment that is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainContext.cancel()
        job.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Task events arrive only between onStart and onStop; an event sent while the fragment is
     * stopped is not received.
     */
    override fun onStart() {
        super.onStart()
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    /**
     * Delivered on the main thread, so fetchTask can show its dialog and bind views straight away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskEvent(taskEvent: TaskWrapper) {
        val eventTask = taskEvent.task
        // An event for the task on screen refetches it.
        if (task.id == eventTask.id) {
            fetchTask(task.id)
        }
    }

    /**
     * Reads the task passed in, or the one bindTask stored there, then refetches it by id; if
     * arguments is null, the default Task's id is fetched.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // If arguments exist but hold no "task", the assertion throws.
            task = arguments?.getParcelable<Task>("task")!!
        }
        // The request is started before setupImageList, but binding waits for the response, so the
        // adapter exists by then.
        fetchTask(task.id)
        setupImageList()
    }
}
