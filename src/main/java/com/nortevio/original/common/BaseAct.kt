/*
 * Base activity that calls onRefresh from RefreshListener on every resume, including the first one
 * after creation.
 */
package com.nortevio.original.common

import androidx.appcompat.app.AppCompatActivity
import com.nortevio.original.listener.RefreshListener

abstract class BaseAct : AppCompatActivity(), RefreshListener {

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
