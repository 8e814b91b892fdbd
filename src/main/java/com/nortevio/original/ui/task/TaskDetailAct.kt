/*
 * Opens a task's screens. The Task comes in as the Intent extra "task", written by launch, and is
 * copied into a Bundle. That Bundle becomes the nav_task graph's start arguments, so the graph's
 * fragments can read it as their "task" argument.
 */
package com.nortevio.original.ui.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.nortevio.original.R
import com.nortevio.original.common.BaseAct
import com.nortevio.original.model.Task

class TaskDetailAct : BaseAct() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)

        val task = intent.getParcelableExtra<Task>("task")!!
        val args = Bundle().apply { putParcelable("task", task) }
        val navController =
            (supportFragmentManager.findFragmentById(R.id.navHostTask) as NavHostFragment).navController
        // setGraph must run before navigate, which needs a graph in place. The savedInstanceState
        // check keeps a recreated activity from pushing the checklist again on top of its restored
        // stack.
        navController.setGraph(R.xml.nav_task, args)
        // A make-up-room task (product id 3) opens its checklist screen above its full detail.
        if (savedInstanceState == null && task.productType?.productId == 3)
            navController.navigate(R.id.makeUpRoomTaskDetailFragment, args)
    }

    override fun onRefresh() {}

    companion object Launcher {
        /**
         * Puts the task under the same "task" key that onCreate reads; onCreate throws if that
         * extra is missing.
         */
        fun launch(ctx: Context, task: Task) {
            ctx.startActivity(Intent(ctx, TaskDetailAct::class.java).putExtra("task", task))
        }
    }
}
