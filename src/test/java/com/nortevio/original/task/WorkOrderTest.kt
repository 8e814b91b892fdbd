/*
 * Drives the work-order form, reached from HomeAct's btnPost, through Robolectric against the
 * harness's backend, and checks what each action leaves in backend.store, in posted notifications,
 * in toasts and in the navigation destination. openForm signs in, grants camera and location,
 * builds HomeAct, opens the form and waits for its two spinners to be filled. fill then sets the
 * title, accepts the date picker and taps facility rows. The tests submit and then poll with
 * waitFor for results that arrive later. The post, form and submit getters are read anew on every
 * use, so after navigation they give whatever screen navHostHome shows then.
 */
package com.nortevio.original.task

import android.Manifest
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.listener.RetryTaskReceiver
import com.nortevio.original.model.Label
import com.nortevio.original.ui.common.HomeAct
import com.nortevio.original.ui.common.ImagePickerDialogFragment
import com.nortevio.original.utils.DateUtil
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WorkOrderTest : Harness() {

    private lateinit var act: HomeAct
    /**
     * Resolved on every read rather than cached, so once the nav host moves on it yields the new
     * screen's fragment.
     */
    private val post get() = act.screen<Fragment>(R.id.navHostHome)
    private val form get() = post.requireView()
    private val submit get() = form.findViewById<View>(R.id.btnSubmit)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Home screen -> btnPost -> the work-order form, with its spinners loaded. */
    private fun openForm() {
        signIn("supervisor@hotel.test")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        act = Robolectric.buildActivity(HomeAct::class.java).setup().get()
        idle()
        act.findViewById<View>(R.id.btnPost).performClick()
        idle()
        assertEquals(R.id.postTaskFragment, post.findNavController().currentDestination?.id)
        // Both spinners having a selected item means the assignee and product-type lists have come
        // back from the backend and been bound; every test that fills the form waits for this
        // first.
        waitFor { listOf(R.id.spnAssignUser, R.id.spnAssignProductType).all { form.findViewById<Spinner>(it).selectedItem != null } }
    }

    private fun pickToday() {
        form.findViewById<View>(R.id.txtDate).performClick()
        idle()
        // The picker is a DialogFragment on the parent fragment manager under the tag
        // "datepicker"; its positive button accepts the date the dialog opened on.
        val picker = post.parentFragmentManager.findFragmentByTag("datepicker") as DialogFragment
        (picker.dialog as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Taps the facility rows at these positions (facility id - 1) in the bottom sheet. */
    private fun tapFacilities(vararg positions: Int) {
        form.findViewById<View>(R.id.txtFacility).performClick()
        idle()
        val sheet = post.parentFragmentManager.findFragmentByTag("selectfacility") as DialogFragment
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.rvFacility)
        // Waits for the 8 seeded facilities; rows follow facility id, so position 4 is facility 5.
        waitFor { (rows.adapter?.itemCount ?: 0) == 8 }
        positions.forEach {
            // Scrolling and idling lays the row out; findViewHolderForAdapterPosition gives null
            // for a row that is not attached, and the !! would then throw.
            rows.scrollToPosition(it)
            idle()
            // A tap toggles the facility, so tapping the same position twice deselects it again.
            rows.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
        }
        // Dismissing the sheet lets the next call open a fresh one under the same tag instead of
        // finding this one.
        sheet.dismiss()
        idle()
    }

    private fun fill(title: String, vararg positions: Int) {
        form.findViewById<TextView>(R.id.inpTitle).text = title
        pickToday()
        tapFacilities(*positions)
    }

    /**
     * Ids above 9 count as made by the test: the store gives a new task the highest id plus one,
     * so this holds while seeded task ids stay at 9 or below.
     */
    private fun newTasks() = backend.store.tasks.keys.filter { it > 9 }.map { backend.store.task(it)!! }
    /**
     * The tests expect one notification per facility, posted under that facility's id; null while
     * none is posted.
     */
    private fun title(id: Int) = notifications.getNotification(id)?.extras?.getString(Notification.EXTRA_TITLE)

    @Test
    fun submitCreatesOneTaskPerFacility() {
        openForm()
        fill("Polish the floors", 4, 5)
        assertTrue(submit.isSelected)
        // Kept to compare with each task's schedule reformatted as dd-MM-yyyy, the format this
        // field shows.
        val date = form.findViewById<TextView>(R.id.txtDate).text.toString()
        submit.performClick()
        waitFor { newTasks().size == 2 }
        val tasks = newTasks()
        // Positions 4 and 5 give facility ids 5 and 6; sorted because the two creations may finish
        // in either order.
        assertEquals(listOf(5, 6), tasks.map { it.facility!!.id }.sorted())
        tasks.forEach {
            assertEquals(listOf("Polish the floors", "wait", date, 1), listOf(it.title, it.progress,
                DateUtil.reformat(it.assignment!!.schedule, "dd-MM-yyyy"), it.creator!!.userId))
        }
        // Both per-facility notifications must reach the success title before the toast and the
        // return to homeFragment are checked.
        waitFor { title(5) == "Create task success" && title(6) == "Create task success" }
        assertEquals("Task is submitted", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.homeFragment, post.findNavController().currentDestination?.id)
    }

    @Test
    fun submitStaysUnselectedUntilTheFormIsComplete() {
        openForm()
        submit.performClick()
        idle()
        assertEquals(R.id.postTaskFragment, post.findNavController().currentDestination?.id)
        form.findViewById<TextView>(R.id.inpTitle).text = "Polish the floors"
        pickToday()
        // Title and date alone leave submit unselected; a facility is still missing.
        assertFalse(submit.isSelected)
        // Room 101 is on a task: it cannot be chosen.
        tapFacilities(0)
        // Position 0 is facility 1, which the store reports as on_task while a task on it is in
        // wait or process, so the tap is refused with this toast.
        assertEquals(app.getString(R.string.info_on_task), ShadowToast.getTextOfLatestToast())
        assertFalse(submit.isSelected)
        tapFacilities(4)
        assertTrue(submit.isSelected)
        assertEquals("1 room(s) selected", form.findViewById<TextView>(R.id.txtFacility).text.toString())
        // The second tap on facility 5 deselects it and the third selects it again.
        tapFacilities(4)
        assertFalse(submit.isSelected)
        tapFacilities(4)
        // With a facility chosen again, clearing the title alone unselects submit.
        form.findViewById<TextView>(R.id.inpTitle).text = ""
        assertFalse(submit.isSelected)
        submit.performClick()
        idle()
        assertTrue(newTasks().isEmpty())
    }

    @Test
    fun formLeftBeforeItsListsArriveAsksOnlyOnce() {
        // Builds HomeAct by hand instead of calling openForm, which would wait for lists this test
        // holds back.
        signIn("supervisor@hotel.test")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        act = Robolectric.buildActivity(HomeAct::class.java).setup().get()
        idle()
        // The backend answers only once the form's view is gone.
        synchronized(backend.store) {
            act.findViewById<View>(R.id.btnPost).performClick()
            idle()
            act.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.menuStaffList, 0)
            idle()
        }
        // The form's product types are asked for once.
        var asked = 0
        // Five rounds of 200 ms let late requests land; each round drains recorded requests with
        // takeRequest(0, SECONDS), which gives null once none is queued and so ends the sequence.
        repeat(5) {
            Thread.sleep(200)
            idle()
            asked += generateSequence { backend.server.takeRequest(0, TimeUnit.SECONDS) }.count { it.path == "/v2/product_type" }
        }
        assertEquals(1, asked)
        // post now resolves to the staff list's fragment, because the getter re-reads the nav
        // host.
        assertEquals(R.id.listUserFragment, post.findNavController().currentDestination?.id)
    }

    /** Room 102 has a guest; the vacant rooms that reuse its row open no guest detail. */
    @Test
    fun vacantRoomsOpenNoGuestDetail() {
        (9..24).forEach { backend.store.facilities[it] = backend.store.facilities[3]!!.deepCopy().apply { addProperty("id", it) } }
        // The line above adds facilities 9 to 24 as copies of facility 3, giving the sheet 24 rows
        // to scroll through.
        openForm()
        form.findViewById<View>(R.id.txtFacility).performClick()
        idle()
        val sheet = post.parentFragmentManager.findFragmentByTag("selectfacility") as DialogFragment
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.rvFacility)
        waitFor { (rows.adapter?.itemCount ?: 0) == 24 && rows.childCount > 0 }
        // After each scroll, every attached row's guest field is clicked, whichever facility the
        // row is bound to then.
        listOf(6, 12, 18, 23).forEach { position ->
            rows.scrollToPosition(position)
            idle()
            (0 until rows.childCount).forEach { rows.getChildAt(it).findViewById<View>(R.id.txtGuest).performClick() }
        }
        idle()
        assertNull(sheet.childFragmentManager.findFragmentByTag("guestdetail"))
    }

    @Test
    fun failedTasksEachRetryTheirOwnTask() {
        openForm()
        fill("Polish the floors", 4, 5)
        val url = System.getProperty("backend.url")
        // ServerSocket(0) takes a free local port and use closes it at once, so requests to this
        // URL fail to connect.
        System.setProperty("backend.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        submit.performClick()
        waitFor { title(5) == "Create Task Failed" && title(6) == "Create Task Failed" }
        // Restored after both failures so the retries below reach the harness backend.
        System.setProperty("backend.url", url)
        assertTrue(newTasks().isEmpty())
        // The failed work is left to WorkManager to run again.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance().getWorkInfosForUniqueWork("task_5").get().single().state)
        // Retrying facility 6 before 5 shows that each Retry action carries its own facility; i +
        // 1 is the number of tasks expected after each retry.
        listOf(6, 5).forEachIndexed { i, facility ->
            val retry = notifications.getNotification(facility).actions.single { it.title == "Retry" }
            // Calls the receiver directly with the Intent saved in the action's PendingIntent
            // instead of sending a broadcast.
            RetryTaskReceiver().onReceive(app, shadowOf(retry.actionIntent).savedIntent)
            waitFor { newTasks().size == i + 1 }
            assertEquals(facility, newTasks().last().facility!!.id)
            waitFor { title(facility) == "Create task success" }
        }
    }

    @Test
    fun photoWhoseUploadIsRefusedOffersReupload() {
        openForm()
        // Answers its first request with HTTP 500.
        val refusing = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)); start() }
        System.setProperty("backend.url", refusing.url("/").toString())
        form.findViewById<View>(R.id.lyTapPhoto).performClick()
        idle()
        pickPhoto(act, post.parentFragmentManager.findFragmentByTag("imagepicker") as ImagePickerDialogFragment)
        val photos = form.findViewById<RecyclerView>(R.id.rvPhoto)
        waitFor { photos.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.lyReupload)?.visibility == View.VISIBLE }
        assertEquals("", (photos.adapter as BaseAdapter<Label, *>).items.single().hint)
        refusing.shutdown()
    }
}
