/*
 * Lists tasks, each wrapped in a Resource, as selectable rows for reassignment. A tap flips the
 * Resource's isLoading flag, redraws the row and reports the Resource and its position to the
 * listener. The check box mirrors that flag, and txtResult appears once status leaves PENDING.
 * Assigning items replaces the whole list, while add, update and clear change it in place.
 */
package com.nortevio.original.ui.task.reassign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.R
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Resource
import com.nortevio.original.model.Task
import com.nortevio.original.status.Status
import kotlinx.android.synthetic.main.item_task_reassign.*

/**
 * Rows of tasks to reassign: isLoading is the tick, status the outcome of the row's PATCH.
 */
class ReassignAdapter(val ctx: Context) : RecyclerView.Adapter<ReassignAdapter.ReassignViewHolder>() {

    // Assigning a new list redraws every row, while add, update and clear change this same list
    // object in place.
    var items: MutableList<Resource<Task>> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Set by the fragment while it sends the PATCHes.
     */
    var isUpdating = false

    private var onSelectionChanged: ((Resource<Task>, Int) -> Unit)? = null

    // Only one listener is kept; a later call replaces the earlier one.
    fun setOnSelectionChanged(listener: (Resource<Task>, Int) -> Unit) {
        onSelectionChanged = listener
    }

    fun add(item: Resource<Task>) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    // index must lie inside items, or the assignment throws IndexOutOfBoundsException.
    fun update(index: Int, item: Resource<Task>) {
        items[index] = item
        notifyItemChanged(index)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReassignViewHolder {
        return ReassignViewHolder(
            LayoutInflater.from(ctx).inflate(R.layout.item_task_reassign, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ReassignViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ReassignViewHolder(view: View) : BaseViewHolder(view) {
        fun bind(item: Resource<Task>) {
            val task = item.data
            txtTitle.text = task?.title
            txtRoom.text = ctx.getString(R.string.room_number, task?.facility?.number.toString())
            txtStaff.text = task?.assignment?.user?.name?.fullName
            chkSelect.isChecked = item.isLoading
            // PENDING hides the result line and any other status shows it. Only SUCCESS gets the
            // done text, so every other non-pending status reads as failed.
            txtResult.visibility = if (item.status == Status.PENDING) View.GONE else View.VISIBLE
            txtResult.setText(if (item.status == Status.SUCCESS) R.string.reassign_done else R.string.reassign_failed)

            itemView.setOnClickListener {
                // The position is read at tap time rather than captured at bind time, because rows
                // may have moved since. NO_POSITION means the row has no current place in the
                // list, and the tap is ignored.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // The flag is flipped before the listener runs, so the listener sees the new
                // selection state.
                item.isLoading = !item.isLoading
                notifyItemChanged(position)
                onSelectionChanged?.invoke(item, position)
            }
        }
    }
}
