/*
 * Dialog for reporting on a task: title, a horizontal strip of photos and a note. Add Photo opens
 * ImagePickerDialogFragment with only the remaining allowance. Picked labels go into the adapter,
 * and updatePhotoViews hides Add Photo at the cap and the strip when it is empty. Submit passes a
 * copy of the labels and the note text to the listener, then closes.
 */
package com.nortevio.original.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.nortevio.original.R
import com.nortevio.original.model.Label
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.ui.common.ImagePickerDialogFragment
import com.nortevio.original.ui.task.adapter.ImagePostTaskAdapter
import com.nortevio.original.utils.ApiClientProvider
import kotlinx.android.synthetic.main.fragment_process_task.*
import javax.inject.Inject

/**
 * A note and up to five photos (uploaded by the adapter) for a task in progress; Submit hands
 * them to the listener.
 */
class ProcessTaskFragment : DialogFragment() {

    @Inject
    lateinit var apiService: ApiService

    /**
     * The photo cap; both the picker limit and Add Photo's visibility are derived from it.
     */
    private val maxPhotos = 5
    private lateinit var imageAdapter: ImagePostTaskAdapter
    private var onSubmit: ((List<Label>, String) -> Unit)? = null

    fun setOnSubmit(listener: (List<Label>, String) -> Unit) {
        onSubmit = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiClientProvider.buildClient(context!!).inject(this)
        setStyle(STYLE_NO_TITLE, R.style.FullWidthDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_process_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing task leaves the title blank instead of failing.
        txtTitle.text = requireArguments().getParcelable<Task>("task")?.title
        imageAdapter = ImagePostTaskAdapter(requireContext())
        // Any adapter event re-runs updatePhotoViews, so the visibility always follows the current
        // count.
        imageAdapter.setAdapterListener { _, _ -> updatePhotoViews() }
        rvPhoto.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvPhoto.adapter = imageAdapter
        // Sets the starting state: with no photos, the strip is hidden and Add Photo is shown.
        updatePhotoViews()

        btnAddPhoto.setOnClickListener {
            val picker = ImagePickerDialogFragment.newInstance()
            picker.setOnImagesSelected {
                imageAdapter.addItems(it)
                updatePhotoViews()
            }
            // Example: with 2 photos the picker allows 3. At 5, the button is already hidden, so a
            // limit of 0 is not requested from here.
            picker.show(childFragmentManager, "imagepicker", maxPhotos - imageAdapter.itemCount)
        }
        btnSubmit.setOnClickListener {
            // toList copies the items, so later adapter changes do not alter what the listener
            // received.
            onSubmit?.invoke(imageAdapter.items.toList(), inpNote.text.toString())
            dismiss()
        }
    }

    private fun updatePhotoViews() {
        // Null-checked because an adapter callback can arrive after the view is gone.
        btnAddPhoto?.visibility = if (imageAdapter.itemCount >= maxPhotos) View.GONE else View.VISIBLE
        rvPhoto?.visibility = if (imageAdapter.itemCount == 0) View.GONE else View.VISIBLE
    }

    companion object {
        fun newInstance(task: Task): ProcessTaskFragment {
            return ProcessTaskFragment().apply {
                arguments = Bundle().apply { putParcelable("task", task) }
            }
        }
    }
}
