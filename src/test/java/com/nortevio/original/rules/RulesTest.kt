/*
 * Checks rules that need no screen: day logic under a shifted time zone, who may reopen a
 * completed task, and how errors become messages. It also checks that each members injector sets
 * its field from its provider, and that a Task survives the Intent parcel built by TaskDetailAct's
 * launcher. Finally it checks that the session is saved and cleared in parts.
 */
package com.nortevio.original.rules

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Parcel
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.common.BaseApp
import com.nortevio.original.common.BaseAppMembersInjector
import com.nortevio.original.model.Schedule
import com.nortevio.original.model.Task
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.services.api.TokenAuthenticator
import com.nortevio.original.services.api.TokenAuthenticatorMembersInjector
import com.nortevio.original.services.notification.MyFirebaseMessagingService
import com.nortevio.original.services.notification.MyFirebaseMessagingServiceMembersInjector
import com.nortevio.original.ui.SelectFacilityBottomDialogFragment
import com.nortevio.original.ui.SelectFacilityBottomDialogFragmentMembersInjector
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.common.HomeActMembersInjector
import com.nortevio.original.ui.common.HomeFragment
import com.nortevio.original.ui.common.HomeFragmentMembersInjector
import com.nortevio.original.ui.common.SelectUserDialogFragment
import com.nortevio.original.ui.common.SelectUserDialogFragmentMembersInjector
import com.nortevio.original.ui.login.LoginAct
import com.nortevio.original.ui.login.LoginActMembersInjector
import com.nortevio.original.ui.task.HKListTaskFragment
import com.nortevio.original.ui.task.HKListTaskFragmentMembersInjector
import com.nortevio.original.ui.task.ListTaskFragment
import com.nortevio.original.ui.task.ListTaskFragmentMembersInjector
import com.nortevio.original.ui.task.PostTaskFragment
import com.nortevio.original.ui.task.PostTaskFragmentMembersInjector
import com.nortevio.original.ui.task.ProcessTaskFragment
import com.nortevio.original.ui.task.ProcessTaskFragmentMembersInjector
import com.nortevio.original.ui.task.TaskDetailAct
import com.nortevio.original.ui.task.TaskDetailFragment
import com.nortevio.original.ui.task.TaskDetailFragmentMembersInjector
import com.nortevio.original.ui.task.makeuproom.MakeUpRoomTaskDetailFragment
import com.nortevio.original.ui.task.makeuproom.MakeUpRoomTaskDetailFragmentMembersInjector
import com.nortevio.original.ui.task.reassign.ReassignTaskFragment
import com.nortevio.original.ui.task.reassign.ReassignTaskFragmentMembersInjector
import com.nortevio.original.ui.user.ListUserFragment
import com.nortevio.original.ui.user.ListUserFragmentMembersInjector
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.ErrorHelper
import com.nortevio.original.utils.PreferencesStore
import com.nortevio.original.utils.SessionStarter
import com.nortevio.original.utils.ViewModelFactory
import dagger.android.DispatchingAndroidInjector_Factory
import java.lang.reflect.Proxy
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Provider
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import retrofit2.Response

class RulesTest : Harness() {

