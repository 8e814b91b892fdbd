/*
 * Shows a task's photos as Label items and uploads each one that has no URL yet. Binding loads the
 * image and starts an UploadImageWorker upload. The worker's progress and state callbacks switch
 * the row between uploading, failed and done views. A finished upload stores the URL in the
 * Label's hint and writes the item back, so later binds skip the upload.
 */
package com.nortevio.original.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Label
import com.nortevio.original.utils.glide.ImageLoader
import com.nortevio.original.worker.UploadImageWorker
import kotlinx.android.synthetic.main.item_image_post_task.*
import org.jetbrains.anko.runOnUiThread

class ImagePostTaskAdapter(ctx: Context) : BaseAdapter<Label, ImagePostTaskAdapter.ImagePostTaskViewHolder>(ctx) {

    inner class ImagePostTaskViewHolder(view: View) : BaseViewHolder(view) {

        // 進捗通知が来たらアップロード中表示に切り替える
        private fun updateProgress(currentBytes: Long, totalBytes: Long) {
            // Only the first progress report changes views; once txtUpload is visible, later
            // reports do nothing. The view changes are posted to the UI thread.
            if (txtUpload.visibility == GONE) {
                ctx.runOnUiThread {
                    txtUpload.visibility = VISIBLE
                    imgRemove.visibility = GONE
                    lyReupload.visibility = GONE
                }
            }
        }

        /**
         * If neither branch below matches, the views stay as they are, for example on SUCCEEDED
         * with an empty url, or on BLOCKED.
         */
        private fun onUploadState(url: String, state: WorkInfo.State) {
            when {
                url.isNotEmpty() && state == WorkInfo.State.SUCCEEDED -> {
                    // アップロード成功: URLを記録
                    if (adapterPosition >= 0) {
                        // adapterPosition is -1 once the row no longer maps to an item, so the URL
                        // is only written back while it does.
                        val label = getItem(adapterPosition)
                        label.hint = url
                        setItem(adapterPosition, label)
                    }
                    imgRemove.visibility = VISIBLE
                    txtUpload.visibility = INVISIBLE
                    lyReupload.visibility = GONE
                }
                url.isEmpty() && (state == WorkInfo.State.FAILED || state == WorkInfo.State.CANCELLED) -> {
                    // アップロード失敗: 再アップロード可能状態へ
                    lyReupload.visibility = VISIBLE
                    txtUpload.visibility = INVISIBLE
                    imgRemove.visibility = VISIBLE
                }
                // txtUpload is left as it is here and is shown by updateProgress.
                state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING -> {
                    imgRemove.visibility = GONE
                    lyReupload.visibility = GONE
                }
            }
        }

        private fun startUpload(path: String) {
            // The work name includes the row position, for example "imageposttask2" for the third
            // row.
            UploadImageWorker.enqueueUpload(
                "imageposttask$adapterPosition",
                path,
                ::updateProgress,
                ::onUploadState,
                this@ImagePostTaskViewHolder
            )
        }

        fun bind(image: Label) {
            // A photo the task already has shows from its URL, a picked one from its file.
            if (image.value.isEmpty()) ImageLoader.loadUrl(ctx, image.hint, imgContent)
            else ImageLoader.loadFile(ctx, image.value, imgContent)

            // An empty hint means no URL yet, so each bind of such an item starts an upload of its
            // file path; after a success the hint holds the URL and rebinding does not upload.
            if (image.hint.isEmpty()) {
                startUpload(image.value)
            }

            // The listener gets an empty Label with the position.
            imgRemove.setOnClickListener {
                removeItem(adapterPosition)
                adapterListener?.invoke(Label(), adapterPosition)
            }

            // Retry uploads the same file path that was bound.
            lyReupload.setOnClickListener {
                startUpload(image.value)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePostTaskViewHolder =
            LayoutInflater.from(ctx).inflate(R.layout.item_image_post_task, parent, false).let {
                ImagePostTaskViewHolder(it)
            }

    override fun onBindViewHolder(holder: ImagePostTaskViewHolder, position: Int) =
            holder.bind(getItem(position))

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewAttachedToWindow(holder: ImagePostTaskViewHolder) {
        super.onViewAttachedToWindow(holder)
        // markStarted runs on every attach, after the base class handling.
        holder.markStarted()
    }

    override fun onViewDetachedFromWindow(holder: ImagePostTaskViewHolder) =
        super.onViewDetachedFromWindow(holder)

    override fun onViewRecycled(holder: ImagePostTaskViewHolder) =
        super.onViewRecycled(holder)
}
