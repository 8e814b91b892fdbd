/*
 * Tests the task detail screen that TaskDetailAct opens with: processing and completing a task,
 * the checks that block either, inspection, the progress log screen, guest details, refetching on
 * task events and editing. Top-level helpers, shared with the other task tests, open a task the
 * way a list does, reach the fragment shown in a navigation host, drain the main looper and feed a
 * photo back to an image picker. Each test seeds or changes the backend store, drives the views,
 * then polls store and views with waitFor because answers arrive asynchronously.
 */
package com.nortevio.original.task

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.model.Label
import com.nortevio.original.model.ProgressLog
import com.nortevio.original.tasks.TaskWrapper
import com.nortevio.original.ui.common.ImagePickerDialogFragment
import com.nortevio.original.ui.task.ProcessTaskFragment
import com.nortevio.original.ui.task.TaskDetailAct
import com.nortevio.original.ui.task.makeuproom.MakeUpRoomTaskDetailFragment
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.EventBusHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Opens the task as the lists do (TaskDetailAct.Launcher) and waits for its detail to load. */
internal fun Harness.openTask(id: Int): TaskDetailAct {
    // A bare Activity serves only as the starting context, and its next started intent is the one
    // launch built.
    val from = Robolectric.buildActivity(Activity::class.java).setup().get()
    TaskDetailAct.launch(from, backend.store.task(id)!!)
    val act = Robolectric.buildActivity(TaskDetailAct::class.java, shadowOf(from).nextStartedActivity).setup().get()
    // TaskDetailFragment shows the task's id, the make-up-room screen its room, once fetched.
    waitFor { act.findViewById<TextView>(R.id.txtTaskId)?.text == "$id" || act.findViewById<TextView>(R.id.txtRoom)?.text?.isNotEmpty() == true }
    return act
}

/**
 * The cast is unchecked, so asking for the wrong fragment type fails only where the result is used
 * as that type.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : Fragment> FragmentActivity.screen(host: Int = R.id.navHostTask): T =
    (supportFragmentManager.findFragmentById(host) as NavHostFragment).childFragmentManager.primaryNavigationFragment as T

/**
 * Runs every task queued on the main looper, including posted clicks and fragment transactions.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Picks one photo from the "gallery" through the picker's own result handling. */
