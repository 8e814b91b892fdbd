/*
 * Renders task cards. Each holder sets a title and a location line built from the facility. It
 * also sets a one-letter status badge, an optional assignee line, and colours chosen by the
 * progress string. Taps go to BaseTaskAdapter.onTaskClick, which opens task detail. The view type
 * is the productId, but every type inflates the same item_task layout.
 */
package com.nortevio.original.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nortevio.original.R
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Task
import com.nortevio.original.utils.PreferencesStore
import kotlinx.android.synthetic.main.item_task.*

class TaskAdapter(ctx: Context) : BaseTaskAdapter<TaskAdapter.TaskViewHolder>(ctx) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        return TaskViewHolder(
            LayoutInflater.from(ctx).inflate(R.layout.item_task, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bindTask(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).productType!!.productId
    }

    inner class TaskViewHolder(view: View): BaseViewHolder(view) {
        fun bindTask (task: Task) {
            txtTitle.text = task.title
            val locationValue: String
            val seat = task.facility

            // A number of 0 shows as an empty string; if facility is null the comparison is false
            // and the template yields "null".
            val seatNumber = if (seat?.number == 0) "" else "${seat?.number}"
            // Rooms show name and number, e.g. a room named A with number 12 gives "A / 12", or "A
            // / " when the number is 0; other types show name and floor.
            locationValue = if (seat?.type == "room")
                "${seat?.name} / $seatNumber" else "${seat?.name} / ${seat?.floor}"
            txtLocation.text = locationValue
            // The badge is the first character of progress, e.g. "wait" shows w; an empty progress
            // string makes first() throw.
            txtStatus.text = task.progress.first().toString()

            val currentUser = PreferencesStore.user
            // Users whose role level is 1 never see the assignee line; others see it only when the
            // task has an assigned user.
            val isHouseKeeping = currentUser?.role?.level == 1
            val assignLayout = if (!isHouseKeeping && task.assignment?.user != null) View.VISIBLE else View.GONE
            txtAssignUser.visibility = assignLayout
            val assignUserName = task.assignment?.user?.name?.fullName
            val assignToText = if (task.assignment?.user != null) ctx.getString(R.string.assign_to_with_value, assignUserName) else ""
            txtAssignUser.text = assignToText
            // Progress values other than these four set no backgrounds, so a recycled card keeps
            // the previous task's colours; only "wait" gets the bordered container.
            when (task.progress) {
                "wait" -> {
                    txtStatus.background = ctx.getDrawable(R.drawable.bg_waiting_rounded_4)
                    imgStatus.background = ctx.getDrawable(R.drawable.bg_waiting_circle_with_background)
                    lyContainer.background = ctx.getDrawable(R.drawable.bg_waiting_rounded_4_border)
                }

                "inspected" -> {
                    txtStatus.background = ctx.getDrawable(R.drawable.bg_inspected_rounded_4)
                    imgStatus.background = ctx.getDrawable(R.drawable.bg_inspected_circle_with_background)
                    lyContainer.background =  ctx.getDrawable(R.drawable.bg_white_rounded_4)
                }

                "process" -> {
                    txtStatus.background = ctx.getDrawable(R.drawable.bg_process_rounded_4)
                    imgStatus.background = ctx.getDrawable(R.drawable.bg_process_circle_with_background)
                    lyContainer.background =  ctx.getDrawable(R.drawable.bg_white_rounded_4)
                }

                "complete" -> {
                    txtStatus.background = ctx.getDrawable(R.drawable.bg_complete_rounded_4)
                    imgStatus.background = ctx.getDrawable(R.drawable.bg_complete_circle_with_background)
                    lyContainer.background =  ctx.getDrawable(R.drawable.bg_white_rounded_4)
                }
            }

            itemView.setOnClickListener {
                onTaskClick(task, it)
            }
        }
    }
}
