/*
 * Pages through the staff list from the API, 25 users a request, passing the last shown user's id
 * as the cursor. A scroll listener asks for the next page, unless an empty page has already come
 * back. Each request runs in a coroutine on the main dispatcher under one shared Job, which
 * onDestroy cancels.
 */
package com.nortevio.original.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.nortevio.original.R
import com.nortevio.original.common.BaseFragment
import com.nortevio.original.listener.LinearScrollListener
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.utils.ApiClientProvider
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.getLocalizedString
import com.nortevio.original.utils.showToast
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.fragment_list_user.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Staff list, 25 users a page; each row switches its user on or off duty.
 */
class ListUserFragment : BaseFragment() {

    @Inject
    lateinit var apiService: ApiService

    private lateinit var userAdapter: UserListAdapter
    /**
     * Every loadUsers coroutine becomes a child of this Job, so cancelling it in onDestroy stops
     * them all. Their results are applied on the main thread.
     */
    private val jobContext: CoroutineContext = Job() + Dispatchers.Main
    private var loading = false
    private var endReached = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens in onCreate, before onViewCreated hands apiService to the adapter.
        ApiClientProvider.buildClient(context!!).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        userAdapter = UserListAdapter(context!!, apiService)
        val layoutManager = LinearLayoutManager(context!!)
        rvUser.layoutManager = layoutManager
        rvUser.adapter = userAdapter
        rvUser.addOnScrollListener(object : LinearScrollListener(layoutManager) {
            override fun onLoadMore() {
                // A cursor needs at least one user in the list; the first page comes from the
                // loadUsers(null) call below instead.
                if (userAdapter.itemCount > 0 && !endReached) loadUsers(userAdapter.getLastItem().userId)
            }

            // Gives the listener the flag that loadUsers keeps set for the whole request.
            override fun isLoading(): Boolean = loading
        })

        // A recreated view gets a new, empty adapter, so paging starts again from the first page.
        endReached = false
        loadUsers(null)
    }

    private fun loadUsers(cursor: Int?) {
        loading = true
        progressBar?.visibility = View.VISIBLE
        CoroutineScope(jobContext).launch {
            try {
                // A page that comes back empty sets endReached, after which onLoadMore requests
                // nothing more; a short but non-empty page does not stop paging.
                val response = apiService.getListUser(num = 25, cursor = cursor).await()
                if (response.isSuccessful) {
                    // The !! throws on a successful response with no body or result, and the catch
                    // below turns that into a toast.
                    val users = response.body()?.result!!
                    if (users.isEmpty()) endReached = true
                    userAdapter.addItems(users)
                } else
                    context?.showToast(ErrorHelper.parseErrorMessage(response))
            } catch (e: Exception) {
                context?.showToast(ErrorHelper.errorMessage(e))
            }
            // Reached after a success, an error response or a caught exception alike, so the
            // progress bar hides and loading clears in each case.
            progressBar?.visibility = View.GONE
            loading = false
        }
    }

    override fun onRefresh() {
        toolbar.title = getLocalizedString(R.string.staff_list)
    }

    override fun onDestroy() {
        super.onDestroy()
        jobContext.cancel()
    }
}
