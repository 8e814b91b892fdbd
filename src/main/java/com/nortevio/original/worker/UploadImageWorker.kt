/*
 * Uploads one image file as a multipart request in a background WorkManager job and reports the
 * resulting image URL to a caller. enqueueUpload stores the progress callback in a shared
 * companion field, queues unique work under the given key with the file path as input, and
 * observes work info by that tag. doWork injects the API service, wraps the file so byte counts
 * reach the stored callback, and blocks until the upload finishes. It then returns the URL as
 * output data, which the observer passes to the result callback.
 */
package com.nortevio.original.worker

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ProgressRequestBody
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadImageWorker(private val context: Context, params: WorkerParameters) : Worker(context, params) {

    @Inject
    lateinit var apiService: ApiService


    companion object {
        val inputKey = "image_input_key"
        private val partKey = "image_input_part_key"
        private val descriptionKey = "image_input_description_key"
        val outputKey = "image_output_key"

        /**
         * Every worker instance shares this field, and each enqueueUpload call overwrites it, so
         * only the latest caller receives progress.
         */
        var progressCallback: ((Long, Long) -> Unit)? = null

        fun enqueueUpload(
            key: String,
            filePath: String,
            progressCallback: (Long, Long) -> Unit,
            resultCallback: (String, WorkInfo.State) -> Unit,
            lifecycleOwner: LifecycleOwner
        ) {
            this.progressCallback = progressCallback

            val workRequest = OneTimeWorkRequestBuilder<UploadImageWorker>()
                .setInputData(
                    workDataOf(
                        inputKey to filePath
                    )
                )
                .addTag(key)
                .build()

            val workManager = WorkManager.getInstance()



            // REPLACE cancels any pending or running work with the same key before this request
            // starts.
            workManager.enqueueUniqueWork(key, ExistingWorkPolicy.REPLACE, workRequest)


            val liveData = workManager.getWorkInfosByTagLiveData(key)

            liveData.observe(
                lifecycleOwner,
                object : Observer<List<WorkInfo>> {
                    override fun onChanged(workInfos: List<WorkInfo>) {
                        for (workInfo in workInfos) {
                            if (workInfo.tags.contains(key)) {
                                // Stop observing only once the work has reached a final state
                                when (workInfo.state) {
                                    WorkInfo.State.SUCCEEDED -> {
                                        val imageUrl = workInfo.outputData.getString(outputKey)
                                        // If the output value is absent, toString turns it into
                                        // the text null before it reaches the callback.
                                        resultCallback(imageUrl.toString(), workInfo.state)
                                        liveData.removeObserver(this)
                                    }
                                    WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                                        resultCallback("", workInfo.state)
                                        liveData.removeObserver(this)
                                    }
                                    else -> {
                                        // Non-final states such as ENQUEUED or RUNNING report an
                                        // empty URL and keep the observer attached, so the
                                        // callback may fire several times.
                                        resultCallback("", workInfo.state)
                                    }
                                }
                            }
                        }
                    }
                }
            )
        }


    }
    private fun uploadImageAsync(
        part: MultipartBody.Part,
        description: RequestBody
    ): Deferred<String?> {
        // The deferred runs in GlobalScope, outside any worker lifecycle, and doWork waits for it
        // with runBlocking.
        return kotlinx.coroutines.GlobalScope.async {
            val response = apiService.uploadImage(part, description).await()
            // This is null when there is no parsed body or when the body's imageUrl field is null.
            response.body()?.imageUrl
        }
    }
    override fun doWork(): Result {
        // Injection must happen first, because apiService is lateinit and uploadImageAsync reads
        // it.
        ApiClientProvider.buildClient(context).inject(this)

        // This needs the path that enqueueUpload stored under inputKey, and a missing value throws
        // before the try block is reached.
        val file = File(inputData.getString(inputKey)!!)
        val progressRequestBody = ProgressRequestBody(file) { progress, total ->
            progressCallback?.invoke(progress, total)
        }

        val part = MultipartBody.Part.createFormData(
            "file", file.name, progressRequestBody
        )
        val description: RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), "image-type")


        return try {


            // runBlocking holds this worker thread until the upload completes, because doWork must
            // return a Result synchronously.
            val imageUrl = runBlocking {
                uploadImageAsync(part, description).await()
            }

            // An error status leaves no image URL, and the upload then fails.
            if (imageUrl == null) Result.failure()
            else Result.success(workDataOf(outputKey to imageUrl))
        } catch (e: Exception) {
            // Network and parse exceptions end the work as FAILED, which the observer reports with
            // an empty URL.
            Result.failure()
        }
    }

}
