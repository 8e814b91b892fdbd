/*
 * Edits a task filter held in a UserPair: firstUser is the assignee, secondUser the creator,
 * firstNote a progress key and secondNote a date string. newInstance packs the starting filter
 * into the arguments, and onViewCreated unpacks it, fills the labels and wires each label to a
 * picker. Each picker writes its choice straight into filterTask and updates its own label. The
 * toolbar's reset item replaces the filter with an empty UserPair, while btnShow passes the
 * current filterTask to the listener from setListener and then dismisses.
 */
package com.nortevio.original.ui.task

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.nortevio.original.R
import com.nortevio.original.listener.Callback
import com.nortevio.original.model.UserPair
import com.nortevio.original.ui.common.DatePickerFragment
import com.nortevio.original.ui.common.SelectUserDialogFragment
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.getLocalizedString
import kotlinx.android.synthetic.main.fragment_filter_task_dialog.*
import java.util.Date

class FilterTaskDialogFragment : DialogFragment() {

    /**
     * Replaced from the arguments in onViewCreated and by the reset item; the pickers change its
     * fields in place, and btnShow passes it to the listener.
     */
    private var filterTask = UserPair()
    private var listener: ((UserPair) -> Unit)? = null

    fun setListener(onDialogInteractionListener: (UserPair) -> Unit) {
        this.listener = onDialogInteractionListener
    }

    /**
     * Only fields that are set overwrite a label, so this relies on resetLabels running first for
     * placeholders to show. For example, firstNote "process" shows R.string.process, and an
     * unknown key shows the select_progress text.
     */
    private fun updateLabels() {
        if (filterTask.firstUser != null)
            txtAssign.text = filterTask.firstUser?.name?.fullName
        if (filterTask.secondUser != null)
            txtCreator.text = filterTask.secondUser?.name?.fullName
        if (filterTask.firstNote != null)
            txtProgress.text = getLocalizedString(when(filterTask.firstNote) {
                "wait" -> R.string.waiting
                "process" -> R.string.process
                "inspected" -> R.string.inspected
                "complete" -> R.string.complete
                else -> R.string.select_progress
            })
        if (filterTask.secondNote != null)
            txtDate.text = filterTask.secondNote
    }

    private fun resetLabels() {
        txtAssign.text = getLocalizedString(R.string.select_user)
        txtCreator.text = getLocalizedString(R.string.select_user)
        txtProgress.text = getLocalizedString(R.string.select_progress)
        txtDate.text = getLocalizedString(R.string.select_date)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The transparent window background lets the layout's own background show inside the
        // FullWidthDialog style.
        val dialog = Dialog(context, R.style.FullWidthDialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_filter_task_dialog, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was not built through newInstance(), since the "filter_task"
        // argument must be present.
        filterTask = arguments?.getParcelable<UserPair>("filter_task")!!

        // The order matters here: placeholders go in first, then any non-null filter field
        // replaces its label.
        resetLabels()
        updateLabels()

        txtAssign.setOnClickListener {
            // The returned picker is nullable, so a null result means the click shows nothing.
            SelectUserDialogFragment.newInstance("Filter list of task by user who has been assigned")?.apply {
                setOnUserSelected {
                    filterTask.firstUser = it
                    // The qualified reference targets this dialog's label rather than a view of
                    // the picker being configured.
                    this@FilterTaskDialogFragment.txtAssign.text = it.name?.fullName
                }
                show(this@FilterTaskDialogFragment.fragmentManager!!, "assign")
            }
        }

        txtCreator.setOnClickListener {
            SelectUserDialogFragment.newInstance("Filter list of task by user who has created task")?.apply {
                setOnUserSelected {
                    filterTask.secondUser = it
                    this@FilterTaskDialogFragment.txtCreator.text = it.name?.fullName
                }
                show(this@FilterTaskDialogFragment.fragmentManager!!, "assign")
            }
        }

        txtDate.setOnClickListener {
            DatePickerFragment.newInstance().apply {
                setCallback(object : Callback<Date> {
                    override fun onResult(result: Date) {
                        // The filter keeps the date as yyyy-MM-dd, while the label shows the same
                        // day as dd-MM-yyyy.
                        filterTask.secondNote = DateUtil.formatMillis(result.time, "yyyy-MM-dd")
                        this@FilterTaskDialogFragment.txtDate.text = DateUtil.formatMillis(result.time, "dd-MM-yyyy")
                    }
                })
                show(this@FilterTaskDialogFragment.fragmentManager!!, "filter date")
            }
        }

        txtProgress.setOnClickListener {
            PopupMenu(context!!, txtProgress).apply {
                menuInflater.inflate(R.menu.menu_progress, menu)
                setOnMenuItemClickListener {
                    // The condensed title is stored as the progress key that updateLabels maps
                    // back to a label, and the full title is shown directly.
                    filterTask.firstNote = it.titleCondensed.toString()
                    txtProgress.text = it.title.toString()
                    true
                }
                show()
            }
        }

        toolbar.setNavigationOnClickListener { dismiss() }
        toolbar.inflateMenu(R.menu.menu_filter_task)
        toolbar.setOnMenuItemClickListener {
            when(it.itemId) {
                R.id.menuReset -> {
                    // The reset clears the filter and labels here only; the listener hears nothing
                    // until btnShow is pressed.
                    filterTask = UserPair()
                    resetLabels()
                }
            }
            // The click is reported as handled for every menu item, including ids that fall
            // through the when.
            true
        }

        btnShow.setOnClickListener {
            // With no listener set, the dialog just closes and the chosen filter is dropped.
            listener?.invoke(filterTask)
            dismiss()
        }
    }

    // Skips showing while a filter dialog is already added under this tag
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.findFragmentByTag(tag) != null) return
        super.show(manager, tag)
    }

    companion object {
        /**
         * Each call replaces the shared instance.
         */
        fun newInstance(filterTask: UserPair): FilterTaskDialogFragment? {
            val bundle = Bundle()
            // The key must match the one read in onViewCreated, or the non-null assertion there
            // throws.
            bundle.putParcelable("filter_task", filterTask)
            instance = FilterTaskDialogFragment().apply { arguments = bundle }
            return instance
        }

        private var instance: FilterTaskDialogFragment? = null
    }
}
