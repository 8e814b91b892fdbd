/*
 * Shows progress log entries as a timeline, one row each. The holder fills the text fields and
 * picks a status circle from the progress string. It wires a tap that opens or closes a detail
 * panel holding the note and a horizontal strip of image URLs. Each bind gives the strip a new
 * ImageViewAdapter.
 */
package com.nortevio.original.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.ProgressLog
import com.nortevio.original.utils.DateUtil
import kotlinx.android.synthetic.main.item_progress_log.*

class ProgressLogAdapter(ctx: Context) : BaseAdapter<ProgressLog, ProgressLogAdapter.ProgressLogViewHolder>(ctx) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressLogViewHolder {
        return ProgressLogViewHolder(
            LayoutInflater.from(ctx).inflate(R.layout.item_progress_log, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ProgressLogViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindLog(getItem(position))
    }

    inner class ProgressLogViewHolder (view: View) : BaseViewHolder(view) {
        fun bindLog (progressLog: ProgressLog) {
            txtProgress.text = progressLog.progress
            // createTime is rewritten by DateUtil.reformat into the pattern of day name, day,
            // month number, year and 24-hour time.
            txtProgressDate.text = DateUtil.reformat(progressLog.createTime, "EEEE, dd MM yyyy HH:mm")
            txtUser.text = progressLog.user?.name?.fullName

            // Only these four progress values set the circle; any other value leaves whatever
            // background the recycled view already had.
            when (progressLog.progress) {
                "wait" -> setCircleBackground(R.drawable.bg_waiting_circle_with_background)
                "process" -> setCircleBackground(R.drawable.bg_process_circle_with_background)
                "inspected" -> setCircleBackground(R.drawable.bg_inspected_circle_with_background)
                "complete" -> setCircleBackground(R.drawable.bg_complete_circle_with_background)
            }

            // The detail panel starts closed, whatever row this holder showed before.
            lyDetailProgress.visibility = View.GONE
            // From hidden, the panel opens only when the entry has images or a note, and the note
            // text is written at that moment; from shown, a tap always hides it.
            itemView.setOnClickListener {
                if (lyDetailProgress.visibility == View.GONE) {
                    if (progressLog.imageUrls.isNotEmpty() || progressLog.note.isNotEmpty()) {
                        lyDetailProgress.visibility = View.VISIBLE
                        txtNote.text = progressLog.note
                    }
                } else {
                    lyDetailProgress.visibility = View.GONE
                }
            }

            // A new ImageViewAdapter is attached on every bind, so the strip lists only this
            // entry's image URLs even when the holder is recycled.
            val imageAdapter = ImageViewAdapter(ctx)
            rvImage.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = imageAdapter
            }

            imageAdapter.addItems(progressLog.imageUrls)
        }

        fun setCircleBackground(resId: Int) {
            imgCircleProgress.setBackgroundResource(resId)

        }

    }
}
