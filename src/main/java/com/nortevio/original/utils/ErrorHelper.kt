/*
 * Turns failures from network calls into user-facing message strings. errorMessage maps a thrown
 * exception to text, while parseErrorMessage reads an unsuccessful Retrofit response's error body
 * and takes the message field from its JSON envelope. Localized text comes from ContextProvider,
 * so it must be ready before either method is called. The two nested exception types look up their
 * localized message each time it is read.
 */
package com.nortevio.original.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.nortevio.original.R
import com.nortevio.original.model.ApiResponse
import com.nortevio.original.services.api.ApiConstants
import okhttp3.MediaType
import okio.Buffer
import okio.BufferedSource
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.charset.Charset

object ErrorHelper {
    val instance = this

    /**
     * Uses the charset declared in the content type, and falls back to the API default when the
     * type is null or names no charset.
     */
    private fun charsetOf(type: MediaType?): Charset =
        type?.charset(ApiConstants.defaultCharset.get()) ?: ApiConstants.defaultCharset.get()

    fun errorMessage(throwable: Throwable): String {
        throwable.printStackTrace()
        Log.e("error", " error helper " + throwable.message)
        // The two app exceptions already carry localized text, so their message is returned as is.
        // Timeouts get a fixed sentence, and every other error gets the generic retry text.
        return when (throwable) {
            is NoInternetException, is SessionExpiredException -> throwable.message.toString()
            is SocketTimeoutException -> "Looks like the server is taking too long to respond, please try again in sometime"
            else -> ContextProvider.get().getString(R.string.please_try_again)
        }
    }

     fun parseErrorMessage(response: Response<*>): String {
        val request = response.raw().request()
        val requestBody = request.body()
        if (requestBody != null) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val requestBufferString = buffer.readString(charsetOf(requestBody.contentType()))
        }

        val errorBody = response.errorBody()
        val errorContentLength = errorBody?.contentLength()

        val source: BufferedSource = errorBody!!.source()
        // Requesting Long.MAX_VALUE buffers the whole body, and reading from a clone below leaves
        // that buffer unconsumed.
        source.request(Long.MAX_VALUE)
        val errorBuffer = source.buffer()
        // An unknown length (-1) is still parsed; only an explicit zero length returns an empty
        // string.
        if (errorContentLength == null || 0L != errorContentLength) {
            val errorBufferString =
                errorBuffer.clone().readString(charsetOf(errorBody.contentType()))

            // A body that is not the JSON envelope (plain text, HTML) gives the generic retry text.
            val errorResponse = try {
                Gson().fromJson(errorBufferString, ApiResponse::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }

            return errorResponse?.message ?: ContextProvider.get().getString(R.string.please_try_again)
        } else {
            return ""
        }
    }

    class NoInternetException : IOException() {
        override val message: String?
            get() = ContextProvider.get().getString(R.string.no_internet)
    }

    class SessionExpiredException : IOException() {
        override val message: String?
            get() = ContextProvider.get().getString(R.string.session_expired)
    }
}
