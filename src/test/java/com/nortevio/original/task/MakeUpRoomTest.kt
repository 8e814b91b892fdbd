/*
 * Tests the make-up-room checklist screen, which TaskDetailAct shows first for such a task, and
 * its guideline rows: checklist ticks, a count with plus and minus, and a photo row with a note
 * and picked images. Tests edit rows through their laid-out holders and then read what reached the
 * store, since submit sends the guidelines' ticks, counts, notes and image URLs with the task's
 * progress. Submit is marked selected only while every checklist guideline is ticked, and pressing
 * it with one unticked leaves the task short of complete. A completed task is read-only and can be
 * marked inspected by a supervisor.
 */
package com.nortevio.original.task

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.nortevio.original.Harness
import com.nortevio.original.R
import com.nortevio.original.common.BaseAdapter
import com.nortevio.original.model.Label
import com.nortevio.original.model.Product
import com.nortevio.original.tasks.TaskWrapper
import com.nortevio.original.ui.common.ImagePickerDialogFragment
import com.nortevio.original.ui.task.TaskDetailAct
import com.nortevio.original.ui.task.TaskDetailFragment
import com.nortevio.original.utils.EventBusHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MakeUpRoomTest : Harness() {

    /** The guideline row at [i], laid out: 0, 1 checklist, 2 count, 3 photo (the seed's make-up-room list). */
    private fun TaskDetailAct.row(i: Int): View {
        val rows = findViewById<RecyclerView>(R.id.rvGuidelines)
        // Scrolling and idling first makes the holder exist; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        rows.scrollToPosition(i)
        idle()
        return rows.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun completesOnceEveryChecklistGuidelineIsTicked() {
        signIn("housekeeper@hotel.test")
        val act = openTask(3)
        assertEquals("Room 102", act.findViewById<TextView>(R.id.txtRoom).text.toString())
        val submit = act.findViewById<View>(R.id.btnSubmit)
        act.row(0).performClick()
        // One of the two checklist rows is still unticked, so submit is not selected, and pressing
        // it leaves the task at process.
        assertFalse(submit.isSelected)
        submit.performClick()
        idle()
        assertEquals("process", backend.store.task(3)!!.progress)
        act.row(1).performClick()
        assertTrue(submit.isSelected)
        // Two plus presses give the count of 2 asserted in what is sent.
        repeat(2) { act.row(2).findViewById<View>(R.id.imgPlus).performClick() }
        act.row(3).findViewById<TextView>(R.id.inpNote).text = "Towels folded"
        act.row(3).findViewById<View>(R.id.lyTapPhoto).performClick()
        idle()
        // The photo picker is found in the shown screen's parent fragment manager under the
        // imageguideline tag.
        val picker = act.screen<Fragment>().parentFragmentManager.findFragmentByTag("imageguideline")
        pickPhoto(act, picker as ImagePickerDialogFragment)
        // Submit is pressed only once the label's hint holds a value, so the sent guideline
        // carries the image URL.
        waitFor {
            val images = act.row(3).findViewById<RecyclerView>(R.id.rvImage).adapter as BaseAdapter<Label, *>
            images.items.size == 1 && images.items[0].hint.isNotEmpty()
        }
        submit.performClick()
        waitFor { backend.store.task(3)!!.progress == "complete" }
        val sent = backend.store.task(3)!!.guidelines
        assertEquals(listOf(true, true), sent.take(2).map { it.checked })
        assertEquals(2, sent[2].count)
        assertEquals("Towels folded", sent[3].description)
        // The URL's last path segment must be a key of the store's uploaded images, which ties the
        // guideline to this upload.
        assertTrue(sent[3].imageUrls.single().substringAfterLast('/') in backend.store.images)
        // Complete returns to the task's full detail.
        waitFor { act.screen<Fragment>() is TaskDetailFragment }
    }

    /** With no checklist guideline unticked, submit works untouched; a refetch keeps one row per guideline. */
    @Test
    fun submitsAtOnceWhenNoChecklistGuidelineIsUnticked() {
        signIn("housekeeper@hotel.test")
        // The guidelines are replaced by a ticked checklist and a count, so nothing is left to
        // tick.
        backend.store.tasks[1]!!.add("guidelines", json("""[{"id":1,"type":"checklist","checked":true},{"id":3,"type":"count"}]"""))
        val act = openTask(1)
        // Changed after opening: the sticky TaskWrapper makes the screen refetch, and only the
        // refetched task shows room 102.
        backend.store.tasks[1]!!.add("facility", json("""{"id":2}"""))
        EventBusHelper.postSticky(TaskWrapper(backend.store.task(1)!!))
        waitFor { act.findViewById<TextView>(R.id.txtRoom).text.toString() == "Room 102" }
        // Two rows after the refetch; rows appended to the first load's would make four.
        assertEquals(2, act.findViewById<RecyclerView>(R.id.rvGuidelines).adapter!!.itemCount)
        act.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { backend.store.task(1)!!.progress == "complete" }
        assertEquals(2, backend.store.task(1)!!.guidelines.size)
    }

    /** A row scrolled back into use by another photo guideline shows and writes that guideline's note. */
    @Test
    fun aRecycledPhotoRowKeepsEachNoteToItsOwnGuideline() {
        signIn("housekeeper@hotel.test")
        // Twenty photo guidelines are more than fit on screen, so reaching row 19 reuses holders
        // of earlier rows.
        backend.store.tasks[1]!!.add("guidelines", json((1..20).joinToString(",", "[", "]") { """{"id":$it,"type":"photo"}""" }))
        val act = openTask(1)
        (0..3).forEach { act.row(it).findViewById<TextView>(R.id.inpNote).text = "Note $it" }
        val note = act.row(19).findViewById<TextView>(R.id.inpNote)
        // The reused holder must not carry an earlier row's note text.
        assertEquals("", note.text.toString())
        note.text = "Mats"
        val rows = act.findViewById<RecyclerView>(R.id.rvGuidelines).adapter as BaseAdapter<Product, *>
        // The adapter's items keep each note by position: notes 0 to 3, fifteen empty, then the
        // last row's.
        assertEquals((0..3).map { "Note $it" } + List(15) { "" } + "Mats", rows.items.map { it.description })
    }

    @Test
    fun tickTogglesAndTheCountStopsAtZero() {
        signIn("housekeeper@hotel.test")
        val act = openTask(3)
        val submit = act.findViewById<View>(R.id.btnSubmit)
        act.row(0).performClick()
        act.row(1).performClick()
        // Row 1 is ticked and then unticked while row 0 stays ticked, so each tick stays with its
        // own row.
        assertTrue(act.row(0).findViewById<View>(R.id.imgCircle).isSelected)
        act.row(1).performClick()
        assertFalse(act.row(1).findViewById<View>(R.id.imgCircle).isSelected)
        assertFalse(submit.isSelected)
        val count = act.row(2)
        // With a count starting at 0, minus holds it at 0, plus makes 1, and the two minuses bring
        // it to 0 and keep it there.
        count.findViewById<View>(R.id.imgMinus).performClick()
        count.findViewById<View>(R.id.imgPlus).performClick()
        count.findViewById<View>(R.id.imgMinus).performClick()
        count.findViewById<View>(R.id.imgMinus).performClick()
        assertEquals("0", act.row(2).findViewById<TextView>(R.id.txtItemCount).text.toString())
    }

    @Test
    fun marksACompletedTaskInspected() {
        signIn("supervisor@hotel.test")
        // The photo URL is built on the backend's base URL from a system property, so it points
        // into the backend's images path.
        val url = System.getProperty("backend.url") + "images/1.jpg"
        backend.store.tasks[6]!!.getAsJsonArray("guidelines")[3].asJsonObject.add("image_urls", json("[\"$url\"]"))
        val act = openTask(6)
        // The photo guideline shows its saved photo and uploads nothing.
        val images = act.row(3).findViewById<RecyclerView>(R.id.rvImage).adapter as BaseAdapter<Label, *>
        assertEquals(listOf(url), images.items.map { it.hint })
        // An already saved photo queues no upload work under the guideline's WorkManager tag.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("4_imageguideline_0").get().isEmpty())
        assertEquals(View.GONE, act.findViewById<View>(R.id.btnSubmit).visibility)
        // A completed task's count is read-only.
        val count = act.row(2)
        assertEquals(listOf(View.GONE, View.GONE),
            listOf(count.findViewById<View>(R.id.imgPlus).visibility, count.findViewById<View>(R.id.imgMinus).visibility))
        val status = act.findViewById<TextView>(R.id.txtStatus)
        // The status background is compared by resource id: green while complete, red once
        // inspected.
        assertEquals(R.drawable.bg_green_rounded_4, shadowOf(status.background).createdFromResId)
        act.findViewById<View>(R.id.btnChecked).performClick()
        waitFor { backend.store.task(6)!!.progress == "inspected" }
        waitFor { shadowOf(status.background).createdFromResId == R.drawable.bg_red_rounded_4 }
    }
}
