/*
 * Shows tasks in a grid, each cell with its facility number, the first letter of its progress and
 * a background chosen by progress. Tapping a cell passes the task and view to onTaskClick.
 */
package com.nortevio.original.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nortevio.original.R
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Task
import kotlinx.android.synthetic.main.item_grid_task.*

class TaskGridAdapter(ctx: Context) : BaseTaskAdapter<TaskGridAdapter.TaskGridViewHolder>(ctx) {

    inner class TaskGridViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * An unknown progress value leaves lyContainer's background unchanged, which on a recycled
         * cell is the previous task's colour.
         */
        fun bind(task: Task) {
            // With no facility the safe call yields null and the text reads "null".
            txtLocation.text = task.facility?.number.toString()
            // For example "wait" shows "w"; an empty progress string makes first() throw.
            txtStatus.text = task.progress.first().toString()

            // 待機、作業中、検品中、完了
            when(task.progress) {
                "wait" -> lyContainer.background = ctx.getDrawable(R.drawable.bg_waiting_rounded_4)
                "process" -> lyContainer.background = ctx.getDrawable(R.drawable.bg_process_rounded_4)
                "inspected" -> lyContainer.background = ctx.getDrawable(R.drawable.bg_inspected_rounded_4)
                "complete" -> lyContainer.background = ctx.getDrawable(R.drawable.bg_complete_rounded_4)
                else -> {}
            }

            // The listener is set again on each bind, so a recycled cell reports the task it now
            // shows.
            itemView.setOnClickListener { onTaskClick(task, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskGridViewHolder =
            LayoutInflater.from(ctx).inflate(R.layout.item_grid_task, parent, false).let {
                TaskGridViewHolder(it)
            }

    override fun onBindViewHolder(holder: TaskGridViewHolder, position: Int) =
            holder.bind(getItem(position))

    // The product id is the view type, and a null productType throws here. onCreateViewHolder
    // ignores viewType, so every type uses the same layout.
    override fun getItemViewType(position: Int): Int {
        return getItem(position).productType!!.productId
    }
}
