/*
 * Wraps the platform DatePickerDialog. newInstance gives the fragment an empty Bundle, so setup
 * can add the from_today flag to it before the dialog is created. onCreateDialog opens the picker
 * on today's date and applies the lower limit when that flag is set.
 */
package com.nortevio.original.ui.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.nortevio.original.listener.Callback
import java.util.Calendar
import java.util.Date

/**
 * A date picker that hands the chosen day (local midnight) to the callback.
 */
class DatePickerFragment : DialogFragment() {

    private var callback: Callback<Date>? = null

    fun setCallback(callback: Callback<Date>) {
        this.callback = callback
    }

    /**
     * Limits the picker to today and later (a due date).
     */
    fun setup() {
        // Needs the Bundle from newInstance, and must be called before onCreateDialog reads the
        // flag.
        requireArguments().putBoolean("from_today", true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val now = Calendar.getInstance()
        val dialog = DatePickerDialog(
            requireContext(),
            { _, year, month, day ->
                val picked = Calendar.getInstance().apply {
                    // clear() resets every field, including the time of day, so nothing from the
                    // current time carries into the result.
                    clear()
                    set(year, month, day)
                }
                callback?.onResult(picked.time)
            },
            now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)
        )
        if (requireArguments().getBoolean("from_today")) {
            // The limit is the current moment less one second: earlier days are disabled and today
            // stays selectable.
            dialog.datePicker.minDate = now.timeInMillis - 1000
        }
        return dialog
    }

    companion object {
        fun newInstance(): DatePickerFragment {
            return DatePickerFragment().apply { arguments = Bundle() }
        }
    }
}
