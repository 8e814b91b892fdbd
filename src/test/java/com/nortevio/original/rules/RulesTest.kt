package com.nortevio.original.rules

import android.content.ContextWrapper
import android.content.Intent
import android.os.Parcel
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.model.Schedule
import com.nortevio.original.model.Task
import com.nortevio.original.ui.task.TaskDetailAct
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.SessionStarter
import java.util.Calendar
import java.util.TimeZone
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class RulesTest : Harness() {

    private fun local(days: Int, hour: Int = 12) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
    }.timeInMillis

    private fun schedule(days: Int, hour: Int) = Schedule().apply { schedule = DateUtil.formatTimestamp(local(days, hour)) }

    @Test
    fun dayChecksFollowTheLocalDay() {
        val zone = TimeZone.getDefault()
        try {
            // Nine hours ahead of UTC: the early hours of a local day are the day before in UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
            val day = { n: Int -> DateUtil.formatMillis(local(n), "yyyy-MM-dd") }
            assertTrue(DateUtil.isBeforeToday(day(-1)))
            assertFalse(DateUtil.isBeforeToday(day(0)))
            assertTrue(DateUtil.isAfterToday(day(1)))
            assertFalse(DateUtil.isAfterToday(day(0)))
            assertEquals(0L, DateUtil.parseMillis("1970-01-01T00:00:00Z"))
            assertEquals("2026-01-02 05:00", DateUtil.reformat("2026-01-01T20:00:00Z", "yyyy-MM-dd HH:mm"))
            // The home lists and the detail screen judge a task's UTC schedule by its local day.
            val early = schedule(0, 5)
            assertTrue(early.isScheduleDateValid())
            assertFalse(early.isScheduleValid())
            assertTrue(schedule(1, 5).isScheduleActive())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun onlyLevelOneUserCannotReopenCompleteTask() {
        val complete = backend.store.task(6)!!
        PreferencesStore.saveUser(backend.store.user(2))
        assertFalse(complete.isReopenable)
        assertTrue(backend.store.task(1)!!.isReopenable)
        PreferencesStore.saveUser(backend.store.user(1))
        assertTrue(complete.isReopenable)
    }

    @Test
    fun errorMessages() {
        val empty = ResponseBody.create(MediaType.parse("application/json"), "")
        assertEquals("", ErrorHelper.parseErrorMessage(Response.error<Any>(500, empty)))
        assertEquals(app.getString(R.string.no_internet), ErrorHelper.errorMessage(ErrorHelper.NoInternetException()))
        assertEquals(app.getString(R.string.session_expired), ErrorHelper.errorMessage(ErrorHelper.SessionExpiredException()))
        assertEquals(app.getString(R.string.please_try_again), ErrorHelper.errorMessage(IllegalStateException("x")))
    }

    @Test
    fun taskSurvivesTaskDetailIntentParcel() {
        val task = backend.store.task(9)!!
        var sent: Intent? = null
        TaskDetailAct.Launcher.launch(object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) { sent = intent }
        }, task)
        val parcel = Parcel.obtain()
        sent!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = Intent.CREATOR.createFromParcel(parcel)
            .apply { setExtrasClassLoader(Task::class.java.classLoader) }.getParcelableExtra<Task>("task")!!
        parcel.recycle()
        val fields = { t: Task ->
            listOf(t.id, t.title, t.progress, t.priority, t.productType?.productId,
                t.facility?.name, t.facility?.number, t.facility?.reservation?.guests?.map { it.email },
                t.assignment?.user?.userId, t.assignment?.module?.id, t.assignment?.schedule,
                t.creator?.userId, t.creator?.name?.givenName)
        }
        assertEquals(fields(task), fields(back))
        assertEquals(9, back.id)
        assertEquals(2, back.facility!!.reservation!!.guests.size)
    }

    @Test
    fun sessionIsSavedAndClearedInParts() {
        val user = backend.store.user(1)!!.apply { token = "abc" }
        SessionStarter.saveSession(user)
        assertEquals("supervisor@hotel.test", PreferencesStore.user!!.email)
        assertEquals("abc", PreferencesStore.token)
        PreferencesStore.clearToken()
        assertEquals("", PreferencesStore.token)
        assertEquals(1, PreferencesStore.user!!.userId)
        PreferencesStore.clearUser()
        assertNull(PreferencesStore.user)
        SessionStarter.saveSession(user)
        PreferencesStore.saveUser(null)
        assertNull(PreferencesStore.user)
    }
}
