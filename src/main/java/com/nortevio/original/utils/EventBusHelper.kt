/*
 * Wraps the default EventBus; register and unregister check the current registration first, so a
 * repeated call in either direction does nothing.
 */
package com.nortevio.original.utils

import org.greenrobot.eventbus.EventBus

object EventBusHelper {
    fun register(obj: Any) {
        if(!isRegistered(obj)) EventBus.getDefault().register(obj)
    }

    fun unregister(obj: Any) {
        if(isRegistered(obj)) EventBus.getDefault().unregister(obj)
    }

    fun postSticky(event: Any) {
        EventBus.getDefault().postSticky(event)
    }

    fun removeSticky(event: Any) {
        EventBus.getDefault().removeStickyEvent(event)
    }

    fun isRegistered(obj: Any): Boolean {
        return EventBus.getDefault().isRegistered(obj)
    }
}
