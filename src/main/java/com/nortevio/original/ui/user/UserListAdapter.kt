/*
 * Shows users as rows with name, role and an on-duty switch, and sends each switch change to the
 * server as a patch of that user's off-duty flag. onCreateViewHolder inflates a row,
 * onBindViewHolder fills it through UserViewHolder.bind, and bind wires the switch to
 * setOffDutyStatus. setOffDutyStatus calls ApiService.patchUser and, on success, writes the
 * returned user back into the adapter's list at the row's current position. On failure the row is
 * redrawn from its stored item, so the switch goes back to its saved state.
 */
package com.nortevio.original.ui.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.common.BaseViewHolder
import com.nortevio.original.model.PatchOperation
import com.nortevio.original.model.User
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.PreferencesStore
import kotlinx.android.synthetic.main.item_user.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserListAdapter(ctx: Context, val apiService: ApiService) : BaseAdapter<User, UserListAdapter.UserViewHolder>(ctx) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_user, parent, false))
    }

    override fun onBindViewHolder(holder: UserViewHolder, pos: Int) {
        super.onBindViewHolder(holder, pos)
        holder.bind(getItem(pos))
    }

    inner class UserViewHolder(view: View): BaseViewHolder(view) {
        fun bind(user: User) {
            txtName.text = user.name?.fullName?.trim()
            txtRole.text = user.role?.name?.trim()
            // The switch shows on duty, so it is checked when offDuty is false.
            swUser.setCheckedSilent(!user.offDuty)

            // The switch is locked for users whose role level is 1
            var isRootAdmin = true
            PreferencesStore.user?.role?.run { if (level == 1) isRootAdmin = false }
            swUser.isEnabled = isRootAdmin

            if (isRootAdmin) {
                // A checked switch means on duty, so the negated value is sent as the off flag.
                swUser.setOnCheckedChangeListener { _, checked ->
                    setOffDutyStatus(user.userId, !checked)
                }
            }
        }

        private fun setOffDutyStatus(id: Int, off: Boolean) {
            // A single replace operation on /off_duty is the whole request body.
            val patches = mutableListOf(PatchOperation().apply {
                op = "replace"
                path = "/off_duty"
                value = off
            })

            // Runs on the main dispatcher, so the Toast and adapter updates happen on the UI
            // thread while await suspends without blocking it.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = apiService.patchUser(id, patches).await()
                    if (response.isSuccessful) {
                        // The position is read after the response because the row may have moved
                        // or been unbound meanwhile; a negative value means it is no longer bound,
                        // and the update is skipped.
                        val pos = adapterPosition
                        // The stored item is replaced with the user returned by the server.
                        if (pos >= 0) setItem(pos, response.body()!!.result!!)
                    } else {
                        // A rejected change is shown, and the row is bound again to its saved state.
                        Toast.makeText(ctx, ErrorHelper.parseErrorMessage(response), Toast.LENGTH_SHORT).show()
                        if (adapterPosition >= 0) notifyItemChanged(adapterPosition)
                    }
                } catch (e: Exception) {
                    // On a network or parsing error a short toast is shown, and the row is bound
                    // again to its saved state.
                    Toast.makeText(ctx, ErrorHelper.errorMessage(e), Toast.LENGTH_SHORT).show()
                    if (adapterPosition >= 0) notifyItemChanged(adapterPosition)
                }
            }
        }
    }
}
