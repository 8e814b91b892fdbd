/*
 * Wraps GlideApp request chains that load a remote URL or a local file path into an
 * AppCompatImageView. Each method builds one request from the given Context and starts it with
 * into.
 */
package com.nortevio.original.utils.glide

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.nortevio.original.R
import java.io.File

object ImageLoader {
    fun loadUrl(ctx: Context, url: String, imgView: AppCompatImageView) {
        GlideApp
            .with(ctx)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imgView)
    }
    /**
     * rounded is the corner radius in pixels. No disk cache strategy is set here, so Glide's
     * default applies.
     */
    fun loadFile(ctx: Context, path: String, imgView: AppCompatImageView, rounded:Int = 8) {
        GlideApp
            .with(ctx)
            .load(File(path))
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners(rounded)
                ))
            .into(imgView)
    }

    /**
     * Same disk caching as loadUrl, with the launcher icon as placeholder.
     */
    fun loadUrlWithPlaceholder(ctx: Context, url: String, imgView: AppCompatImageView) {
        GlideApp
            .with(ctx)
            .load(url)
            .placeholder(R.mipmap.ic_launcher)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imgView)
    }


}
