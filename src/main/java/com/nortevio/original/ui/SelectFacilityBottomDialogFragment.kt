/*
 * Bottom sheet that loads facilities in pages and shows them with a FacilityAdapter. Each request
 * passes lastId, the id of the last row received, and an empty page sets endReached. The scroll
 * listener asks for more only when no fetch is running, paging has not ended and a first page has
 * set lastId. Ids from newInstance mark rows as selected as they arrive. Every fetch runs under
 * job, which onDestroy cancels.
 */
package com.nortevio.original.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.nortevio.original.R
import com.nortevio.original.listener.LinearScrollListener
import com.nortevio.original.model.Seat
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.ui.adapter.FacilityAdapter
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.showToast
import kotlinx.android.synthetic.main.fragment_select_facility_bottom_dialog.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Pages through the facilities, 25 at a time, with the given seats marked; each toggle goes to
 * the listener.
 */
class SelectFacilityBottomDialogFragment : BottomSheetDialogFragment() {

    @Inject
    lateinit var apiService: ApiService

    /**
     * Parent of every fetch coroutine; cancelling it in onDestroy stops a late response from
     * reaching the adapter.
     */
    private val job = Job()
    private lateinit var adapter: FacilityAdapter
    private var onFacilitySelected: ((Seat, Int) -> Unit)? = null
    /**
     * True while a request is in flight; the scroll listener reports it so a second request for
     * the same page is not started.
     */
    private var loading = false
    /**
     * Set once an empty page arrives; from then on onLoadMore does nothing.
     */
    private var endReached = false
    /**
     * Null until the first page arrives, which also keeps onLoadMore from requesting the first
     * page a second time.
     */
    private var lastId: Int? = null

    fun setOnFacilitySelected(listener: (Seat, Int) -> Unit) {
        onFacilitySelected = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onViewCreated, whose first fetch uses apiService.
        ApiClientProvider.buildClient(context!!).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_facility_bottom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = FacilityAdapter(requireContext(), childFragmentManager)
        adapter.setAdapterListener { seat, position ->
            position?.let { onFacilitySelected?.invoke(seat, it) }
        }
        val layoutManager = LinearLayoutManager(context)
        rvFacility.layoutManager = layoutManager
        rvFacility.adapter = adapter
        rvFacility.addOnScrollListener(object : LinearScrollListener(layoutManager) {
            override fun isLoading(): Boolean = loading

            override fun onLoadMore() {
                // Needs both checks. endReached stops requests after the last page. A null lastId
                // means the first page is still pending, which the initial fetch covers.
                if (!endReached && lastId != null) fetchFacilities()
            }
        })
        fetchFacilities()
    }

    private fun fetchFacilities() {
        loading = true
        // Read again on every fetch, so each page is marked against the same ids passed to
        // newInstance.
        val selectedIds = requireArguments().getIntArray("selected")!!
        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                val response = apiService.getFacilities(25, lastId).await()
                if (response.isSuccessful) {
                    val seats = response.body()?.result.orEmpty()
                    // Example: with selected ids [3, 7], rows 3 and 7 arrive ticked and every
                    // other row unticked, whatever the server sent.
                    seats.forEach { it.selected = it.id in selectedIds }
                    adapter.addItems(seats)
                    // Example: a page ending with id 58 sets lastId to 58 for the next request; an
                    // empty page ends paging instead.
                    if (seats.isEmpty()) endReached = true else lastId = seats.last().id
                } else {
                    // context is null once the fragment is detached, so the toast is simply
                    // skipped then.
                    context?.showToast(ErrorHelper.parseErrorMessage(response))
                }
            } catch (e: Exception) {
                context?.showToast(ErrorHelper.errorMessage(e))
            }
            // Runs after success, error and exception alike. Clearing loading here lets a later
            // scroll retry after a failure. progressBar is null-checked because the view may be
            // gone.
            progressBar?.visibility = View.GONE
            loading = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    companion object {
        fun newInstance(selected: MutableList<Seat>): SelectFacilityBottomDialogFragment {
            return SelectFacilityBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    // Only ids are stored, so selection is matched by id, not by object identity.
                    putIntArray("selected", selected.map { it.id }.toIntArray())
                }
            }
        }
    }
}
