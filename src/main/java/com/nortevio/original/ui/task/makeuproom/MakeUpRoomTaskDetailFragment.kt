/*
 * Shows the detail screen for one make-up-room task and lets the user submit it as complete or
 * mark it inspected. The task comes in through the fragment arguments, is fetched again from
 * ApiService, and each successful response replaces the shared task field. bindViews then fills
 * the toolbar, status, room number and guideline list. While the fragment is started, a matching
 * TaskWrapper event on the EventBus triggers another fetch.
 */
package com.nortevio.original.ui.task.makeuproom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.R
import com.nortevio.original.model.PatchOperation
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.tasks.TaskWrapper
import com.nortevio.original.ui.common.LoadingDialogFragment
import com.nortevio.original.ui.task.makeuproom.guideline.GuidelineAdapter
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.EventBusHelper
import com.nortevio.original.utils.getLocalizedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject

/**
 * Button state, not a separate flag, records whether submission is allowed; bindGuidelines sets it
 * and submitTask reads it.
 */
class MakeUpRoomTaskDetailFragment : Fragment() {

  /**
   * Filled by inject in onCreate, so every network call made from onViewCreated onward finds it
   * ready.
   */
  @Inject
  lateinit var apiService: ApiService

  /**
   * Seeded from the arguments, replaced by fetch and patch responses, and changed in place by
   * submitTask.
   */
  private lateinit var task: Task
  private lateinit var guidelinesAdapter: GuidelineAdapter

  /**
   * A null body result throws inside the try, so it ends in the same toast as a network exception.
   */
  private fun fetchTask(taskId: Int) {
    val loadingDialogFragment = LoadingDialogFragment.newInstance()
    loadingDialogFragment?.show(fragmentManager!!, "task")
    // Dispatchers.Main posts the block instead of running it at once, so setupRecyclerView in
    // onViewCreated creates the adapter before bindViews reaches bindGuidelines.
    CoroutineScope(Dispatchers.Main).launch {
      try {
        val response = apiService.getTask(taskId).await()
        if (response.isSuccessful) {
          task = response.body()?.result!!
          bindViews()
        } else {
          context?.let {
            Toast.makeText(
              it,
              ErrorHelper.instance.parseErrorMessage(response),
              Toast.LENGTH_SHORT
            ).show()
          }
        }
      } catch (e: Exception) {
        context?.let {
          Toast.makeText(it, ErrorHelper.instance.errorMessage(e), Toast.LENGTH_SHORT).show()
        }
      }
      // Sits after the try/catch, so the dialog closes on success, on an error response and on an
      // exception alike.
      loadingDialogFragment?.dismissAllowingStateLoss()
    }
  }

  private fun bindViews() {
    requireView().findViewById<Toolbar>(R.id.toolbar).apply {
      title = getLocalizedString(R.string.task_detail)
      setNavigationOnClickListener { findNavController().popBackStack() }
    }
    // The text comes from the facility status, while updateStatusViews picks the badge colour from
    // task progress.
    requireView().findViewById<TextView>(R.id.txtStatus).text = task.facility!!.status?.initials
    requireView().findViewById<TextView>(R.id.txtRoom).text =
      getString(R.string.room_number, task.facility!!.number.toString())
    updateStatusViews()
    bindGuidelines()
  }

