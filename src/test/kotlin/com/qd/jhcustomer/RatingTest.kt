/*
 * Tests the screen that rates a shipment. Each test opens JhCommentActivity for a shipment id and
 * waits for the counterpart's name to load. It then sets the rating bars, taps submit, and returns
 * the toast that answers. The stored assess value is read back from the server afterwards. The
 * signed-in role, set through signIn, decides which bars and labels show and which zero bar blocks
 * a submit. A successful submit also posts a CommentEvent, which this test records while
 * registered on EventBus.
 */
package com.qd.jhcustomer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.ui.Ratingbar.BaseRatingBar
import com.qd.ui.event.CommentEvent
import com.qd.ui.jhconsignoractivity.JhCommentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class RatingTest : ServerTest() {
    /**
     * Shipment ids of the CommentEvents received while the test is registered.
     */
    private val events = ArrayList<Int>()
    private val bars = intArrayOf(R.id.evaluate_rating_a_bar, R.id.evaluate_rating_b_bar, R.id.evaluate_rating_c_bar,
        R.id.evaluate_rating_d_bar)

    /**
     * EventBus finds this public method by its annotation once the test registers itself.
     */
    @Subscribe
    fun onComment(e: CommentEvent) {
        events += e.shipmentID
    }

    private fun comment(shipmentID: Int): JhCommentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), JhCommentActivity::class.java)
            .putExtra("shipmentID", shipmentID)
        val a = Robolectric.buildActivity(JhCommentActivity::class.java, intent).setup().get()
        idleUntil { a.text(R.id.driver_name_view).isNotEmpty() }
        return a
    }

    private fun JhCommentActivity.rate(vararg stars: Int): String? {
        // Bars past the given stars keep their earlier values. After rate(0, 2, 3, 5), a call of
        // rate(1, 0) still has 3 and 5 on the third and fourth bars.
        stars.forEachIndexed { i, v -> findViewById<BaseRatingBar>(bars[i]).rating = v.toFloat() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Counting first makes the wait end on the toast from this submit, not on an older toast
        // with the same text.
        val n = ShadowToast.shownToastCount()
        findViewById<View>(R.id.submit_ll).performClick()
        idleUntil { ShadowToast.shownToastCount() > n }
        return toast()
    }

    private fun JhCommentActivity.shown(id: Int) = findViewById<View>(id).isShown

    /**
     * showdoRate answers with an array; the first entry's assess is the shipment's stored score,
     * as text.
     */
    private fun assess(shipmentID: Int) =
        ((read("showdoRate", "shipmentID" to shipmentID) as JSONArray)[0] as JSONObject).getString("assess")

    @Test
    fun rateShipper() {
        EventBus.getDefault().register(this)
        val a = comment(3004)
        assertEquals(listOf("李红梅", "4.5"), listOf(a.text(R.id.driver_name_view), a.text(R.id.tv_rating_my)))
        a.findViewById<EditText>(R.id.et_evaluate).setText("装卸快")
        // 4, 5 and 3 fill the first three bars, and the fourth is left untouched.
        assertEquals("提交成功", a.rate(4, 5, 3))
        // The default bus outlives the test, so the subscriber is removed before the remaining
        // checks.
        EventBus.getDefault().unregister(this)
        assertTrue(a.isFinishing)
        assertEquals(listOf(3004), events)
        assertEquals("4.3", assess(3004))
    }

    @Test
    fun shipperRatesFourBars() {
        signIn("shipper-token", 4, 104, 4, "李红梅")
        val a = comment(3004)
        assertEquals(listOf("运输效率", "运输安全", "服务质量", "满意度"), listOf(R.id.rating_bar_a_tv,
            R.id.rating_bar_b_tv, R.id.rating_bar_c_tv, R.id.rating_bar_d_tv).map { a.text(it) })
        assertTrue(a.shown(R.id.rating_bar_d_layout) && a.shown(R.id.personality_ll))
        // The bars are checked in order, and the first zero names itself in the toast.
        assertEquals("运输效率未评分无法提交", a.rate(0, 2, 3, 5))
        assertEquals("运输安全未评分无法提交", a.rate(1, 0))
        assertEquals("服务质量未评分无法提交", a.rate(1, 2, 0))
        assertEquals("满意度未评分无法提交", a.rate(1, 2, 3, 0))
        // The refused submits leave the shown own rating at 4.5.
        assertEquals("4.5", a.text(R.id.tv_rating_my))
        assertEquals("提交成功", a.rate(1, 2, 3, 5))
        assertEquals("3.9", assess(3004))
    }

    @Test
    fun driverChecksAndRatedTwice() {
        val a = comment(3003)
        // The driver role hides the fourth bar and the personality row.
        assertFalse(a.shown(R.id.rating_bar_d_layout) || a.shown(R.id.personality_ll))
        assertEquals("装卸效率未评分无法提交", a.rate(0, 2, 3))
        assertEquals("诚信度未评分无法提交", a.rate(1, 0))
        assertEquals("满意度未评分无法提交", a.rate(1, 2, 0))
        // With all three bars set, shipment 3003 gets a different answer, and the screen stays
        // open.
        assertEquals("已评价", a.rate(1, 2, 3))
        assertFalse(a.isFinishing)
    }

    @Test
    fun carrierHasNoChecks() {
        signIn("carrier-token", 5, 105, 5, "王志强")
        val a = comment(3004)
        assertFalse(a.shown(R.id.personality_ll))
        // A carrier submits with no bar set and still succeeds, storing 3.0.
        assertEquals("提交成功", a.rate())
        assertEquals("3.0", assess(3004))
    }
}
