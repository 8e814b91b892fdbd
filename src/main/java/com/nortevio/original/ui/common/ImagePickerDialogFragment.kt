/*
 * Dialog offering camera or gallery. show(manager, tag, limit) writes the limit into the arguments
 * before showing. The gallery intent requests multiple picks only when the limit is above one.
 * onActivityResult writes each image to a new temp JPEG in cacheDir, then passes one Label per
 * file to the listener and dismisses.
 */
package com.nortevio.original.ui.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.nortevio.original.R
import com.nortevio.original.model.Label
import kotlinx.android.synthetic.main.fragment_image_picker_dialog.*
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo or picks up to `limit` images from the gallery, copies each into the app's cache
 * and hands back one Label per file, with the file path as its value.
 */
class ImagePickerDialogFragment : DialogFragment() {

    /**
     * Kept only in a field, so it is lost if the fragment is recreated while the camera or gallery
     * is open.
     */
    private var onImagesSelected: ((List<Label>) -> Unit)? = null

    fun setOnImagesSelected(listener: (List<Label>) -> Unit) {
        onImagesSelected = listener
    }

    fun show(manager: FragmentManager, tag: String?, limit: Int) {
        // Overrides the default limit of 1 set by newInstance; it needs the Bundle newInstance
        // creates.
        requireArguments().putInt("limit", limit)
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_picker_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnCamera.setOnClickListener {
            // Without EXTRA_OUTPUT, the camera returns only a small bitmap in the "data" extra,
            // which onActivityResult reads.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
        }
        btnGallery.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requireArguments().getInt("limit") > 1)
            startActivityForResult(intent, REQUEST_GALLERY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result returns early: the listener is not called and the dialog
        // stays open.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val labels = mutableListOf<Label>()
        if (requestCode == REQUEST_CAMERA) {
            // A missing or non-Bitmap extra also returns early, leaving the dialog open.
            val bitmap = data.extras?.get("data") as? Bitmap ?: return
            val file = newFile()
            // use closes the stream even if compress throws.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            labels.add(Label().apply { value = file.path })
        } else if (requestCode == REQUEST_GALLERY) {
            val uris = mutableListOf<Uri>()
            val clip = data.clipData
            if (clip != null) {
                // Multiple picks arrive in clipData; a single pick may come only as data.data.
                for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
            } else {
                data.data?.let { uris.add(it) }
            }
            // Example: with a limit of 3 and five images picked, the first three are kept. A limit
            // of 0 keeps none, and the listener gets an empty list.
            uris.take(requireArguments().getInt("limit")).forEach { uri ->
                val file = newFile()
                // Copies the raw stream into the temp file without decoding the image.
                requireContext().contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(file).use { input.copyTo(it) }
                }
                labels.add(Label().apply { value = file.path })
            }
        }
        onImagesSelected?.invoke(labels)
        dismiss()
    }

    /**
     * Each call creates a new, uniquely named file in cacheDir, so picks never overwrite each
     * other.
     */
    private fun newFile(): File = File.createTempFile("img_", ".jpg", requireContext().cacheDir)

    companion object {
        // Request codes tell the two kinds of result apart in onActivityResult.
        private const val REQUEST_CAMERA = 101
        private const val REQUEST_GALLERY = 102

        fun newInstance(): ImagePickerDialogFragment {
            return ImagePickerDialogFragment().apply {
                arguments = Bundle().apply { putInt("limit", 1) }
            }
        }
    }
}
