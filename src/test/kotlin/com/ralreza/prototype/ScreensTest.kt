package com.ralreza.prototype

import android.app.Activity
import android.os.Looper.getMainLooper
import android.support.v4.app.*
import android.view.View
import com.ralreza.news.hushakz.R
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.readtask.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubs.ApiServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val server = ApiServer(URL(RuntimeEnvironment.getApplication().getString(R.string.api_url)).port)

    @After
    fun stop() = server.stop()

    private fun idleUntil(done: () -> Boolean) = repeat(100) { shadowOf(getMainLooper()).idle(); if (!done()) Thread.sleep(20) }

    /** Runs start from an activity and opens the screen that it asked for. */
    private fun <T : FragmentActivity> open(type: Class<T>, start: (Activity) -> Unit) = Robolectric.setupActivity(Activity::class.java).let {
        start(it)
        Robolectric.buildActivity(type, shadowOf(it).nextStartedActivity).setup()
    }

    private val FragmentActivity.list get() = supportFragmentManager.fragments[0] as ListFragment
    private val FragmentActivity.titles get() = list.listAdapter?.run { List(count) { getItem(it) } }

    private fun readTask() = open(ReadTaskActivity::class.java) { ReadTaskActivity.start(it, null) }.get()

    @Test
    fun readTaskListsTheItemsAndItsTipsDialogCloses() {
        server.readingItems += listOf("a", "b").map { ReadingItem.newBuilder().setTitle(it).build() }
        server.start()
        val activity = readTask()
        idleUntil { activity.titles != null }
        assertEquals(listOf("a", "b"), activity.titles)
        var clicked = 0
        ReadTaskTipsDialog.show(activity.supportFragmentManager) { clicked = it.id }
        idleUntil { true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn2).performClick()
        assertEquals(R.id.btn2, clicked)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun assertToast(text: String) {
        idleUntil { ShadowToast.getTextOfLatestToast() == text }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun readTaskToastsWhenTheServerIsDown() {
        readTask()
        assertToast("Connection refused")
    }

    @Test
    fun hongBaoListPagesGrabsAndNoticesNewerOnes() {
        val packets = MutableList(12) { HongBao.newBuilder().setId(12 - it).setTitle("${12 - it}").setAmount(1).build() }
        server.hongBaos[7] = packets
        server.start()
        val screen = open(HongBaoListActivity::class.java) { HongBaoListActivity.start(it, null, HongBaoGroup.newBuilder().setId(7).build()) }
        val activity = screen.get()
        idleUntil { activity.titles!!.isNotEmpty() }
        assertEquals(List(10) { "${12 - it}" }, activity.titles)
        activity.list.listView.setSelection(9)
        idleUntil { activity.titles!!.size > 10 }
        assertEquals(List(12) { "${12 - it}" }, activity.titles)

        shadowOf(activity.list.listView).performItemClick(0)
        assertToast("1")
        shadowOf(activity.list.listView).performItemClick(0)
        assertToast("Red packet 12 is empty")

        packets.add(0, packets[0].toBuilder().setId(13).setTitle("13").build())
        screen.pause().resume()
        idleUntil { activity.titles!![0] == "13" }
        assertEquals(List(10) { "${13 - it}" }, activity.titles)
    }
}
