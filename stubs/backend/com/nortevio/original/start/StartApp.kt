// Start command of the app on this machine, which has no Android device: Robolectric is the app's
// host. It starts the stand-in backend, points the app at it, does the host's part (the device's
// clock, the manifest's initializer providers), launches the app's launcher activity and pictures the screen in
// target/start.png. With -Demail and -Dpassword it signs in first. Run: mvn test -Dtest=StartApp
package com.nortevio.original.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.impl.WorkManagerInitializer
import com.nortevio.original.R
import com.nortevio.original.stub.StubBackend
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val backend = StubBackend()
        System.setProperty("backend.url", backend.start())
        Robolectric.setupContentProvider(WorkManagerInitializer::class.java, "com.nortevio.original.workmanager-init")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.nortevio.original.lifecycle-process")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className) as Class<Activity>, launch
        ).setup().get()
        val email = System.getProperty("email")
        if (email != null) {
            activity.findViewById<EditText>(R.id.edtEmail).setText(email)
            activity.findViewById<EditText>(R.id.edtPassword).setText(System.getProperty("password", ""))
            activity.findViewById<View>(R.id.btnSignIn).performClick()
            activity = waitForNextActivity(activity)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${activity.javaClass.simpleName}; picture in target/start.png")
        backend.shutdown()
    }

    /** Idles the main looper while requests run, and starts the activity the app asks for. */
    private fun waitForNextActivity(from: Activity): Activity {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val next: Intent? = shadowOf(from).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val activity = Robolectric.buildActivity(
                    Class.forName(next.component!!.className) as Class<Activity>, next
                ).setup().get()
                repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
                return activity
            }
            Thread.sleep(20)
        }
        return from
    }
}
