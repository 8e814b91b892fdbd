/*
 * Opens the reassign screen. start launches the activity with no extras, and the layout brings in
 * the fragment that does the work; onRefresh has nothing to update.
 */
package com.nortevio.original.ui.task.reassign

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.nortevio.original.R
import com.nortevio.original.common.BaseAct

/**
 * Hosts ReassignTaskFragment (declared in the layout).
 */
class ReassignTaskAct : BaseAct() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reassign_task)
    }

    override fun onRefresh() {}

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ReassignTaskAct::class.java))
        }
    }
}
