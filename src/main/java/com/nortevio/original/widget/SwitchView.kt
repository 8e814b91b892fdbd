/*
 * A SwitchCompat that keeps its own reference to the checked-change listener. State restore and
 * setCheckedSilent detach that listener around the change and reattach it afterwards, so those
 * changes never notify it.
 */
package com.nortevio.original.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

class SwitchView(context: Context, attrs: AttributeSet) : SwitchCompat(context, attrs) {
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    override fun onRestoreInstanceState(state: Parcelable) {
        // Restoring state can set the checked value, which would otherwise reach the listener as
        // if the user had toggled it.
        super.setOnCheckedChangeListener(null)
        super.onRestoreInstanceState(state)
        super.setOnCheckedChangeListener(checkedChangeListener)
    }

    fun setCheckedSilent(checked: Boolean) {
        super.setOnCheckedChangeListener(null)
        super.setChecked(checked)
        super.setOnCheckedChangeListener(checkedChangeListener)
    }

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        // The stored copy is what the silent paths reattach after clearing the listener on super.
        checkedChangeListener = listener
        super.setOnCheckedChangeListener(listener)
    }
}
