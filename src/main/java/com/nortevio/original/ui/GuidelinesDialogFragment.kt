/*
 * Dialog listing a task's guideline products. newInstance stores the task and the guidelines as
 * parcelable arguments. onViewCreated reads them back into a GuidelineAdapter, which is seeded
 * with the task's progress. Adapter events flow through this fragment to the listener set with
 * setOnGuidelineChange. Close only dismisses, and the dialog reports nothing itself.
 */
package com.nortevio.original.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.nortevio.original.R
import com.nortevio.original.model.Product
import com.nortevio.original.model.Task
import com.nortevio.original.ui.task.makeuproom.guideline.GuidelineAdapter
import kotlinx.android.synthetic.main.fragment_guidelines_dialog.*

/**
 * Shows a task's guidelines for ticking, counting or photos; every change goes to the listener
 * with its position.
 */
class GuidelinesDialogFragment : DialogFragment() {

    // Held only in a field, so after the fragment is recreated it is null and adapter changes are
    // dropped until a listener is set again.
    private var onGuidelineChange: ((Product, Int) -> Unit)? = null

    fun setOnGuidelineChange(listener: (Product, Int) -> Unit) {
        onGuidelineChange = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the title-less full-width style to
        // apply.
        setStyle(STYLE_NO_TITLE, R.style.FullWidthDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guidelines_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Both arguments are required; an instance not made by newInstance fails here with a
        // NullPointerException.
        val task = args.getParcelable<Task>("task")!!
        val adapter = GuidelineAdapter(requireContext(), this, task.progress)
        adapter.addItems(args.getParcelableArrayList<Product>("guidelines")!!)
        // Events with a null position are dropped rather than forwarded.
        adapter.setAdapterListener { product, position ->
            position?.let { onGuidelineChange?.invoke(product, it) }
        }
        rvGuidelines.layoutManager = LinearLayoutManager(context)
        rvGuidelines.adapter = adapter
        btnClose.setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(task: Task, guidelines: List<Product>): GuidelinesDialogFragment {
            return GuidelinesDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("task", task)
                    // Copied into an ArrayList because Bundle stores parcelable lists only in that
                    // form.
                    putParcelableArrayList("guidelines", ArrayList(guidelines))
                }
            }
        }
    }
}