internal fun pickPhoto(act: Activity, picker: ImagePickerDialogFragment) {
    // The gallery button starts an activity for result, and the photo file is written before that
    // result is delivered.
    picker.requireView().findViewById<View>(R.id.btnGallery).performClick()
    val file = File.createTempFile("photo", ".jpg", act.cacheDir)
    // A 4x4 bitmap compressed as JPEG gives the picker a real image to decode and upload.
    file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    val request = shadowOf(act).nextStartedActivityForResult
    // Delivers RESULT_OK with the file's Uri to the request the gallery click made, through the
    // activity's own result path.
    shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/**
 * Builds the guideline, facility and URL values added to tasks in the store.
 */
internal fun json(text: String) = JsonParser.parseString(text)

class TaskDetailTest : Harness() {

    private fun TaskDetailAct.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun TaskDetailAct.click(id: Int) = findViewById<View>(id).performClick()

    // Task 4 is waiting, and process asks for confirmation in the task detail dialog before
    // progress changes.
    @Test
    fun processesWaitingTask() {
        signIn("housekeeper@hotel.test")
        val act = openTask(4)
        assertEquals("Fix the air conditioning", act.text(R.id.txtTitle))
        assertEquals(View.GONE, act.findViewById<View>(R.id.lyGuest).visibility)
        act.click(R.id.btnProcess)
        idle()
        val confirm = act.screen<Fragment>().childFragmentManager.findFragmentByTag("task detail")!!
        confirm.requireView().findViewById<View>(R.id.btnTrue).performClick()
        // The app goes to the background before the answer comes.
        Instrumentation().callActivityOnSaveInstanceState(act, Bundle())
        waitFor { backend.store.task(4)!!.progress == "process" }
        waitFor { act.screen<Fragment>().childFragmentManager.findFragmentByTag("loading") == null }
        waitFor { act.findViewById<View>(R.id.btnProcess).visibility == View.GONE }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.lyCompleteFooter).visibility)
    }

    @Test
    fun processIsRefusedOnlyForUpcomingTask() {
        signIn("housekeeper@hotel.test")
        // Task 8's schedule lies ahead, so process is refused with a toast and no confirm dialog.
        val upcoming = openTask(8)
        upcoming.click(R.id.btnProcess)
        idle()
        assertEquals(app.getString(R.string.can_not_process_upcoming_task), ShadowToast.getTextOfLatestToast())
        assertNull(upcoming.screen<Fragment>().childFragmentManager.findFragmentByTag("task detail"))
        // An overdue task may still be processed.
        val yesterday = DateUtil.formatTimestamp(System.currentTimeMillis() - 86_400_000L)
        backend.store.tasks[8]!!.getAsJsonObject("assignment").addProperty("schedule", yesterday)
        val overdue = openTask(8)
        overdue.click(R.id.btnProcess)
        idle()
        assertTrue(overdue.screen<Fragment>().childFragmentManager.findFragmentByTag("task detail") != null)
        // Only the confirm dialog appears, and nothing is sent until it is answered, so the task
        // stays at wait.
        assertEquals("wait", backend.store.task(8)!!.progress)
    }

    /** A make-up-room task opens its checklist screen; back shows its full detail and guidelines. */
    @Test
    fun completeIsBlockedWhileAChecklistGuidelineIsUnticked() {
        signIn("housekeeper@hotel.test")
        val act = openTask(3)
        assertTrue(act.screen<Fragment>() is MakeUpRoomTaskDetailFragment)
        val toolbar = act.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        waitFor { act.findViewById<TextView>(R.id.txtTaskId)?.text == "3" }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.lyGuidelines).visibility)
        act.click(R.id.txtGuidelines)
        idle()
        // The guidelines dialog is a child of the detail fragment under the guidelinestask tag,
        // and its rows tick guidelines in place.
        val dialog = act.screen<Fragment>().childFragmentManager.findFragmentByTag("guidelinestask")!!
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rvGuidelines)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        act.click(R.id.btnComplete)
        idle()
        // With row 1 unticked, complete is refused with a toast and the store keeps process.
        assertEquals("Check all your guidelines", ShadowToast.getTextOfLatestToast())
        assertEquals("process", backend.store.task(3)!!.progress)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        act.click(R.id.btnComplete)
        waitFor { backend.store.task(3)!!.progress == "complete" }
        // The second tick lets completion through, and both ticks are sent.
        assertEquals(listOf(true, true), backend.store.task(3)!!.guidelines.take(2).map { it.checked })
    }

    @Test
    fun completesWithNoteAndPhotosAsNewProgressLogEntry() {
        signIn("housekeeper@hotel.test")
        // A ticked checklist and an unticked count guideline do not block completion.
        backend.store.tasks[5]!!.add("guidelines",
            json("""[{"id":1,"type":"checklist","checked":true},{"id":3,"type":"count","checked":false}]"""))
        val act = openTask(5)
        // The add button opens the process sheet, where a note and photos are gathered before
        // completion.
        act.click(R.id.btnAddFab)
        idle()
        val process = act.screen<Fragment>().childFragmentManager.findFragmentByTag("processtask") as ProcessTaskFragment
        process.requireView().findViewById<TextView>(R.id.inpNote).text = "Floor mopped"
        process.requireView().findViewById<View>(R.id.btnAddPhoto).performClick()
        idle()
        // This picker is nested in the process fragment's own child manager, not the screen's.
        pickPhoto(act, process.childFragmentManager.findFragmentByTag("imagepicker") as ImagePickerDialogFragment)
        val photos = process.requireView().findViewById<RecyclerView>(R.id.rvPhoto).adapter as BaseAdapter<Label, *>
        waitFor { photos.items.size == 1 && photos.items[0].hint.isNotEmpty() }
        val url = photos.items[0].hint
        // The sheet's submit comes first; complete then sends its note and photo, which end up in
        // the last progress log entry.
        process.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        act.click(R.id.btnComplete)
        waitFor { backend.store.task(5)!!.progress == "complete" }
        val entry = backend.store.task(5)!!.progressLog.last()
        assertEquals("complete", entry.progress)
        assertEquals("Floor mopped", entry.note)
        assertEquals(listOf(url), entry.imageUrls)
        // The stored URL ends with images/ and a key of the uploaded images, so it names this
        // test's upload.
        assertTrue(backend.store.images.keys.any { url.endsWith("/images/$it") })
        waitFor { act.findViewById<View>(R.id.lyCompleteFooter).visibility == View.GONE }
    }

    @Test
    fun inspectIsOfferedOnACompletedTaskToSupervisorsOnly() {
        // Task 5 is made complete before either sign-in, so both roles open the same completed
        // task.
        backend.store.tasks[5]!!.addProperty("progress", "complete")
        signIn("housekeeper@hotel.test")
        // A housekeeper gets no inspect button.
        assertEquals(View.GONE, openTask(5).findViewById<View>(R.id.btnChecked).visibility)
        signIn("supervisor@hotel.test")
        val act = openTask(5)
        act.click(R.id.btnChecked)
        waitFor { backend.store.task(5)!!.progress == "inspected" }
        waitFor { ShadowToast.getTextOfLatestToast() == "Task is inspected" }
    }

    @Test
    fun progressLogScreenListsTheLog() {
        signIn("supervisor@hotel.test")
        // A JSON Patch replace of /progress with complete, applied through the store's patchTask,
        // adds the complete entry the log screen lists second.
        val ops = JsonArray().apply { add(JsonObject().apply { addProperty("op", "replace"); addProperty("path", "/progress"); addProperty("value", "complete") }) }
        backend.store.patchTask(5, ops, 1)
        // The note on the first entry gives row 0 a detail to open.
        backend.store.tasks[5]!!.getAsJsonArray("progress_log")[0].asJsonObject.addProperty("note", "Mop found")
        val act = openTask(5)
        act.click(R.id.lySeeLog)
        idle()
        assertEquals(R.id.progressTaskDetailFragment, act.screen<Fragment>().findNavController().currentDestination?.id)
        val rows = act.findViewById<RecyclerView>(R.id.rvProgressLog)
        waitFor { rows.childCount == 2 }
        assertEquals(listOf("process" to "Tom Berg", "complete" to "Sara Lind"), (0..1).map {
            val row = rows.getChildAt(it)
            row.findViewById<TextView>(R.id.txtProgress).text.toString() to row.findViewById<TextView>(R.id.txtUser).text.toString()
        })
        // A row's opened note does not stay open when its holder shows another log.
        rows.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.lyDetailProgress).visibility)
        val logs = rows.adapter as BaseAdapter<ProgressLog, *>
        // Reversing the items rebinds each holder to the other entry, so an expanded state kept
        // with the holder instead of the log would show here.
        logs.replaceItems(logs.items.reversed())
        waitFor { rows.getChildAt(0).findViewById<TextView>(R.id.txtProgress).text == "complete" }
        assertEquals(listOf(View.GONE, View.GONE), (0..1).map { rows.getChildAt(it).findViewById<View>(R.id.lyDetailProgress).visibility })
    }

    @Test
    fun showsTheGuestOfABookedRoom() {
        signIn("housekeeper@hotel.test")
        backend.store.tasks[4]!!.add("facility", json("""{"id":2}"""))
        val act = openTask(4)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.lyGuest).visibility)
        assertEquals("Anna Holm", act.text(R.id.txtGuestName))
        assertEquals("Room / 102", act.text(R.id.txtLocation))
    }

    @Test
    fun taskEventRefetchesTheOpenTaskOnly() {
        signIn("housekeeper@hotel.test")
        val act = openTask(4)
        // The title changes only in the store, so the screen shows it only after a refetch.
        backend.store.tasks[4]!!.addProperty("title", "Fix the heating")
        // The event names task 8, not the open task 4.
        EventBusHelper.postSticky(TaskWrapper(backend.store.task(8)!!))
        // The sleep gives any fetch the event might start time to show before the checks.
        Thread.sleep(200)
        idle()
        // A refetch would show its loading dialog or, once answered, the new title.
        assertNull(act.screen<Fragment>().childFragmentManager.findFragmentByTag("task"))
        assertEquals("Fix the air conditioning", act.text(R.id.txtTitle))
        EventBusHelper.postSticky(TaskWrapper(backend.store.task(4)!!))
        waitFor { act.text(R.id.txtTitle) == "Fix the heating" }
    }

    @Test
    fun editsTheTask() {
        signIn("supervisor@hotel.test")
        // The photo URL is built on the backend's base URL, so the form loads an existing image
        // and must send it back.
        val photo = System.getProperty("backend.url") + "images/old.jpg"
        backend.store.tasks[4]!!.add("image_urls", json("""["$photo"]"""))
        val act = openTask(4)
        val before = backend.store.task(4)!!
        act.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuTaskEdit, 0)
        idle()
        val nav = act.screen<Fragment>().findNavController()
        assertEquals(R.id.postTaskFragment, nav.currentDestination?.id)
        val form = act.screen<Fragment>().requireView()
        // The spinners are filled from requests, so the test waits until both have a selection
        // before editing.
        waitFor { form.findViewById<Spinner>(R.id.spnAssignUser).selectedItem != null &&
            form.findViewById<Spinner>(R.id.spnAssignProductType).selectedItem != null }
        form.findViewById<TextView>(R.id.inpTitle).text = "Fix the air conditioner"
        form.findViewById<TextView>(R.id.inpNote).text = "Loud fan"
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { backend.store.task(4)!!.title == "Fix the air conditioner" }
        val after = backend.store.task(4)!!
        assertEquals("Loud fan", after.note)
        assertEquals(listOf(photo), after.imageUrls)
        // The prefilled choices go back unchanged.
        assertEquals(listOf(2, 2, 1, before.assignment!!.schedule),
            listOf(after.assignment!!.user!!.userId, after.assignment!!.module!!.id, after.productType!!.productId, after.assignment!!.schedule))
        // After submit the form returns to the detail, which shows the refetched title.
        waitFor { nav.currentDestination?.id == R.id.taskDetailFragment && act.text(R.id.txtTitle) == "Fix the air conditioner" }
    }
}
