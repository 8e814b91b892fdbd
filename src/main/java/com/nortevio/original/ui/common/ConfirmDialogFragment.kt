/*
 * Two-button question dialog. newInstance stores the message and the optional button labels as
 * arguments. Null labels fall back to localized yes/no text when the view is created. Both buttons
 * go through answer, which closes the dialog and then reports the choice to the callback set with
 * setCallback.
 */
package com.nortevio.original.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.nortevio.original.R
import com.nortevio.original.listener.Callback
import com.nortevio.original.utils.getLocalizedString
import kotlinx.android.synthetic.main.fragment_confirm_dialog.*

/**
 * A message with two buttons; the callback gets false or true for the button pressed.
 */
class ConfirmDialogFragment : DialogFragment() {

    // Kept only in a field, so after the fragment is recreated it is null and the answer reaches
    // nobody.
    private var callback: Callback<Boolean>? = null

    fun setCallback(callback: Callback<Boolean>) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        txtMessage.text = args.getString("message")
        // A label stored as null reads back as null, so the localized default is used.
        btnFalse.text = args.getString("false_text") ?: getLocalizedString(R.string.dialog_no)
        btnTrue.text = args.getString("true_text") ?: getLocalizedString(R.string.dialog_yes)
        btnFalse.setOnClickListener { answer(false) }
        btnTrue.setOnClickListener { answer(true) }
    }

    private fun answer(result: Boolean) {
        // Dismissed before reporting, so the dialog is already closing when the callback runs.
        dismiss()
        callback?.onResult(result)
    }

    companion object {
        fun newInstance(message: String, falseText: String? = null, trueText: String? = null): ConfirmDialogFragment {
            return ConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("message", message)
                    putString("false_text", falseText)
                    putString("true_text", trueText)
                }
            }
        }
    }
}