  /**
   * Progress "complete" gives green and hides submit, "process" gives yellow, and any other value,
   * including null, gives red.
   */
  private fun updateStatusViews() {
    val progress = task.progress
    requireView().findViewById<TextView>(R.id.txtStatus).background =
      context?.getDrawable(
        when (progress) {
          "complete" -> R.drawable.bg_green_rounded_4
          "process" -> R.drawable.bg_yellow_rounded_4
          else -> R.drawable.bg_red_rounded_4
        }
      )
    // A non-complete task keeps the submit listener, but submitTask still checks the button's
    // selected state.
    if (task.progress != "complete") {
      requireView().findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
        submitTask()
      }
    } else {
      requireView().findViewById<AppCompatButton>(R.id.btnSubmit).visibility = View.GONE
    }
    // The checked button appears only for reopenable tasks and is rebuilt each time this runs
    // after a fetch or patch.
    if(task.isReopenable) {
      requireView().findViewById<AppCompatButton>(R.id.btnChecked).visibility = View.VISIBLE
      requireView().findViewById<AppCompatButton>(R.id.btnChecked).setOnClickListener {
        markInspected()
      }
    }else{
      requireView().findViewById<AppCompatButton>(R.id.btnChecked).visibility = View.GONE
    }
  }

  private fun submitTask() {
    // Submission goes ahead only when the button is selected, and bindGuidelines sets that flag
    // only when no checklist guideline is left unchecked.
    if (requireView().findViewById<AppCompatButton>(R.id.btnSubmit).isSelected) {
      val loadingDialogFragment = LoadingDialogFragment.newInstance()
      loadingDialogFragment?.show(fragmentManager!!, "completeTask")
      CoroutineScope(Dispatchers.Main).launch {
        // The current adapter rows and the "complete" progress are written into task before the
        // request, so task keeps them whatever the response.
        task.guidelines = guidelinesAdapter.items
        task.progress = "complete"
        try {
          val response = apiService.updateTask(task.id, task).await()
          if (response.isSuccessful) {
            context?.let {
              Toast.makeText(
                it, "Task is  Complete", Toast.LENGTH_SHORT
              ).show()
            }
            // On success the screen leaves; nothing is rebound.
            findNavController().popBackStack()
          } else {
            context?.let {
              Toast.makeText(
                it,
                ErrorHelper.instance.parseErrorMessage(response),
                Toast.LENGTH_SHORT
              ).show()
            }
          }
        } catch (e: Exception) {
          context?.let {
            Toast.makeText(it, ErrorHelper.instance.errorMessage(e), Toast.LENGTH_SHORT).show()
          }
        }
        loadingDialogFragment?.dismissAllowingStateLoss()
      }
    }
  }

  /**
   * Sends one replace operation on /progress, and the returned task redraws only the status views,
   * not the guideline list.
   */
  private fun markInspected() {
    val patchOperation = PatchOperation()
    patchOperation.op = "replace"
    patchOperation.path = "/progress"
    patchOperation.value = "inspected"
    val data = mutableListOf(patchOperation)

    // The dialog uses the checking text, unlike fetch and submit.
    val loadingDialogFragment = LoadingDialogFragment.newInstance(R.string.checking)
    loadingDialogFragment?.show(fragmentManager!!, "loading")
    CoroutineScope(Dispatchers.Main).launch {
      try {
        val response = apiService.patchTaskFields(task.id, data).await()
        if (response.isSuccessful) {
          task = response.body()?.result!!
          updateStatusViews()
        } else {
          context?.let {
            Toast.makeText(it, ErrorHelper.instance.parseErrorMessage(response), Toast.LENGTH_SHORT).show()
          }
        }
      } catch (e: Exception) {
        context?.let {
          Toast.makeText(it, ErrorHelper.instance.errorMessage(e), Toast.LENGTH_SHORT).show()
        }
      }
      loadingDialogFragment?.dismissAllowingStateLoss()
    }
  }

  private fun setupRecyclerView() {
    val context = requireContext()
    // The adapter gets the progress held when onViewCreated ran, which is the argument copy, not a
    // later fetched value.
    guidelinesAdapter = GuidelineAdapter(context, this, task.progress)
    val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
    dividerItemDecoration.setDrawable(context.getDrawable(R.drawable.line_gray))
    requireView().findViewById<RecyclerView>(R.id.rvGuidelines).apply {
      setHasFixedSize(true)
      setLayoutManager(layoutManager)
      addItemDecoration(dividerItemDecoration)
      adapter = guidelinesAdapter
    }
  }

  private fun bindGuidelines() {
    // A refetch replaces the rows rather than appending to them.
    guidelinesAdapter.replaceItems(task.guidelines)
    // The listener ignores its data and position and rescans every row. For example, rows [checked
    // checklist, unchecked checklist, note] stop at the second row, so submit is deselected.
    guidelinesAdapter.setAdapterListener { data, position ->
      var hasUncheckedChecklist = false
      // An empty list skips the loop and leaves submit selected.
      if (guidelinesAdapter.items.isNotEmpty()) {
        for (guideline in guidelinesAdapter.items) {
          if (guideline.type == "checklist" && !guideline.checked) {
            hasUncheckedChecklist = true
            break
          }
        }
      }
      requireView().findViewById<AppCompatButton>(R.id.btnSubmit).isSelected = !hasUncheckedChecklist
    }
    // The same rule applies before any guideline is touched.
    requireView().findViewById<AppCompatButton>(R.id.btnSubmit).isSelected =
      guidelinesAdapter.items.none { it.type == "checklist" && !it.checked }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection happens here, before any view exists, because onViewCreated calls fetchTask
    // straight away.
    ApiClientProvider.buildClient(context!!).inject(this)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_make_up_room_task_detail, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onStart() {
    super.onStart()
    // Registration lasts only from onStart to onStop, so events posted while the fragment is
    // stopped trigger no refetch.
    EventBusHelper.register(this)
  }

  override fun onStop() {
    super.onStop()
    EventBusHelper.unregister(this)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onTaskEvent(event: TaskWrapper) {
    val task = event.task
    // Only an event for the task on screen matters, and it causes a full refetch that rebuilds the
    // guideline rows.
    if (this.task.id == task.id) {
      fetchTask(this.task.id)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The "task" argument is required; without it the force-unwrap throws before any fetch starts.
    task = arguments?.getParcelable("task")!!
    fetchTask(task.id)
    setupRecyclerView()
  }
}
