/*
 * Runs the red-packet list screen against the stub server on port 8089, checking ten-then-twelve
 * paging, grabbing until empty, and a newer packet after resume.
 */
package com.ralreza.prototype

import android.app.Activity
import android.os.Looper.getMainLooper
import android.support.v4.app.ListFragment
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stubs.ApiServer

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Polls up to 100 times, 20 ms apart, draining main-looper tasks first; fails if done never
     * holds.
     */
    private fun await(done: () -> Boolean) = Assert.assertTrue((1..100).any { shadowOf(getMainLooper()).idle(); Thread.sleep(20); done() })

    @Test
    fun hongBaoListPagesGrabsAndNoticesNewerOnes() {
        val server = ApiServer(8089).apply { start() }
        // Ids run from 12 down to 1, with amount 3 each; the server holds this same list, so later
        // edits reach it.
        val packets = MutableList(12) { HongBao.newBuilder().setId(12 - it).setTitle("${12 - it}").setAmount(3).build() }
        server.hongBaos[7] = packets
        val from = Robolectric.setupActivity(Activity::class.java)
        HongBaoListActivity.start(from, null, HongBaoGroup.newBuilder().setId(7).build())
        val screen = Robolectric.buildActivity(HongBaoListActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        val list = screen.get().supportFragmentManager.fragments[0] as ListFragment
        val titles = { List(list.listAdapter.count) { list.listAdapter.getItem(it) } }
        await { titles() == List(10) { "${12 - it}" } }
        list.listView.setSelection(9)
        await { titles() == List(12) { "${12 - it}" } }
        // Item 0 is id 12 with amount 3: a grab pays 3 - 3/2 = 2 leaving 1, then pays 1 leaving 0,
        // then fails.
        for (toast in listOf("2", "1", "Red packet 12 is empty")) {
            list.listView.run { performItemClick(this, 0, 0) }
            await { getTextOfLatestToast() == toast }
        }
        // Id 13 now heads group 7 and is newer than the top item shown, id 12.
        packets.add(0, packets[0].toBuilder().setId(13).setTitle("13").build())
        screen.pause().resume()
        await { titles()[0] == "13" }
        server.stop()
    }
}
