/*
 * Starts the next page load for a grid list once its final item comes into view, unless a load is
 * already running.
 */
package com.nortevio.original.listener

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class GridScrollListener(private val layoutManager: GridLayoutManager) :
    EndlessScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    /**
     * With 20 items, a last visible position of 19 triggers a load; with no items both sides are
     * -1 (NO_POSITION), so loading also starts.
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
