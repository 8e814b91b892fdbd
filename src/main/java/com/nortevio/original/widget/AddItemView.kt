/*
 * A stepper view: it inflates minus and plus images and a count label, and keeps the label and the
 * button visibility matched to an integer count. Clicks and writes to itemCount both end in
 * refreshCount, which redraws the label and hides a button at its bound, or hides both in
 * read-only mode. After each click the listener receives the new count.
 */
package com.nortevio.original.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.nortevio.original.R

class AddItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    internal var listener : AddItemResultListener? = null
    /**
     * Backing value for itemCount. Only changeItemCount and the itemCount setter write it, and
     * both refresh the view afterwards.
     */
    private var count = 0
    var itemCount : Int
    get() = count
    set(value) {
        // There is no clamp here, so with itemMax 99, setting 150 shows 150 and hides plus.
        count = value
        refreshCount()
    }
    /**
     * Changing either bound does not redraw the buttons until the next count change or setReadOnly
     * call.
     */
    var itemMax = 99
    var itemMin = 0

    private fun refreshCount() {
        txtItemCount.text = itemCount.toString()
        updateButtons()
    }
    init {
        initViews(context)
    }
    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_add_item_guideline, this, true).apply {
            imgMinus = this.findViewById(R.id.imgMinus)
            imgPlus = this.findViewById(R.id.imgPlus)
            txtItemCount = this.findViewById(R.id.txtItemCount)

            imgMinus.setOnClickListener {
                changeItemCount(false)
            }
            imgPlus.setOnClickListener {
                changeItemCount(true)
            }
        }
    }

    lateinit var imgMinus: AppCompatImageView
    lateinit var imgPlus: AppCompatImageView
    lateinit var txtItemCount: TextView

    private var readOnly = false

    fun setReadOnly(isReadOnly: Boolean = true) {
        readOnly = isReadOnly
        updateButtons()
    }

    /**
     * Plus hides at or above itemMax; minus hides at or below itemMin.
     * Read-only mode overrides both with GONE, so the buttons take no space.
     */
    private fun updateButtons() {
        // INVISIBLE keeps the button's space, so the layout does not shift at a bound. For
        // example, count 99 with itemMax 99 hides plus.
        imgPlus.visibility = if (itemCount >= itemMax) View.INVISIBLE else View.VISIBLE
        imgMinus.visibility = if (itemCount <= itemMin) View.INVISIBLE else  View.VISIBLE
        if (readOnly) {
            imgPlus.visibility = View.GONE
            imgMinus.visibility = View.GONE
        }
    }

    /**
     * Decrementing stops at itemMin. The listener receives the new count before the label and buttons
     * refresh.
     */
    fun changeItemCount(increase: Boolean) {
        // At count 0 with itemMin 0, minus leaves count at 0, but the listener still fires with 0.
        // Increase has no itemMax check; only the hidden plus button stops clicks past the bound.
        if (!increase) {
            if (count > itemMin)
                count--
        } else
            count++
        listener?.onResult(count)
        refreshCount()
    }

    fun setAddItemResultListener(listener: AddItemResultListener) {
        this.listener = listener
    }

    interface AddItemResultListener {
        fun onResult(count: Int)
    }
}
