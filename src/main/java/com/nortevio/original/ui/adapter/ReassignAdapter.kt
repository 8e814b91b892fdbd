/*
 * Lists users wrapped in Resource for single selection, using each item's isLoading flag as the
 * selected mark that the imgSelect icon shows. A tap first clears the first marked item, then
 * flips the tapped item. Each change is written back through setItem.
 */
package com.nortevio.original.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Resource
import com.nortevio.original.model.User

class ReassignAdapter(
    ctx: Context
): BaseAdapter<Resource<User>, ReassignAdapter.ReassignViewHolder>(ctx) {

    override fun onBindViewHolder(holder: ReassignViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReassignViewHolder {
        val v = LayoutInflater.from(ctx).inflate(R.layout.item_user_reassign, parent, false)
        return ReassignViewHolder(v)
    }

    inner class ReassignViewHolder(view: View): BaseViewHolder(view) {

        fun bind(item: Resource<User>) {
            itemView.findViewById<TextView>(R.id.txtName).also {
                // The name is null when the Resource has no data or the user has no name.
                it.text = item.data?.name?.fullName
            }

            itemView.findViewById<AppCompatImageView>(R.id.imgSelect).also {
                it.isSelected = item.isLoading
            }

            // Example: with A marked, tapping B clears A and marks B. Tapping A itself clears it
            // and then flips it back, so a marked row stays marked.
            itemView.setOnClickListener {
                //unselect already selected first
                items.firstOrNull {
                    it.isLoading
                }?.let {
                    it.apply {
                        isLoading = false
                    }
                    setItem(items.indexOf(it), it)
                }

                //then update newly selected
                item.apply {
                    isLoading = !isLoading
                }
                setItem(adapterPosition, item)
            }
        }
    }
}
