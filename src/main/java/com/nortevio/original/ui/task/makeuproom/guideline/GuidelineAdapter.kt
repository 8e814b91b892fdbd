/*
 * Builds the rows of a guideline task from a list of Product, choosing one of three row kinds from
 * product.type: a tickable checklist row, a counter row, or a photo-and-note row for any other
 * type. Each holder writes the user's edits straight back into its Product and hands it to setItem
 * or replaceItemSilently at the holder's current position. Photo rows nest an ImageAdapter, which
 * reports changes back through its listener so the Product's imageUrls and labels follow the
 * images shown. When progressTask is "complete", each row kind is locked and photo rows show the
 * stored URLs instead of picked images.
 */
package com.nortevio.original.ui.task.makeuproom.guideline

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Label
import com.nortevio.original.model.Product
import com.nortevio.original.ui.GuidelineImageDialogFragment
import com.nortevio.original.ui.common.ImagePickerDialogFragment
import com.nortevio.original.widget.AddItemView

/**
 * progressTask is compared only with the exact string "complete"; any other value leaves every row
 * editable.
 */
class GuidelineAdapter(
    ctx: Context,
    val fragment: Fragment,
    val progressTask: String
)
    : BaseAdapter<Product, BaseViewHolder>(ctx) {

    /**
     * View type codes returned by getItemViewType; any type that is neither of these gets 0 and is
     * built as a PhotoHolder.
     */
    private val radioType = 1
    private val countType = 2
    /**
     * Values of Product.type that pick the row kind; matching is exact, so any other value,
     * including an empty one, falls to the photo row.
     */
    private val checklistKey = "checklist"
    private val countKey = "count"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            radioType -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.item_guideline_radio_button, parent, false)
                RadioHolder(view)
            }
            countType -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.item_guideline_count, parent, false)
                CountHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.item_guideline_default, parent, false)
                PhotoHolder(view)
            }
        }
    }

    /**
     * The casts rely on getItemViewType using the same keys, so each cast matches the holder that
     * onCreateViewHolder built for this position, for example type "count" gives view type 2 and a
     * CountHolder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val product = getItem(position)
        when {
            product.type == countKey -> {
                (holder as CountHolder).bind(product)
            }
            product.type == checklistKey -> {
                (holder as RadioHolder).bind(product)
            }
            else -> {
                (holder as PhotoHolder).bind(product)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).type) {
            checklistKey -> radioType
            countKey -> countType
            else -> 0
        }
    }

    /**
     *  Checklist item that can be ticked, with an optional info image.
     */
    inner class RadioHolder(view: View): BaseViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.txtTitle)
        private val circleImage = view.findViewById<AppCompatImageView>(R.id.imgCircle)
        private val infoImage = view.findViewById<AppCompatImageView>(R.id.imgInfo)

        fun bind(product: Product) {
            // The toggle is attached only while the holder has a valid position; a click flips
            // checked and writes the product back through setItem so the circle's selected state
            // follows it.
            if (adapterPosition >= 0) {
                rootView.setOnClickListener {
                    product.checked = product.checked.not()
                    setItem(adapterPosition, product)
                }
            }
            title.text = product.title
            circleImage.isSelected = product.checked
            // The info icon is shown only for a non-empty imageUrl; the dialog receives the
            // current position as a string, which also serves as its fragment tag.
            infoImage.visibility = if (product.imageUrl.isNotEmpty()) View.VISIBLE else View.GONE
            if (product.imageUrl.isNotEmpty()) {
                infoImage.setOnClickListener {
                    GuidelineImageDialogFragment
                        .newInstance(product.imageUrl, adapterPosition.toString())
                        ?.show(fragment.fragmentManager!!, adapterPosition.toString())
                }
            }
            if (progressTask == "complete") rootView.isEnabled = false
        }
    }

    /**
     *  Item whose value is a count.
     */
    inner class CountHolder(view: View): BaseViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.txtTitle)
        private val addItemView = view.findViewById<AddItemView>(R.id.addItemView)
        fun bind(product: Product) {
            title.text = product.title
            addItemView.itemCount = product.count
            // Each bind installs a new listener bound to this product, so a count reported by the
            // AddItemView is stored on the product bound last and written back at the holder's
            // current position.
            addItemView.setAddItemResultListener(object: AddItemView.AddItemResultListener {
                override fun onResult(count: Int) {
                    product.count = count
                    setItem(adapterPosition, product)
                }
            })
            // On a completed task the counter is read-only, as the other holders lock their rows.
            if (progressTask == "complete") addItemView.setReadOnly()
        }
    }

    /**
     *  Item with photos and a note.
     */
    inner class PhotoHolder(view: View): BaseViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.txtTitle)
        private val photoLayout = view.findViewById<LinearLayout>(R.id.lyTapPhoto)
        val imageList = view.findViewById<RecyclerView>(R.id.rvImage)
        val noteInput = view.findViewById<AppCompatEditText>(R.id.inpNote)
        private var noteWatcher: TextWatcher? = null

        fun bind(product: Product) {
            title.text = product.title
            // A fresh ImageAdapter is built on every bind. Its listener ignores its arguments and
            // rebuilds imageUrls from each label's hint and labels from the adapter's items: with
            // two labels left both lists end with two entries, with none both stay empty, and the
            // image list is hidden.
            val imageAdapter = ImageAdapter(ctx, product.id).apply {
                setAdapterListener { _, _ ->
                    product.imageUrls.clear()
                    product.labels.clear()
                    if (items.isNotEmpty()) {
                        items.forEach { product.imageUrls.add(it.hint) }
                        product.labels.addAll(items)
                    }
                    replaceItemSilently(adapterPosition, product)
                    imageList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
                }
            }
            imageList.layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
            imageList.adapter = imageAdapter
            // The row keeps one watcher, for the product bound last, and shows that product's note.
            noteInput.removeTextChangedListener(noteWatcher)
            noteInput.setText(product.description)
            noteWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The note is read from the field rather than from s, and saved at the
                    // holder's current position.
                    product.description = noteInput.text.toString()
                    replaceItemSilently(adapterPosition, product)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
            noteInput.addTextChangedListener(noteWatcher)
            // On a completed task one Label per stored URL is added, with the URL as its hint, so
            // the image adapter loads the saved photo and starts no upload.
            if (progressTask == "complete") {
                rootView.isEnabled = false
                photoLayout.visibility = View.GONE
                product.imageUrls.forEach {
                    imageAdapter.addItem(Label().apply { hint = it })
                }
            }
            else {
                // On an open task the labels held on the product, including those added by the
                // picker, are handed to the new image adapter again on each bind.
                if (product.labels.isNotEmpty()) imageAdapter.addItems(product.labels)
            }
            // Visibility is decided after the items are added, so a row without images shows no
            // empty strip.
            imageList.visibility = if (imageAdapter.items.isEmpty()) View.GONE else View.VISIBLE
            photoLayout.setOnClickListener {
                // The picker may add only as many images as keep the row at five: with 3 images
                // shown the limit is 2, and with 5 it is 0.
                openImagePicker(product, 5 - imageAdapter.items.size)
            }
        }

        /**
         *  Opens the image picker for at most [limit] more images.
         */
        private fun openImagePicker(product: Product, limit: Int) {
            // The dialog is shown with the tag "imageguideline" and the remaining limit; its
            // callback hands the picked labels to addPickedImages.
            ImagePickerDialogFragment.newInstance().apply {
                setOnImagesSelected { selectedImages -> addPickedImages(selectedImages, product) }
            }.show(fragment.fragmentManager!!, "imageguideline", limit)
        }

        /**
         *  Adds the picked images to the item and refreshes it.
         */
        private fun addPickedImages(selectedImages: List<Label>, product: Product) {
            // Picked labels are appended to the product, and setItem at the current position
            // passes them to the image adapter through the labels branch of bind.
            product.labels.addAll(selectedImages)
            setItem(adapterPosition, product)
        }
    }
}
