/*
 * Binds seats into a list where each row shows the seat name, its number and a Vacant or Occupied
 * label, and lets the user toggle a seat's selection. Rows of seats that are on a task are grey
 * and only show a toast when tapped. Selection changes are reported through adapterListener, and
 * then every row is redrawn. For occupied seats, tapping the guest label opens
 * GuestDetailDialogFragment through the fragment manager passed to the constructor.
 */
package com.nortevio.original.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.Seat
import com.nortevio.original.ui.GuestDetailDialogFragment
import com.nortevio.original.utils.getLocalizedString

class FacilityAdapter(
    ctx: Context,
    val fragmentManager: FragmentManager
) : BaseAdapter<Seat, FacilityAdapter.FacilityViewHolder>(ctx) {

    override fun onBindViewHolder(holder: FacilityViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FacilityViewHolder {
        val v = LayoutInflater.from(ctx).inflate(R.layout.item_select_facility, parent, false)
        return FacilityViewHolder(v)
    }

    inner class FacilityViewHolder(view: View): BaseViewHolder(view) {

        fun bind(facility: Seat) {

            itemView.findViewById<TextView>(R.id.txtName).also {
                it.text = facility.name
            }

            itemView.findViewById<TextView>(R.id.txtNumber).also {
                it.text = facility.number.toString()
            }

            itemView.findViewById<TextView>(R.id.txtGuest).also {
                // The label depends only on whether the seat has a reservation, not on the
                // reservation's guest list.
                it.text = if (facility.reservation == null) {
                    "Vacant"
                } else {
                    "Occupied"
                }
            }

            val lyContainer = itemView.findViewById<FrameLayout>(R.id.lyContainer)
            // Both branches set a fresh row click listener, so a recycled view never keeps the tap
            // behaviour of the seat it showed before.
            when {
                facility.onTask -> {
                    lyContainer.setBackgroundResource(R.drawable.bg_gray_rounded_8)
                    itemView.setOnClickListener {
                        ctx?.let {
                            Toast.makeText(
                                it,
                                it.getLocalizedString(R.string.info_on_task),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else -> {
                    // Green marks a selected seat and white an unselected one. The selected flag
                    // lives on the Seat item, so it survives rebinding.
                    lyContainer.setBackgroundResource(
                        if (facility.selected)
                            R.drawable.bg_green_rounded_8
                        else R.drawable.bg_white_rounded_8
                    )
                    // Example: tapping an unselected seat sets selected to true and reports the
                    // seat and its position to the listener. It then redraws every row, so this
                    // row turns green.
                    itemView.setOnClickListener {
                        facility.selected = !facility.selected
                        adapterListener?.invoke(facility, adapterPosition)
                        this@FacilityAdapter.notifyDataSetChanged()
                    }
                }
            }

            // Vacant seats clear the guest label's listener, which a recycled view may carry from
            // an earlier occupied seat.
            if (facility.reservation == null) itemView.findViewById<TextView>(R.id.txtGuest).setOnClickListener(null)
            else {
                itemView.findViewById<TextView>(R.id.txtGuest).setOnClickListener {
                    val reservation = facility.reservation!!
                    // Each tap builds a new dialog; show() skips it while a dialog tagged
                    // "guestdetail" is already added.
                    val dialog = GuestDetailDialogFragment.newInstance(reservation)
                    dialog?.show(this@FacilityAdapter.fragmentManager, "guestdetail")
                }
            }

        }
    }
}
