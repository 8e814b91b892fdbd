/*
 * RecyclerView view holder that is also a LifecycleOwner and a LayoutContainer, so a bound row can
 * observe lifecycle-aware data and use synthetic view lookups on its root view.
 */
package com.nortevio.original.common

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view), LifecycleOwner, LayoutContainer {

    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    protected val rootView: View = view

    init {
        lifecycleRegistry.markState(Lifecycle.State.INITIALIZED)
    }

    /**
     * Observers become active only from STARTED onward; nothing in this class moves the state back
     * down.
     */
    fun markStarted() {
        lifecycleRegistry.markState(Lifecycle.State.STARTED)
    }

    override val containerView: View? get() = rootView
    override fun getLifecycle(): Lifecycle = lifecycleRegistry
}
