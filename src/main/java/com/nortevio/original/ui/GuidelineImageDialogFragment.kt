/*
 * Shows a guideline image with an optional caption in a dialog. newInstance stores the image
 * string and the caption in the arguments bundle and keeps the newest fragment in the companion.
 * onViewCreated reads both back, loads the image through ImageLoader, shows the caption only when
 * it is not empty and makes the close icon dismiss the dialog. show skips adding a second fragment
 * under a tag already in use.
 */
package com.nortevio.original.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.nortevio.original.R
import com.nortevio.original.utils.glide.ImageLoader

class GuidelineImageDialogFragment : DialogFragment() {

    companion object {

        private var instance: GuidelineImageDialogFragment? = null

        fun newInstance(image: String, desc: String): GuidelineImageDialogFragment? {
            val args = Bundle().apply {
                putString("image", image)
                putString("desc", desc)
            }
            instance = GuidelineImageDialogFragment().apply {
                arguments = args
            }
            return instance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guideline_image_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both arguments are required here: newInstance writes both, and these assertions throw if
        // the fragment has no such arguments.
        val desc = arguments!!.getString("desc")!!

        val image = arguments!!.getString("image")!!
        view.findViewById<AppCompatImageView>(R.id.imgContent).also {
            ImageLoader.loadUrl(context!!, image, it)
        }

        // An empty caption leaves txtContent at whatever visibility the layout gives it.
        if (desc.isNotEmpty()) {
            view.findViewById<TextView>(R.id.txtContent).also {
                it.visibility = View.VISIBLE
                it.text = desc
            }
        }

        view.findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
    }

    override fun show(manager : FragmentManager, tag : String?) {
        // Guards against showing a second dialog while one is still added under this tag.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag)
        }
    }
}
