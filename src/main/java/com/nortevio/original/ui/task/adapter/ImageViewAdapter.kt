/*
 * Shows image URLs one per row, each with a position counter.
 */
package com.nortevio.original.ui.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.utils.glide.ImageLoader
import kotlinx.android.synthetic.main.item_image_view.*

class ImageViewAdapter(ctx: Context) : BaseAdapter<String, ImageViewAdapter.ImageViewHolder>(ctx) {

    inner class ImageViewHolder(view: View) : BaseViewHolder(view) {
        fun loadImage(url: String) {
            ImageLoader.loadUrl(ctx, url, imgContent)
            // The counter is 1-based against the current count, so the first of five reads "1 /
            // 5"; it is set only at bind and can go stale if items change without a rebind.
            txtNumber.text = "${adapterPosition + 1} / $itemCount"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
            LayoutInflater.from(ctx).inflate(R.layout.item_image_view, parent, false).let {
                ImageViewHolder(it)
            }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // The base class bind runs before the image loads.
        super.onBindViewHolder(holder, position)
        holder.loadImage(getItem(position))
    }
}
