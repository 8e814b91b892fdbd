/*
 * Sends a task to the server in the background through WorkManager and reports the outcome as a
 * notification. The companion's enqueue stores the task as JSON input data and schedules it as
 * unique work keyed by facility. doWork then injects the ApiService, decodes the task, calls
 * createTask, and turns the response into success, failure or retry. A failure notification
 * carries a Retry action that broadcasts the serialized task and its notification id to
 * RetryTaskReceiver.
 */
package com.nortevio.original.worker

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.gson.Gson
import com.nortevio.original.R
import com.nortevio.original.listener.RetryTaskReceiver
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.NotificationHelper
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class CreateTaskWorker(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Null until doWork calls inject, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiService: ApiService

    private fun showNotification(id: Int, builder: NotificationCompat.Builder) {
        NotificationHelper.show(context, id, builder)
    }

    private fun showSuccessNotification(task: Task) {
        val notificationBuilder = NotificationHelper.buildNotification(
            context,
            "Create task success",
            "Task in ${task.facility?.number}",
            "create_task_channel",
            null
        )

        // The facility id doubles as the notification id, so success and failure for one facility
        // overwrite each other; a task without one uses 0.
        showNotification(task.facility?.id ?: 0, notificationBuilder)
    }

    private fun showFailureNotification(task: Task) {
        // A task without a facility still builds a message, reading "null / null" for the facility
        // part.
        val message = "Please Retry Task in " + (task.facility?.name + " / " + task.facility?.number)
        val notificationBuilder = NotificationHelper.buildNotification(
            context,
            title = "Create Task Failed",
            message,
            channelID = "create_task_channel",
            null
        )
        // The Retry button fires the broadcast built below, so the user can resend this task from
        // the notification.
        notificationBuilder.addAction(R.drawable.ic_send, "Retry", createRetryIntent(task))

        showNotification(task.facility?.id ?: 0, notificationBuilder)
    }

    private fun createRetryIntent(task: Task): PendingIntent {
        val extra = Bundle()
        // The Bundle cannot hold a Task directly, so it travels as a JSON string under the
        // receiver's key.
        extra.putString(RetryTaskReceiver.taskKey, Gson().toJson(task))
        extra.putInt(RetryTaskReceiver.notificationIdKey, task.facility?.id ?: 0)
        val retryTaskIntent = Intent(context, RetryTaskReceiver::class.java)
        retryTaskIntent.putExtras(extra)
        // The notification id is the request code, so each notification's Retry carries its own task.
        return PendingIntent.getBroadcast(
            context,
            task.facility?.id ?: 0,
            retryTaskIntent,
            PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun doWork(): Result {
        // Inject dependencies into this worker
        ApiClientProvider.buildClient(context).inject(this)

        // Get task from input
        val taskString = inputData.getString("task")
        // The input JSON is the one written by enqueue under the same "task" key.
        val task = Gson().fromJson(taskString, Task::class.java)

        // doWork waits for the request, so the work result follows its outcome: a rejected task
        // fails, a network error is retried by WorkManager, and each shows its notification.
        return runBlocking {
            try {
                Log.d("cek data", Gson().toJson(task))
                val response = apiService.createTask(task).await()
                if (response.isSuccessful) {
                    // The success notification is built from the task the server returned, not
                    // from the one sent.
                    showSuccessNotification(response.body()!!.result!!)
                    Result.success()
                } else {
                    showFailureNotification(task)
                    Result.failure()
                }
            } catch (e: Exception) {
                showFailureNotification(task)
                Result.retry()
            }
        }
    }

    companion object TaskEnqueuer {

        fun enqueue(task: Task) {
            // For facility id 7 the tag is "task_7", and a task without a facility gives
            // "task_null".
            val taskTag = "task_" + task.facility?.id
            val data = workDataOf("task" to Gson().toJson(task))

            val work = OneTimeWorkRequestBuilder<CreateTaskWorker>()
                .setInputData(data)
                .addTag(taskTag)
                .build()

            // The tag is also the unique work name, so REPLACE cancels any pending work for the
            // same facility and keeps only this newest task.
            WorkManager.getInstance().enqueueUniqueWork(
                taskTag,
                ExistingWorkPolicy.REPLACE,
                work
            )
        }
    }
}
