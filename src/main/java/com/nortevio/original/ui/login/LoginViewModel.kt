/*
 * Performs sign-in and reports it through loginResult, first as PENDING, then as SUCCESS or FAIL.
 * On success, the returned user is saved through SessionStarter before SUCCESS is posted, so
 * observers can rely on the session existing. Requests run under job, which onCleared cancels.
 */
package com.nortevio.original.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.nortevio.original.model.Resource
import com.nortevio.original.model.User
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.status.Status
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.SessionStarter
import com.nortevio.original.utils.md5
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginViewModel(private val apiService: ApiService) : ViewModel() {

    private val job = Job()

    val loginResult = MutableLiveData<Resource<User>>()

    /**
     * Text shown for the last FAIL; Resource carries no message of its own.
     */
    var message = ""
        private set

    fun login(email: String, password: String) {
        // Set synchronously before the request starts, so the observer locks the button at once.
        loginResult.value = Resource<User>().apply { status = Status.PENDING; isLoading = true }
        CoroutineScope(Dispatchers.Main + job).launch {
            val result = Resource<User>()
            try {
                val user = User().apply {
                    this.email = email
                    // Only the md5 hash of the password goes into the request.
                    this.password = password.md5()
                    // Carries the saved push token, so a token received before sign-in reaches the
                    // server here.
                    fcmToken = PreferencesStore.fcmToken
                }
                val response = apiService.login(user).await()
                if (response.isSuccessful) {
                    // A successful response without a body or result throws here, and the catch
                    // below turns it into FAIL.
                    val loggedIn = response.body()?.result!!
                    SessionStarter.saveSession(loggedIn)
                    result.data = loggedIn
                    result.status = Status.SUCCESS
                } else {
                    // Written before loginResult is set, so the FAIL observer reads this attempt's
                    // text.
                    message = ErrorHelper.parseErrorMessage(response)
                    result.status = Status.FAIL
                }
            } catch (e: Exception) {
                message = ErrorHelper.errorMessage(e)
                result.status = Status.FAIL
            }
            // A new Resource is posted on every attempt, so observers always see a fresh value.
            loginResult.value = result
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
