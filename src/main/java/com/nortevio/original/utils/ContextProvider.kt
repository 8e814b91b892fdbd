package com.nortevio.original.utils

import android.content.Context

class ContextProvider
{
    private var context: Context? = null

    private fun setContext(context: Context) {
        this.context = context
    }

    private val mContext: Context
        get() = context ?: throw IllegalStateException("Must call init first before get()")

    //Using an object to initialize this class in order to support static-way access to those available functionalities
    companion object AppInitializer {
        // One shared instance, created on first access.
        val instance by lazy { ContextProvider() }

        fun setContext(context: Context) {
            instance.setContext(context)
        }

        // Throws IllegalStateException until setContext has been called.
        fun get(): Context {
            return instance.mContext
        }
    }
}
