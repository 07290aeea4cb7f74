package com.ralreza.prototype

import android.app.Activity
import android.os.Looper.getMainLooper
import android.support.v4.app.*
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stubs.ApiServer

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val server = ApiServer(8089)
    private val from = Robolectric.setupActivity(Activity::class.java)
    private lateinit var list: ListFragment

    @After
    fun stop() = server.stop()

    private fun await(done: () -> Boolean) = Assert.assertTrue((1..100).any { shadowOf(getMainLooper()).idle(); Thread.sleep(20); done() })

    private inline fun <reified T : FragmentActivity> open() = Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup()
        .also { list = it.get().supportFragmentManager.fragments[0] as ListFragment }

    private fun titles() = List(list.listAdapter?.count ?: 0) { list.listAdapter.getItem(it) }

    @Test
    fun readTaskListsItems() {
        server.readingItems += List(2) { ReadingItem.newBuilder().setTitle("$it").build() }
        ReadTaskActivity.start(from, null)
        open<ReadTaskActivity>()
        await { titles() == listOf("0", "1") }
    }

    @Test
    fun hongBaoListPagesGrabsAndNoticesNewerOnes() {
        val packets = MutableList(12) { HongBao.newBuilder().setId(12 - it).setTitle("${12 - it}").setAmount(5).build() }
        server.hongBaos[7] = packets
        HongBaoListActivity.start(from, null, HongBaoGroup.newBuilder().setId(7).build())
        val screen = open<HongBaoListActivity>()
        await { titles() == List(10) { "${12 - it}" } }
        list.listView.setSelection(9)
        await { titles() == List(12) { "${12 - it}" } }
        for (toast in listOf("5", "Red packet 12 is empty")) {
            list.listView.run { performItemClick(this, 0, 0) }
            await { getTextOfLatestToast() == toast }
        }
        packets.add(0, packets[0].toBuilder().setId(13).setTitle("13").build())
        screen.pause().resume()
        await { titles()[0] == "13" }
    }
}
