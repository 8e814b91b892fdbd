/*
 * Shows a booking's guest details in a dialog: the first guest's name and the check-in and
 * check-out times. A caller gets a fragment from newInstance, which stores the booking in the
 * arguments bundle and keeps the fragment as the held instance. It then calls show, which does
 * nothing while a fragment with the same tag is already added. onViewCreated reads the booking
 * back, fills the labels and wires the close icon, and onDestroyView drops the held instance.
 */
package com.nortevio.original.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.nortevio.original.R
import com.nortevio.original.model.Booking
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.getLocalizedString

class GuestDetailDialogFragment : DialogFragment() {

    companion object {

        /**
         * Only the most recent fragment is held here.
         */
        private var instance: GuestDetailDialogFragment? = null

        /**
         * Locks on the companion object while it builds the fragment and stores it in the held
         * instance.
         */
        @Synchronized
        fun newInstance(reservation: Booking):
                GuestDetailDialogFragment? {
            val args = Bundle().apply {
                putParcelable("reservation", reservation)
            }
            // Each call replaces the held fragment.
            instance = GuestDetailDialogFragment().apply {
                arguments = args
            }
            return instance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guest_detail_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The held fragment is released with its view.
        instance = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        dialog?.window?.setBackgroundDrawableResource (android.R.color.transparent);

        // Reads back the booking that newInstance stored under the same "reservation" key.
        val reservation = arguments?.getParcelable<Booking>("reservation")

        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.txtGuestNameTitle).text =
            context?.getLocalizedString(R.string.guest_name)
        view.findViewById<TextView>(R.id.txtCheckInTimeTitle).text =
            context?.getLocalizedString(R.string.check_in_time)
        view.findViewById<TextView>(R.id.txtCheckOutTimeTitle).text =
            context?.getLocalizedString(R.string.check_out_time)

        // Both times go through DateUtil.reformat with a pattern of day, month, four-digit year
        // and 24-hour time. The !! on the check-in time lets Kotlin smart-cast reservation to
        // non-null, which is why the next line can use it without a safe call.
        val checkInTime = DateUtil.reformat(reservation?.checkInTime!!, "dd-MM-yyyy HH:mm")
            val checkOutTime = DateUtil.reformat(reservation.checkOutTime, "dd-MM-yyyy HH:mm")


        view.findViewById<TextView>(R.id.txtCheckInTime).text = checkInTime
            view.findViewById<TextView>(R.id.txtCheckOutTime).text = checkOutTime
        // Shows "-" when the booking's guest list is null or empty. Otherwise it shows the first
        // guest's full name, which may itself be null.
        when {
            reservation.guests.isNullOrEmpty() ->
                view.findViewById<TextView>(R.id.txtGuestName).text = "-"
            else ->
                view.findViewById<TextView>(R.id.txtGuestName).text = reservation.guests[0].name?.fullName
        }
    }

    override fun show(fragmentManager : FragmentManager, tag : String?) {
        // Skips showing when a dialog is already added under this tag, so repeated taps do not
        // stack dialogs.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            super.show(fragmentManager, tag)
        }
    }
}
