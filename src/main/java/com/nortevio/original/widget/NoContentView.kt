/*
 * Inflates a placeholder layout with an image and a text and fills both from the NoContentView
 * attributes set in XML.
 */
package com.nortevio.original.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.nortevio.original.R

class NoContentView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    lateinit var imgContent: AppCompatImageView
    lateinit var txtContent: TextView
    init {
        LayoutInflater.from(context).inflate(R.layout.view_no_content, this, true).apply {
            imgContent = this.findViewById(R.id.imgContent)
            txtContent = this.findViewById(R.id.txtContent)

            val attributes = context.obtainStyledAttributes(attrs, R.styleable.NoContentView, 0, 0)
            // Indices 0 and 1 are positions in the styleable array. An attribute left unset yields
            // a null drawable or null text.
            imgContent.setImageDrawable(attributes.getDrawable(0))
            txtContent.text = attributes.getString(1)
            // The TypedArray is released once both values are read, so it is not used after this
            // line.
            attributes.recycle()
        }
    }

}
