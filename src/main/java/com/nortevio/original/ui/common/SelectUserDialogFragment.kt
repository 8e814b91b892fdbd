/*
 * Full-width dialog listing users from getListUser, each wrapped in a Resource for
 * ReassignAdapter. Rows whose isLoading is true count as chosen. Select is enabled only while some
 * row has it, and passes that row's User to the listener set with setOnUserSelected. The reassign
 * argument picks the query filter. The load runs under job, which onDestroy cancels.
 */
package com.nortevio.original.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.nortevio.original.R
import com.nortevio.original.model.Resource
import com.nortevio.original.model.User
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.ui.adapter.ReassignAdapter
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.showToast
import kotlinx.android.synthetic.main.fragment_select_user_dialog.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Lists the users (only those on duty when reassigning) and hands the ticked one to the listener.
 */
class SelectUserDialogFragment : DialogFragment() {

    @Inject
    lateinit var apiService: ApiService

    /**
     * Parent of the load coroutine; cancelling it in onDestroy keeps a late response from touching
     * the finished dialog.
     */
    private val job = Job()
    private lateinit var adapter: ReassignAdapter
    private var onUserSelected: ((User) -> Unit)? = null

    fun setOnUserSelected(listener: (User) -> Unit) {
        onUserSelected = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullWidthDialog)
        // Must run before onViewCreated, where loadUsers uses apiService.
        ApiClientProvider.buildClient(context!!).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_user_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtTitle.text = requireArguments().getString("title")
        adapter = ReassignAdapter(requireContext())
        adapter.setAdapterListener { _, _ ->
            btnSelect.isEnabled = adapter.items.any { it.isLoading }
        }
        rvUser.layoutManager = LinearLayoutManager(context)
        rvUser.adapter = adapter
        btnSelect.setOnClickListener {
            // If several rows are flagged, the first wins. A flagged row with null data does
            // nothing, and the dialog stays open.
            adapter.items.firstOrNull { it.isLoading }?.data?.let {
                // Dismissed before the listener runs.
                dismiss()
                onUserSelected?.invoke(it)
            }
        }
        loadUsers()
    }

    private fun loadUsers() {
        // Tasks go only to staff on duty; any other use lists everyone.
        val offDuty = if (requireArguments().getBoolean("reassign")) false else null
        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                val response = apiService.getListUser(offDuty).await()
                if (response.isSuccessful) {
                    // A null body or result becomes an empty list, so the dialog shows no rows
                    // instead of failing.
                    adapter.addItems(response.body()?.result.orEmpty().map {
                        Resource<User>().apply { data = it }
                    })
                } else {
                    // Skipped when the fragment is detached, since context is then null.
                    context?.showToast(ErrorHelper.parseErrorMessage(response))
                }
            } catch (e: Exception) {
                context?.showToast(ErrorHelper.errorMessage(e))
            }
            // Runs after success, error and exception alike; progressBar is null-checked because
            // the view may already be gone.
            progressBar?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    companion object {
        /**
         * reassign defaults to false, which makes loadUsers send null and list everyone.
         */
        fun newInstance(title: String, reassign: Boolean = false): SelectUserDialogFragment {
            return SelectUserDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putBoolean("reassign", reassign)
                }
            }
        }
    }
}
