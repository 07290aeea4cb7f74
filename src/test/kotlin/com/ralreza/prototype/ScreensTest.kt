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
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubs.ApiServer

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val server = ApiServer(8089).apply { start() }

    @After
    fun stop() = server.stop()

    /** Lets the main thread take the answers until done. */
    private fun await(done: () -> Boolean) = Assert.assertTrue((1..100).any { shadowOf(getMainLooper()).idle(); Thread.sleep(20); done() })

    private fun <T : FragmentActivity> open(type: Class<T>, start: (Activity) -> Unit) = Robolectric.setupActivity(Activity::class.java).let {
        start(it)
        Robolectric.buildActivity(type, shadowOf(it).nextStartedActivity).setup()
    }

    private fun FragmentActivity.list() = supportFragmentManager.fragments[0] as ListFragment

    private fun FragmentActivity.titles() = list().listAdapter?.run { List(count) { getItem(it) } }

    @Test
    fun readTaskListsTheItemsAndShowsTheTips() {
        server.readingItems += listOf("a", "b").map { ReadingItem.newBuilder().setTitle(it).build() }
        val screen = open(ReadTaskActivity::class.java) { ReadTaskActivity.start(it, null) }.get()
        await { screen.titles() == listOf("a", "b") }
        var clicked = 0
        ReadTaskTipsDialog.show(screen.supportFragmentManager) { clicked = it.id }
        await { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn2).performClick()
        await { clicked == R.id.btn2 && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun hongBaoListPagesGrabsAndNoticesNewerOnes() {
        val packets = MutableList(12) { HongBao.newBuilder().setId(12 - it).setTitle("${12 - it}").setAmount(1).build() }
        server.hongBaos[7] = packets
        val controller = open(HongBaoListActivity::class.java) { HongBaoListActivity.start(it, null, HongBaoGroup.newBuilder().setId(7).build()) }
        val screen = controller.get()
        await { screen.titles() == List(10) { "${12 - it}" } }
        screen.list().listView.setSelection(9)
        await { screen.titles() == List(12) { "${12 - it}" } }
        shadowOf(screen.list().listView).performItemClick(0)
        await { ShadowToast.getTextOfLatestToast() == "1" }
        shadowOf(screen.list().listView).performItemClick(0)
        await { ShadowToast.getTextOfLatestToast() == "Red packet 12 is empty" }
        packets.add(0, packets[0].toBuilder().setId(13).setTitle("13").build())
        controller.pause().resume()
        await { screen.titles() == List(10) { "${13 - it}" } }
    }
}
