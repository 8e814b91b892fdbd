/*
 * Applies the same paging trigger as the grid variant, but to a linear list. Each scroll callback
 * compares the last visible position with the final index. It asks the subclass for more data only
 * when no load is running.
 */
package com.nortevio.original.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

abstract class LinearScrollListener : EndlessScrollListener {

    private val swipeRefreshLayout: SwipeRefreshLayout?
    private val layoutManager: LinearLayoutManager

    constructor(
        layoutManager: LinearLayoutManager,
        swipeRefreshLayout: SwipeRefreshLayout? = null
    ) {
        this.layoutManager = layoutManager
        this.swipeRefreshLayout = swipeRefreshLayout
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    /**
     * onScrolled fires many times during one gesture, so the isLoading guard stops onLoadMore from
     * being called again until the subclass reports that the current load has finished.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) {
            if (!isLoading()) {
                onLoadMore()
            }
        }
    }
}
