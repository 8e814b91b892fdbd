package com.nortevio.original.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.nortevio.original.utils.NetworkUtils

/**
 * This [BroadcastReceiver] listens for changes in network connectivity.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    /**
     * Only checks availability; the result is ignored, so any effect comes from inside
     * NetworkUtils.
     */
    override fun onReceive(ctx: Context, intent: Intent?) {
        NetworkUtils.isNetworkAvailable(ctx)
    }

}
