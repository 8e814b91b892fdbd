/*
 * Sign-in screen. If a user is already stored, it jumps straight to HomeAct. Otherwise it sends
 * the trimmed email and the typed password to LoginViewModel. The loginResult observer shows
 * progress and locks the button while PENDING, opens home on SUCCESS and toasts the view model's
 * message on FAIL. start lets other code return here on a fresh task.
 */
package com.nortevio.original.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.nortevio.original.R
import com.nortevio.original.common.BaseAct
import com.nortevio.original.status.Status
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.ViewModelFactory
import com.nortevio.original.utils.getLocalizedString
import com.nortevio.original.utils.showToast
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_login.*

class LoginAct : BaseAct() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection before super.onCreate fills viewModelFactory, which the view model lookup
        // below needs.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // A stored user is already signed in.
        if (PreferencesStore.user != null) {
            openHome()
            // Returns before setContentView, so a signed-in user never gets the form or the view
            // model.
            return
        }

        setContentView(R.layout.activity_login)
        viewModel = ViewModelProvider(this, viewModelFactory).get(LoginViewModel::class.java)
        viewModel.loginResult.observe(this, Observer {
            // Every status other than PENDING, including FAIL, hides the progress bar and
            // re-enables the button, so the user can retry.
            val pending = it.status == Status.PENDING
            progressBar.visibility = if (pending) View.VISIBLE else View.GONE
            btnSignIn.isEnabled = !pending
            when (it.status) {
                Status.SUCCESS -> openHome()
                // The view model writes message before posting FAIL, so this shows the text for
                // this failure.
                Status.FAIL -> showToast(viewModel.message)
                else -> Unit
            }
        })

        btnSignIn.setOnClickListener {
            // Only the email is trimmed; the password is sent exactly as typed.
            val email = edtEmail.text.toString().trim()
            val password = edtPassword.text.toString()
            // Empty fields never reach the view model.
            if (email.isEmpty() || password.isEmpty())
                showToast(getLocalizedString(R.string.enter_email_and_password))
            else
                viewModel.login(email, password)
        }
    }

    private fun openHome() {
        startActivity(Intent(this, HomeAct::class.java))
        // finish drops this screen, so Back from home does not come back to the login form.
        finish()
    }

    override fun onRefresh() {}

    companion object {
        /**
         * Opens the sign-in screen as a new task, clearing everything behind it.
         */
        fun start(ctx: Context) {
            ctx.startActivity(
                Intent(ctx, LoginAct::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }
}
