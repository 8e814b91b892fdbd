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
        val navController =
            (supportFragmentManager.findFragmentById(R.id.navHostTask) as NavHostFragment).navController
        // Make-up-room tasks (product id 3) have their own detail screen.
        val graph = navController.navInflater.inflate(R.xml.nav_task).apply {
            startDestination =
                if (task.productType?.productId == 3) R.id.makeUpRoomTaskDetailFragment
                else R.id.taskDetailFragment
        }
        navController.setGraph(graph, Bundle().apply { putParcelable("task", task) })
    }

    override fun onRefresh2() {}

    companion object Launcher {
        fun launch(ctx: Context, task: Task) {
            ctx.startActivity(Intent(ctx, TaskDetailAct::class.java).putExtra("task", task))
        }
    }
}
