/*
 * Base for task list adapters: tapping a row opens the task detail screen for that task, and each
 * row's view type is taken from the task's product type.
 */
package com.nortevio.original.ui.task.adapter

import android.content.Context
import android.view.View
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Task
import com.nortevio.original.ui.task.TaskDetailAct

abstract class BaseTaskAdapter<VH : BaseViewHolder>(ctx: Context) : BaseAdapter<Task, VH>(ctx) {

    fun onTaskClick(task: Task, view: View) = openTaskDetail(task, view)

    private fun openTaskDetail(task: Task, view: View) {
        TaskDetailAct.Launcher.launch(ctx, task)
    }

    override fun getItemViewType(position: Int): Int {
        // The productId becomes the viewType passed to onCreateViewHolder; a task with a null
        // productType makes !! throw.
        return getItem(position).productType!!.productId
    }
}
