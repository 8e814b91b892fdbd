package com.nortevio.original.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.nortevio.original.Harness
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Harness for tests that open screens: each test ends its own screens, letting the delayed ON_STOP
 * run.
 */
abstract class ScreenHarness : Harness() {
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * setup() takes the screen through create, start and resume. Each controller is kept so
     * closeScreens can end it.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Whether an activity of this class was started since the last call. */
    fun started(cls: Class<*>): Boolean =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().any { it.component?.className == cls.name }

    @After
    fun closeScreens() {
        opened.forEach { it.close() }
        // Closing the screens sends ON_STOP only after a delay; idling for a second lets it run
        // before the next test resets the owner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
