/*
 * Shows one task's progress log as a vertical list. The task arrives as a Parcelable argument
 * under "task", and its progressLog fills a ProgressLogAdapter. The toolbar's back button pops the
 * navigation stack, and onRefresh sets the localized title.
 */
package com.nortevio.original.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.nortevio.original.R
import com.nortevio.original.common.BaseFragment
import com.nortevio.original.model.Task
import com.nortevio.original.ui.task.adapter.ProgressLogAdapter
import com.nortevio.original.utils.getLocalizedString
import kotlinx.android.synthetic.main.fragment_progress_task_detail.*

/**
 * The progress log of the task passed as argument "task".
 */
class ProgressTaskDetailFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress_task_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws NullPointerException when no "task" argument was set, so every route to
        // this screen must pass one.
        val task = arguments?.getParcelable<Task>("task")!!

        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        // The log is filled once from the task passed in; nothing here fetches it again, so the
        // list shows the task as it was when the screen opened.
        val logAdapter = ProgressLogAdapter(context!!)
        rvProgressLog.layoutManager = LinearLayoutManager(context!!)
        rvProgressLog.adapter = logAdapter
        logAdapter.addItems(task.progressLog)
    }

    override fun onRefresh() {
        toolbar.title = getLocalizedString(R.string.progress_log)
    }
}
