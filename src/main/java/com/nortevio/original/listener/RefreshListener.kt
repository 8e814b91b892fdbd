/*
 * Single callback that asks the implementer to reload its data.
 */
package com.nortevio.original.listener

interface RefreshListener {
    fun onRefresh()
}
