/*
 * Drives the bidding screens against the test server. Order rows are opened from either tab of
 * BidActivity, and price reports are filled in and submitted on JhReportPriceActivity. Each check
 * is read back through toasts, screen texts and the server's bid records.
 */
package com.qd.jhcustomer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.flyco.tablayout.CommonTabLayout
import com.qd.ui.data.JhOrderInfo
import com.qd.ui.fragment.BidingDocumentFragment
import com.qd.ui.jhcarrieractivity.BidActivity
import com.qd.ui.jhdriveractivity.JhReportPriceActivity
import com.qd.ui.views.QdBetterSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowListPopupWindow
import java.text.SimpleDateFormat
import java.time.Duration

class BiddingTest : ServerTest() {
    /**
     * Returns the first row's order number together with the intent that tapping the row starts.
     * Tab 0 is the open list and tab 1 is reached by clicking the layout's second tab view.
     */
    private fun orderRow(tab: Int): Pair<String, Intent> {
        val a = Robolectric.buildActivity(BidActivity::class.java).setup().get()
        if (tab == 1) ((a.findViewById<CommonTabLayout>(R.id.tl_6).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // Fragments are added lazily, so the tab'th one exists only once the count passes tab.
        idleUntil { a.supportFragmentManager.fragments.size > tab }
        val f = a.supportFragmentManager.fragments[tab] as BidingDocumentFragment
        assertEquals(listOf("waitBiddingList", "endBiddingList")[tab], f.requireArguments().getString("type"))
        idleUntil { f.rows.isNotEmpty() }
        val list = f.requireView().findViewById<ListView>(R.id.list_view)
        // Builds a fresh row view from the adapter rather than reading a child of the list, which
        // may not be laid out yet.
        val no = list.adapter.getView(0, null, list).text(R.id.text1_tv)
        list.performItemClick(null, 0, 0)
        return no to shadowOf(a).nextStartedActivity
    }

    private fun report(tab: Int = 0): JhReportPriceActivity {
        // Each call opens the list again, so the report screen always starts from the server's
        // current data.
        val a = Robolectric.buildActivity(JhReportPriceActivity::class.java, orderRow(tab).second).setup().get()
        idleUntil { a.text(R.id.jh_rn).isNotEmpty() }
        return a
    }

    private fun JhReportPriceActivity.bid(weight: String, price: String, truck: Boolean = true) {
        if (truck) {
            findViewById<QdBetterSpinner>(R.id.vehicle_spinner).performClick()
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0)
        }
        findViewById<EditText>(R.id.transport_weight_et).setText(weight)
        findViewById<EditText>(R.id.freight_et).setText(price)
        tap()
    }

    private fun JhReportPriceActivity.tap() {
        // Advances the main looper's clock by one second before every tap, so taps from successive
        // calls are at least a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewById<View>(R.id.submit_ll).performClick()
    }

    /**
     * Reads shipment 501's first record and returns its bid list for the signed-in user.
     */
    private fun myBids(): JSONArray =
        ((read("getRushData", "shipmentID" to 501) as JSONArray)[0] as JSONObject).getJSONArray("jh_bid_record")

    @Test
    fun tabsOpenOrders() {
        val (openNo, open) = orderRow(0)
        assertEquals("DD2099010001", openNo)
        val (endNo, ended) = orderRow(1)
        assertEquals("DD2024020002", endNo)
        // Per tab, the fields are order number, order id, id, volume, quantity, freight as an int,
        // and whether the screen opens in view-only mode.
        for ((i, v) in listOf(open to listOf("DD2099010001", 501, 1, 30.5, 120, 400, false),
                ended to listOf("DD2024020002", 502, 2, 18.0, 60, 3500, true))) {
            assertEquals(JhReportPriceActivity::class.java.name, i.component.className)
            val info = i.getSerializableExtra("orderInfo") as JhOrderInfo
            assertEquals(v, listOf(i.getStringExtra("orderNo"), i.getIntExtra("orderID", 0), i.getIntExtra("id", 0),
                i.getDoubleExtra("volume", 0.0), i.getIntExtra("qty", 0), info.freight.toInt(),
                i.getBooleanExtra("viewReport", false)))
        }
        val bid = Robolectric.buildActivity(BidActivity::class.java).setup()
        ((bid.get().findViewById<CommonTabLayout>(R.id.tl_6).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // Recreating after picking the second tab checks that the restored fragments are not added
        // twice: exactly two come back, in order, with the first shown and the second hidden.
        val fm = bid.recreate().get().supportFragmentManager
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("waitBiddingList", "endBiddingList"), fm.fragments.map { it.requireArguments().getString("type") })
        assertEquals(listOf(false, true), fm.fragments.map { it.isHidden })
    }

    @Test
    fun reportPrice() {
        val a = report()
        assertEquals("无", a.text(R.id.jh_rn))
        assertEquals(1, a.findViewById<QdBetterSpinner>(R.id.vehicle_spinner).adapter.count)
        a.bid("30", "400")
        idleUntil { a.findViewById<View>(R.id.price1_rl).visibility == View.VISIBLE }
        assertEquals("报价成功", toast())
        assertEquals("￥ 400", a.text(R.id.price1))
        // The rank text is read again after the submit and must now be 2, where it was the
        // placeholder before.
        assertEquals("2", a.text(R.id.jh_rn))
        val bid = myBids().getJSONObject(0)
        assertEquals(listOf(400, 30, 1, "鲁B12345"), listOf(bid.getIntValue("act_unit_price"),
            bid.getIntValue("bid_weight"), bid.getIntValue("truck"), bid.getString("truck_name")))
    }

    @Test
    fun checksInOrder() {
        signIn("carrier-token", 5, 105, 5, "王志强")
        // Posts a bid straight to the server first, so the tap below meets the three-bid limit and
        // must not add a fourth record.
        read("submitRushOrder", "shipmentID" to 501, "act_unit_price" to 350, "bid_weight" to 20, "truck" to 3)
        report().tap()
        assertEquals("最多只能提交三次报价，无法提交", toast())
        assertEquals(3, myBids().size)

        signIn("driver-token", 3, 103, 3, "张师傅")
        val ended = report(1)
        assertEquals(View.GONE, ended.findViewById<View>(R.id.stop_timer).visibility)
        assertEquals("出价时间结束", ended.text(R.id.submit_price_date_tip))
        ended.tap()
        assertEquals("出价时间结束，无法提交", toast())

        val a = report()
        // Each row makes a different check fail first: no truck, then weight 31 over the order's
        // 30.5, then a lone '.', then unit price 401 over the 400 limit.
        for ((w, p, truck, msg) in listOf(listOf("31", "401", false, "信息不完整，无法提交"),
                listOf("31", "401", true, "运输量不能超过订单量"), listOf(".", "400", true, "信息不完整，无法提交"),
                listOf("30", "401", true, "输入单价大于限价单价"))) {
            a.bid(w as String, p as String, truck as Boolean)
            assertEquals(msg, toast())
        }
        // None of the refused bids reached the server for this user.
        assertEquals(0, myBids().size)

        val order = orderRow(0).second
        // answer() runs before the next screen loads, and that screen must end on the retry text
        // instead of the form.
        answer()
        val b = Robolectric.buildActivity(JhReportPriceActivity::class.java, order).setup().get()
        idleUntil("error view") { b.window.decorView.all().any { it is TextView && it.isShown && it.text == "加载失败，点击重试" } }
    }

    @Test
    fun countdownBorrows() {
        val deadline = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 18:00:00").time
        // The expected seconds are bracketed by reading the clock before and after the screen
        // loads, with two more seconds of slack for the truncation of both values.
        val latest = (deadline - System.currentTimeMillis()) / 1000
        val a = report()
        val earliest = (deadline - System.currentTimeMillis()) / 1000 - 2
        val (d, h, m, s) = Regex("(\\d+)天 (\\d+):(\\d+):(\\d+)").matchEntire(a.text(R.id.stop_timer))!!
            .destructured.toList().map { it.toLong() }
        val left = d * 86400 + h * 3600 + m * 60 + s
        assertTrue("$left in [$earliest, $latest]", left in earliest..latest && h < 24 && m < 60)
        // Idling h*3600+m*60+s seconds brings the timer to zero within the day. For example, 5天
        // 3:2:1 needs 10921 seconds, and one second more borrows a day, giving 4天 23:59:59. Fields
        // are not zero-padded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left - d * 86400))
        assertEquals("${d}天 0:0:0", a.text(R.id.stop_timer))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("${d - 1}天 23:59:59", a.text(R.id.stop_timer))
    }
}
