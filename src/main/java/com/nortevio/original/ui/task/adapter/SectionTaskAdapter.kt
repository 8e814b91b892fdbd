/*
 * Lists task sections, each row a title above a nested three-column grid of that section's tasks.
 * Binding a section builds a new TaskGridAdapter and attaches it to the row's RecyclerView before
 * the tasks are added.
 */
package com.nortevio.original.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Section
import kotlinx.android.synthetic.main.item_section_hk_task.*

class SectionTaskAdapter(ctx: Context) : BaseAdapter<Section, SectionTaskAdapter.SectionTaskViewHolder> (ctx) {

    inner class SectionTaskViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Replaced on every bind, so it holds only the tasks of the section currently shown.
         */
        private lateinit var allTaskAdapter: TaskGridAdapter

        fun bindSectionTask (sectionTask: Section) {
            txtSection.text = sectionTask.title
            bindAllTasks(sectionTask)
        }

        private fun bindAllTasks(sectionTask: Section) {
            allTaskAdapter = TaskGridAdapter(ctx)
            // Three columns: a section of seven tasks fills rows of 3, 3 and 1.
            val gridLayoutManager = GridLayoutManager(ctx, 3)
            rvContent.apply {
                setHasFixedSize(true)
                // The inner grid does not take part in nested scrolling with the outer list.
                isNestedScrollingEnabled = false
                layoutManager = gridLayoutManager
                adapter = allTaskAdapter
            }
            allTaskAdapter.addItems(sectionTask.tasks)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionTaskViewHolder {
        return SectionTaskViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_section_hk_task, parent, false))
    }

    override fun onBindViewHolder(holder: SectionTaskViewHolder, position: Int) {
        holder.bindSectionTask(getItem(position))
    }

}
