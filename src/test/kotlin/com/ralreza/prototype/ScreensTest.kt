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

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val server = ApiServer(8089)

    @After
    fun stop() = server.stop()

    private fun <T> await(value: () -> T?) = (1..100).firstNotNullOf { shadowOf(getMainLooper()).idle(); Thread.sleep(20); value() }

    private fun <T : FragmentActivity> open(type: Class<T>, start: (Activity) -> Unit) = Robolectric.setupActivity(Activity::class.java).let {
        start(it)
        Robolectric.buildActivity(type, shadowOf(it).nextStartedActivity).setup()
    }

    private fun FragmentActivity.titles(first: String) =
        await { (supportFragmentManager.fragments[0] as ListFragment).listAdapter?.run { List(count) { getItem(it) } }?.takeIf { it[0] == first } }

    @Test
    fun readTaskListsTheItemsAndItsTipsDialogCloses() {
        server.readingItems += listOf("a", "b").map { ReadingItem.newBuilder().setTitle(it).build() }
        server.start()
        val activity = open(ReadTaskActivity::class.java) { ReadTaskActivity.start(it, null) }.get()
        assertEquals(listOf("a", "b"), activity.titles("a"))
        var clicked = 0
        ReadTaskTipsDialog.show(activity.supportFragmentManager) { clicked = it.id }
        await { ShadowDialog.getLatestDialog() }.findViewById<View>(R.id.btn2).performClick()
        assertEquals(R.id.btn2, clicked)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun readTaskToastsWhenTheServerIsDown() {
        open(ReadTaskActivity::class.java) { ReadTaskActivity.start(it, null) }
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "Connection refused" } }
    }

    @Test
    fun hongBaoListPagesGrabsAndNoticesNewerOnes() {
        val packets = MutableList(12) { HongBao.newBuilder().setId(12 - it).setTitle("${12 - it}").setAmount(1).build() }
        server.hongBaos[7] = packets
        server.start()
        val screen = open(HongBaoListActivity::class.java) { HongBaoListActivity.start(it, null, HongBaoGroup.newBuilder().setId(7).build()) }
        val list = screen.get().supportFragmentManager.fragments[0] as ListFragment
        assertEquals(List(10) { "${12 - it}" }, screen.get().titles("12"))
        list.listView.setSelection(9)
        await { list.listAdapter.count.takeIf { it == 12 } }
        assertEquals(List(12) { "${12 - it}" }, screen.get().titles("12"))
        shadowOf(list.listView).performItemClick(0)
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "1" } }
        shadowOf(list.listView).performItemClick(0)
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "Red packet 12 is empty" } }
        packets.add(0, packets[0].toBuilder().setId(13).setTitle("13").build())
        screen.pause().resume()
        assertEquals(List(10) { "${13 - it}" }, screen.get().titles("13"))
    }
}
