/*
 * Progress dialog whose text is a string resource id. newInstance stores the id, defaulting to the
 * generic loading text, and it is resolved through getLocalizedString when the view is created. It
 * is non-cancellable, so the code that showed it must also dismiss it.
 */
package com.nortevio.original.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.nortevio.original.R
import com.nortevio.original.utils.getLocalizedString
import kotlinx.android.synthetic.main.fragment_loading_dialog.*

/**
 * A progress dialog the user cannot cancel; the caller dismisses it.
 */
class LoadingDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Blocks the back button and outside taps, so only an explicit dismiss removes the dialog.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loading_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtLoading.text = getLocalizedString(requireArguments().getInt("message"))
    }

    companion object {
        fun newInstance(@StringRes message: Int = R.string.dialog_loading): LoadingDialogFragment {
            return LoadingDialogFragment().apply {
                arguments = Bundle().apply { putInt("message", message) }
            }
        }
    }
}