    /**
     * Returns the epoch millis of today plus days, at hour:00 in the default zone; seconds and
     * millis keep the current clock's values. Example: local(-1) is yesterday at 12:00, and
     * local(1, 5) is tomorrow at 05:00.
     */
    private fun local(days: Int, hour: Int = 12) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
    }.timeInMillis

    /**
     * Builds a Schedule whose string is that local moment as DateUtil.formatTimestamp renders it.
     */
    private fun schedule(days: Int, hour: Int) = Schedule().apply { schedule = DateUtil.formatTimestamp(local(days, hour)) }

    @Test
    fun dayChecksFollowTheLocalDay() {
        // The default zone is process-wide, so it is saved here and restored in finally, keeping
        // the change out of later tests.
        val zone = TimeZone.getDefault()
        try {
            // Nine hours ahead of UTC: the early hours of a local day are the day before in UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
            // day(n) formats today plus n days as a local yyyy-MM-dd string, which isBeforeToday
            // and isAfterToday must read as a local day.
            val day = { n: Int -> DateUtil.formatMillis(local(n), "yyyy-MM-dd") }
            assertTrue(DateUtil.isBeforeToday(day(-1)))
            assertFalse(DateUtil.isBeforeToday(day(0)))
            assertTrue(DateUtil.isAfterToday(day(1)))
            assertFalse(DateUtil.isAfterToday(day(0)))
            // The epoch instant parses to zero, so parseMillis reads the trailing Z as UTC, not as
            // local time.
            assertEquals(0L, DateUtil.parseMillis("1970-01-01T00:00:00Z"))
            // At nine hours ahead, 20:00 UTC renders as 05:00 on the next local day.
            assertEquals("2026-01-02 05:00", DateUtil.reformat("2026-01-01T20:00:00Z", "yyyy-MM-dd HH:mm"))
            // The home lists and the detail screen judge a task's UTC schedule by its local day.
            val early = schedule(0, 5)
            assertTrue(early.isScheduleDateValid())
            assertFalse(early.isScheduleValid())
            // Tomorrow at 05:00 local is still today in UTC, and it must count as active.
            assertTrue(schedule(1, 5).isScheduleActive())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun onlyLevelOneUserCannotReopenCompleteTask() {
        // isReopenable reads the saved user, so the same completed task gives a different answer
        // once saveUser switches from user 2 to user 1.
        val complete = backend.store.task(6)!!
        PreferencesStore.saveUser(backend.store.user(2))
        assertFalse(complete.isReopenable)
        assertTrue(backend.store.task(1)!!.isReopenable)
        PreferencesStore.saveUser(backend.store.user(1))
        assertTrue(complete.isReopenable)
    }

    @Test
    fun errorMessages() {
        // An empty error body yields an empty message, not the retry text.
        val empty = ResponseBody.create(MediaType.parse("application/json"), "")
        assertEquals("", ErrorHelper.parseErrorMessage(Response.error<Any>(500, empty)))
        // A non-JSON body, here an HTML gateway page, falls back to the please-try-again text.
        val html = ResponseBody.create(MediaType.parse("text/html"), "<html>Bad Gateway</html>")
        assertEquals(app.getString(R.string.please_try_again), ErrorHelper.parseErrorMessage(Response.error<Any>(502, html)))
        // Exceptions map by type: no-internet and session-expired get their own strings, and any
        // other exception gets the retry text.
        assertEquals(app.getString(R.string.no_internet), ErrorHelper.errorMessage(ErrorHelper.NoInternetException()))
        assertEquals(app.getString(R.string.session_expired), ErrorHelper.errorMessage(ErrorHelper.SessionExpiredException()))
        assertEquals(app.getString(R.string.please_try_again), ErrorHelper.errorMessage(IllegalStateException("x")))
    }

    @Test
    fun membersInjectorsSetTheirServiceFromTheirProvider() {
        signIn("supervisor@hotel.test")
        // A dynamic proxy implements ApiService with every method returning null; only its
        // identity matters to assertSame.
        val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, _, _ -> null } as ApiService
        val provider = Provider { api }
        listOf(HomeActMembersInjector(provider) to HomeAct(), HomeFragmentMembersInjector(provider) to HomeFragment(),
            SelectUserDialogFragmentMembersInjector(provider) to SelectUserDialogFragment(),
            SelectFacilityBottomDialogFragmentMembersInjector(provider) to SelectFacilityBottomDialogFragment(),
            ListTaskFragmentMembersInjector(provider) to ListTaskFragment(), HKListTaskFragmentMembersInjector(provider) to HKListTaskFragment(),
            PostTaskFragmentMembersInjector(provider) to PostTaskFragment(), ProcessTaskFragmentMembersInjector(provider) to ProcessTaskFragment(),
            TaskDetailFragmentMembersInjector(provider) to TaskDetailFragment(),
            MakeUpRoomTaskDetailFragmentMembersInjector(provider) to MakeUpRoomTaskDetailFragment(),
            ReassignTaskFragmentMembersInjector(provider) to ReassignTaskFragment(), ListUserFragmentMembersInjector(provider) to ListUserFragment(),
            MyFirebaseMessagingServiceMembersInjector(provider) to MyFirebaseMessagingService(),
            TokenAuthenticatorMembersInjector(provider) to TokenAuthenticator(app)
        ).forEach { (injector, target) ->
            injector.injectMembers(target)
            // The field is read by the name apiService, so each target must declare a field with
            // exactly that name.
            assertSame(api, ReflectionHelpers.getField<ApiService>(target, "apiService"))
        }
        // LoginAct and BaseApp receive other dependencies, a ViewModelFactory and a
        // DispatchingAndroidInjector, so each is checked through its own property.
        val factory = ViewModelFactory(emptyMap())
        LoginAct().also { LoginActMembersInjector { factory }.injectMembers(it) }.apply { assertSame(factory, viewModelFactory) }
        val injector = DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector<Activity>(emptyMap())
        BaseApp().also { BaseAppMembersInjector { injector }.injectMembers(it) }.apply { assertSame(injector, dispatchingAndroidInjector) }
    }

    @Test
    fun taskSurvivesTaskDetailIntentParcel() {
        // Task 9 has a reservation with two guests, so nested objects and lists also pass through
        // the parcel.
        val task = backend.store.task(9)!!
        var sent: Intent? = null
        // This wrapper records the Intent instead of starting anything, so launch runs without a
        // real activity start.
        TaskDetailAct.Launcher.launch(object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) { sent = intent }
        }, task)
        // Writing the Intent to a Parcel and reading it back forces the Task through its
        // Parcelable code.
        val parcel = Parcel.obtain()
        sent!!.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The extras class loader is set before the extra is read, so the Task class can be found
        // while unparcelling.
        val back = Intent.CREATOR.createFromParcel(parcel)
            .apply { setExtrasClassLoader(Task::class.java.classLoader) }.getParcelableExtra<Task>("task")!!
        parcel.recycle()
        // The comparison uses a list of fields that reaches into the nested objects, so the check
        // does not depend on how Task defines equality.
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
        // User 1 carries the token abc, and saveSession stores both the user and the token.
        val user = backend.store.user(1)!!.apply { token = "abc" }
        SessionStarter.saveSession(user)
        assertEquals("supervisor@hotel.test", PreferencesStore.user!!.email)
        assertEquals("abc", PreferencesStore.token)
        // clearToken empties only the token; the stored user, id 1, remains.
        PreferencesStore.clearToken()
        assertEquals("", PreferencesStore.token)
        assertEquals(1, PreferencesStore.user!!.userId)
        PreferencesStore.clearUser()
        assertNull(PreferencesStore.user)
        SessionStarter.saveSession(user)
        // Saving a null user clears the stored user, as clearUser does.
        PreferencesStore.saveUser(null)
        assertNull(PreferencesStore.user)
    }
}
