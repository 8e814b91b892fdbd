package com.nortevio.original

import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SerialExecutor
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import com.google.gson.JsonObject
import com.nortevio.original.common.BaseApp
import com.nortevio.original.model.User
import com.nortevio.original.stub.StubBackend
import com.nortevio.original.utils.SessionStarter
import com.nortevio.original.utils.gson.GsonProvider
import java.util.concurrent.Executor
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the stand-in backend and points the app at it, then does the host's part: the device's
 * clock, the manifest's ProcessLifecycleOwner provider, and WorkManager running its workers at once
 * on this thread.
 */
@RunWith(RobolectricTestRunner::class)
abstract class Harness {
    lateinit var backend: StubBackend
    val app: BaseApp get() = RuntimeEnvironment.getApplication() as BaseApp

    @Before
    fun startHost() {
        // The framework's clock (DateUtils.isToday) reads the machine's time, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // A new backend for every test, so changes a test makes to the store never reach the next
        // one.
        backend = StubBackend()
        System.setProperty("backend.url", backend.start())
        // Runs each task on the calling thread, so enqueued work finishes before enqueue returns.
        val direct = Executor { it.run() }
        val tasks = object : TaskExecutor {
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun getMainThreadExecutor() = direct
            override fun executeOnBackgroundThread(runnable: Runnable) = runnable.run()
            // A serial executor over the direct one still runs tasks in order on this thread.
            override fun getBackgroundExecutor() = SerialExecutor(direct)
        }
        // Replaces the WorkManager singleton, so the app's getInstance calls receive this
        // instance.
        WorkManagerImpl.setDelegate(
            WorkManagerImpl(app, Configuration.Builder().setExecutor(direct).build(), tasks, true)
        )
        // Runs the provider's onCreate, which hooks ProcessLifecycleOwner to the app's activities.
        Robolectric.setupContentProvider(
            ProcessLifecycleOwnerInitializer::class.java, "com.nortevio.original.lifecycle-process"
        )
        // ProcessLifecycleOwner outlives a test: its counters start as a new process has them.
        val owner = ProcessLifecycleOwner.get()
        // These are ProcessLifecycleOwner's private fields, read by name. With both counters at 0
        // and both flags true, the next activity start sends ON_START as in a new process.
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)
            .forEach { (field, value) -> ReflectionHelpers.setField(owner, field, value) }
    }

    @After
    fun stopHost() {
        // The default EventBus lives across tests, so sticky events would otherwise reach the next
        // test's screens.
        EventBus.getDefault().removeAllStickyEvents()
        backend.shutdown()
    }

    /** Signs in on the backend and stores the session as the sign-in screen does. */
    fun signIn(email: String): User {
        val json = backend.store.login(JsonObject().apply {
            addProperty("email", email)
            addProperty("password", "5eb65d433a752f20d1da4eb86c784c8a")
        })!!
        // Parsed with the app's own Gson, so fields map exactly as the app reads them.
        val user = GsonProvider.createGson().fromJson(json, User::class.java)
        SessionStarter.saveSession(user)
        return user
    }

    /** Runs the main looper until the condition holds, while requests finish on OkHttp's threads. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        // Example: the default of 10 seconds gives a deadline 10 000 ms from now.
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // Runs main-looper tasks already posted, such as callbacks from responses that
            // finished on other threads.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Checked after the condition, so a condition that already holds passes even past the
            // deadline.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
