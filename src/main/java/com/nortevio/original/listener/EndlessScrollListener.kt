/*
 * Base scroll listener that declares the loading check and the load-more hook that paging
 * subclasses call.
 */
package com.nortevio.original.listener

import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {

    abstract fun isLoading(): Boolean
    abstract fun onLoadMore()
}
