/*
 * Plays the slide-from-bottom view animation on a view, loading the animation resource with the
 * given context on every call and starting it right away.
 */
package com.nortevio.original.utils

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import com.nortevio.original.R
import kotlin.jvm.JvmStatic

object AnimationHelper {

    @JvmStatic
    fun startSlideFromBottom(context: Context, view: View) {
        startAnimation(context, view, R.anim.slide_from_bottom)
    }

    private fun startAnimation(context: Context, view: View, animationResId: Int) {
        val animation = AnimationUtils.loadAnimation(context, animationResId)
        view.startAnimation(animation)
    }
}
