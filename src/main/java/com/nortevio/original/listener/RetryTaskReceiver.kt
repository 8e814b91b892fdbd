/*
 * Handles a retry broadcast. It dismisses the notification named in the extras, rebuilds the task
 * from its JSON extra with Gson, and queues it again through CreateTaskWorker.
 */
package com.nortevio.original.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.nortevio.original.model.Task
import com.nortevio.original.utils.NotificationHelper
import com.nortevio.original.worker.CreateTaskWorker

class RetryTaskReceiver : BroadcastReceiver() {

    companion object {

        /**
         * These are the extra keys the sending intent must use; the task extra holds the Task as
         * JSON.
         */
        val taskKey = "task"
        val notificationIdKey = "notfiId"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val notificationId = intent.extras?.getInt(notificationIdKey, 0)
        // A missing extras bundle leaves notificationId null, and the !! then throws.
        NotificationHelper.cancelNotification(context, notificationId!!)

        val task = Gson().fromJson(intent.extras?.getString(taskKey), Task::class.java)
        CreateTaskWorker.enqueue(task)
    }
}
