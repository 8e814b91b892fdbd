/*
 * Base fragment that calls onRefresh on every resume and exposes its host activity.
 */
package com.nortevio.original.common

import androidx.fragment.app.Fragment
import com.nortevio.original.listener.RefreshListener

abstract class BaseFragment : Fragment(), RefreshListener {

    /**
     * The host must be a BaseAct; otherwise, or when detached, the cast throws.
     */
    protected val baseAct: BaseAct get() {
        return activity as BaseAct
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
