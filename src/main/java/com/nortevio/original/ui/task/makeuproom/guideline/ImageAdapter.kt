/*
 * Shows the photos of one guideline as Label rows, where value is a local file and hint, once
 * filled, is the uploaded image's URL. Binding a label with an empty hint loads the local file and
 * enqueues an UploadImageWorker job whose result callback writes the returned URL into hint and
 * stores the label again. Labels that already have a hint are loaded from that URL with no upload.
 * The remove button deletes the row and calls adapterListener, which the owning row uses to copy
 * the current items back into its Product.
 */
package com.nortevio.original.ui.task.makeuproom.guideline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.work.WorkInfo
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Label
import com.nortevio.original.utils.glide.ImageLoader
import com.nortevio.original.worker.UploadImageWorker

/**
 *  Shows the images of a guideline and uploads the ones not uploaded yet.
 */
class ImageAdapter(ctx: Context, val guidelineId: Int) : BaseAdapter<Label, ImageAdapter.ImageHolder>(ctx) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_image_guidelines, parent, false)
        return ImageHolder(view)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Each time a row is attached to the window the holder is marked started, so its upload
     * callbacks reach it.
     */
    override fun onViewAttachedToWindow(holder: ImageHolder) {
        super.onViewAttachedToWindow(holder)
        holder.markStarted()
    }


    inner class ImageHolder(view: View): BaseViewHolder(view) {
        private val contentImage = view.findViewById<AppCompatImageView>(R.id.imgContent)
        private val uploadText: TextView = view.findViewById(R.id.txtUpload)
        private val removeImage: AppCompatImageView = view.findViewById(R.id.imgRemove)
        private val reuploadLayout: LinearLayout = view.findViewById(R.id.lyReupload)

        /**
         * The work key joins the guideline id and the row position, so guideline 12 at position 0
         * gives "12_imageguideline_0"; a reupload of the same row reuses that key. The holder
         * itself is passed as the lifecycle owner that receives the callbacks.
         */
        private fun startUpload(label: Label) {
            UploadImageWorker.enqueueUpload(
                "${guidelineId}_imageguideline_${adapterPosition}",
                label.value,
                progressCallback = { _, _ -> },
                resultCallback = { imageUrl, state -> applyUploadState(imageUrl, state, label) },
                lifecycleOwner = this
            )
        }

        /**
         * Only three outcomes change the views: success with a URL, failure or cancellation with
         * no URL, and enqueued or running. Any other pairing, such as success with an empty URL or
         * a blocked job, leaves the views as they are.
         */
        private fun applyUploadState(imageUrl: String, state: WorkInfo.State, label: Label) {
            when {
                imageUrl.isNotEmpty() && state == WorkInfo.State.SUCCEEDED -> {
                    // The URL is stored only while the holder still has a valid position; the
                    // views below are updated either way.
                    if (adapterPosition >= 0) {
                        label.hint = imageUrl
                        setItem(adapterPosition, label)
                    }

                    removeImage.visibility = View.VISIBLE
                    uploadText.visibility = View.INVISIBLE
                    reuploadLayout.visibility = View.GONE
                }
                imageUrl.isEmpty() && (state == WorkInfo.State.FAILED || state == WorkInfo.State.CANCELLED) -> {
                    removeImage.visibility = View.VISIBLE
                    reuploadLayout.visibility = View.VISIBLE
                    uploadText.visibility = View.INVISIBLE
                }
                state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING -> {
                    removeImage.visibility = View.GONE
                    reuploadLayout.visibility = View.GONE
                    uploadText.visibility = View.VISIBLE
                }
            }
        }

        /**
         * An empty hint means the image is not uploaded yet, so the upload indicator is shown and
         * the remove button is hidden until a result arrives.
         */
        fun bind(label: Label) {
            if (label.hint.isEmpty()) {
                ImageLoader.loadFile(ctx, label.value, contentImage)
                startUpload(label)
            }
            else {
                ImageLoader.loadUrl(ctx, label.hint, contentImage)
            }
            uploadText.visibility = if (label.hint.isEmpty()) View.VISIBLE else View.GONE
            removeImage.visibility = if (label.hint.isEmpty()) View.GONE else View.VISIBLE
            // After removal the listener is invoked with an empty Label; the owning row ignores
            // both arguments and reads the remaining items itself.
            removeImage.setOnClickListener {
                removeItem(adapterPosition)
                adapterListener?.invoke(Label(), adapterPosition)
            }
            // Retrying starts a new upload of the same label's local file under the same key.
            reuploadLayout.setOnClickListener {
                startUpload(label)
            }
        }
    }
}
