/*
 * Separate singleton component built from NetworkModule and a bound Context, used to inject
 * network-backed dependencies into screens, dialogs, workers, the messaging service and
 * TokenAuthenticator. It shares no instances with AppComponent, so each built component holds its
 * own OkHttpClient, Retrofit and ApiService.
 */
package com.nortevio.original.di.module2

import android.content.Context
import com.nortevio.original.services.api.TokenAuthenticator
import com.nortevio.original.services.notification.MyFirebaseMessagingService
import com.nortevio.original.ui.SelectFacilityBottomDialogFragment
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.common.HomeFragment
import com.nortevio.original.ui.common.SelectUserDialogFragment
import com.nortevio.original.ui.task.HKListTaskFragment
import com.nortevio.original.ui.task.ListTaskFragment
import com.nortevio.original.ui.task.PostTaskFragment
import com.nortevio.original.ui.task.ProcessTaskFragment
import com.nortevio.original.ui.task.TaskDetailFragment
import com.nortevio.original.ui.task.makeuproom.MakeUpRoomTaskDetailFragment
import com.nortevio.original.ui.task.reassign.ReassignTaskFragment
import com.nortevio.original.ui.user.ListUserFragment
import com.nortevio.original.worker.CreateTaskWorker
import com.nortevio.original.worker.UploadImageWorker
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [NetworkModule::class])
interface UiComponent {

    @Component.Builder
    interface Builder {

        fun build(): UiComponent

        /**
         * The Context bound here is what NetworkModule passes to AuthInterceptor and
         * TokenAuthenticator.
         */
        @BindsInstance
        fun context(context: Context): Builder
    }

    fun inject(target: TokenAuthenticator)

    fun inject(target: MyFirebaseMessagingService)

    fun inject(target: SelectFacilityBottomDialogFragment)

    fun inject(target: HomeAct)

    fun inject(target: HomeFragment)

    fun inject(target: SelectUserDialogFragment)

    fun inject(target: HKListTaskFragment)

    fun inject(target: ListTaskFragment)

    fun inject(target: PostTaskFragment)

    fun inject(target: ProcessTaskFragment)

    fun inject(target: TaskDetailFragment)

    fun inject(target: MakeUpRoomTaskDetailFragment)

    fun inject(target: ReassignTaskFragment)

    fun inject(target: ListUserFragment)

    fun inject(target: CreateTaskWorker)

    fun inject(target: UploadImageWorker)
}
