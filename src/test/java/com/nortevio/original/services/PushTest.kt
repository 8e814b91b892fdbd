/*
 * Drives the app's Firebase messaging service directly, built through Robolectric instead of by a
 * real push, and checks two handlers: a new token and a task message. A token is stored in
 * preferences at once and reaches the backend's user record later, so that half is polled. A task
 * message posts one notification titled with the task and makes an open home screen reload its
 * today list.
 */
package com.nortevio.original.services

import android.app.Notification
import android.app.NotificationManager
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.nortevio.original.R
import com.nortevio.original.common.ScreenHarness
import com.nortevio.original.services.notification.MyFirebaseMessagingService
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.task.adapter.TaskAdapter
import com.nortevio.original.utils.PreferencesStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : ScreenHarness() {

    /**
     * Builds a fresh service on each call, and create() runs its onCreate before the test calls a
     * handler.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Test
    fun newTokenIsSavedAndSentForSignedInUser() {
        signIn("housekeeper@hotel.test")
        service().onNewToken("t")
        assertEquals("t", PreferencesStore.fcmToken)
        // The token reaches the store asynchronously, so it is read under the store's own lock
        // inside waitFor; user 2 is the record of the account signed in above.
        waitFor { synchronized(backend.store) { backend.store.user(2)!!.fcmToken } == "t" }
    }

    @Test
    fun taskMessageShowsNotificationAndReloadsHome() {
        signIn("housekeeper@hotel.test")
        val home = open(HomeAct::class.java)
        val today = home.findViewById<RecyclerView>(R.id.rvTodayTask).adapter as TaskAdapter
        waitFor { today.itemCount == 4 }
        // Task 6 is moved to wait in the store before its JSON is written, so the payload carries
        // that progress and the reload afterwards lists today's tasks as 1, 2, 3, 4, 6.
        val json = synchronized(backend.store) {
            backend.store.tasks[6]!!.addProperty("progress", "wait")
            backend.store.taskJson(6).toString()
        }
        service().onMessageReceived(RemoteMessage(bundleOf("task" to json)))
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Make up room 202"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
        waitFor { today.items.map { it.id } == listOf(1, 2, 3, 4, 6) }
    }
}
