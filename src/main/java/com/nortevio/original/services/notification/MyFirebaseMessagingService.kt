/*
 * Handles push tokens and data messages. A new token is always saved locally. If a user is stored,
 * the token is also sent to the server as a single JSON Patch "replace" of /fcm_token. A message
 * carrying a task becomes a notification and a sticky event. apiService is filled in onCreate, and
 * onNewToken depends on that having happened.
 */
package com.nortevio.original.services.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.nortevio.original.listener.RetryTaskReceiver
import com.nortevio.original.model.PatchOperation
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.tasks.TaskWrapper
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.EventBusHelper
import com.nortevio.original.utils.NotificationHelper
import com.nortevio.original.utils.PreferencesStore
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyFirebaseMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var apiService: ApiService

    override fun onCreate() {
        super.onCreate()
        // Fills the lateinit apiService; onNewToken would throw on the patch call if this had not
        // run first.
        ApiClientProvider.buildClient(this).inject(this)
    }

    /**
     * The token is kept for the next sign-in; a signed-in user's record gets it at once.
     */
    override fun onNewToken(token: String) {
        // Saved before the user check, so with nobody signed in the token is still kept for the
        // login request to send.
        PreferencesStore.saveFcmToken(token)
        val user = PreferencesStore.user ?: return
        val patches = mutableListOf(PatchOperation().apply {
            op = "replace"
            path = "/fcm_token"
            value = token
        })
        // A failed patch is caught and handed to ErrorHelper, so it never crashes the coroutine;
        // the locally saved token is unaffected.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                apiService.patchUser(user.userId, patches).await()
            } catch (e: Exception) {
                ErrorHelper.errorMessage(e)
            }
        }
    }

    /**
     * A message carries a task as JSON under the same key as a retry intent; it is shown and
     * posted to the open screens.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // Messages without the task key are ignored entirely, so no notification and no event.
        val json = message.data[RetryTaskReceiver.taskKey] ?: return
        val task = Gson().fromJson(json, Task::class.java)
        // The notification payload's title and body win when present. Otherwise the task title is
        // used, and the body is "facility-name progress". It is trimmed, so a missing facility
        // leaves no leading space.
        val builder = NotificationHelper.buildNotification(
            this,
            message.notification?.title ?: task.title,
            message.notification?.body ?: "${task.facility?.name ?: ""} ${task.progress}".trim(),
            "task_channel",
            null
        )
        // The task id doubles as the notification id, so a later message for the same task
        // replaces its notification.
        NotificationHelper.show(this, task.id, builder)
        // Posted sticky, so a screen that registers after this still receives the latest task.
        EventBusHelper.postSticky(TaskWrapper(task))
    }
}
