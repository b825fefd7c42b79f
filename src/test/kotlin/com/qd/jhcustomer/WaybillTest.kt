/*
 * Tests the waybill detail screen and the driver's waybill tabs against the server's test data.
 * Detail tests open JhWaybillDetailActivity for a shipment id. Each waits until frame_root shows
 * its content child with an order number. It then reads texts, list rows built through each
 * adapter's getView, and the status badge's drawable resource. With native graphics it also reads
 * map markers and blue pixels. serve rewrites one waybill in a copy of the data file and restarts
 * the server, and reload then taps frame_root so the screen fetches again.
 */
package com.qd.jhcustomer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.amap.api.maps2d.MapView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qd.stubserver.StubServer
import com.qd.ui.MainActivity
import com.qd.ui.event.CommentEvent
import com.qd.ui.jhactivity.CodeActivity
import com.qd.ui.jhactivity.JhWaybillDetailActivity
import com.qd.ui.jhconsignoractivity.JhCommentActivity
import com.qd.ui.jhdriverfragment.JhDriverWaybillFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhCancelBillFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhDriverToPerformFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhFinishBillFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhInTransportFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

class WaybillTest : ServerTest() {
    /**
     * Child indexes of frame_root as state reports them; index 1 is the loading child.
     */
    private val content = 0
    private val error = 2

    private fun open(id: Int, track: Boolean = false): JhWaybillDetailActivity {
        val i = Intent(RuntimeEnvironment.getApplication(), JhWaybillDetailActivity::class.java)
            .putExtra("shipmentID", id).putExtra("isShowTrackMap", track)
        return Robolectric.buildActivity(JhWaybillDetailActivity::class.java, i).setup().get()
    }

    /**
     * Both must hold: the content child is visible and the order number is filled.
     */
    private fun loaded(id: Int, track: Boolean = false) =
        open(id, track).also { a -> idleUntil { state(a) == content && a.text(R.id.tv_orderNo).isNotEmpty() } }

    /** Index of the shown child of frame_root: content first, then loading, then error. */
    private fun state(a: Activity) =
        a.findViewById<ViewGroup>(R.id.frame_root).let { g -> (0 until g.childCount).first { g.getChildAt(it).visibility == View.VISIBLE } }

    /**
     * Builds each row with a fresh getView and joins the chosen texts with |. A station row reads
     * as 装|address|contact.
     */
    private fun rows(lv: ListView, vararg ids: Int) =
        (0 until lv.adapter.count).map { i -> lv.adapter.getView(i, null, lv).let { v -> ids.joinToString("|") { v.text(it) } } }

    /**
     * Robolectric records which drawable resource the badge background came from, so each status
     * can be compared by resource id.
     */
    private fun bg(a: Activity) = shadowOf(a.findViewById<View>(R.id.waybill_status_tv).background).createdFromResId

    private fun map(a: Activity) = a.findViewById<MapView>(R.id.textureMapView)

    /**
     * Each marker reads latitude,longitude/snippet; a marker without a snippet prints null.
     */
    private fun markers(a: Activity) =
        map(a).map.mapScreenMarkers.map { "${it.position.latitude},${it.position.longitude}/${it.snippet}" }

    /**
     * Draws the map view into a bitmap and counts exact Color.BLUE pixels. trackMap takes any such
     * pixel as the drawn track.
     */
    private fun bluePixels(a: Activity): Int {
        val v = map(a)
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        return IntArray(v.width * v.height).also { b.getPixels(it, 0, v.width, 0, 0, v.width, v.height) }.count { it == Color.BLUE }
    }

    /** Restarts the server with the test data, waybill [id] changed by [kv]. */
    private fun serve(id: Int, vararg kv: Pair<String, Any>) {
        // Reads the original file on every call, so changes from an earlier serve do not carry
        // over.
        val db = JSON.parseObject(File("src/test/resources/server-data.json").readText())
        (db.getJSONArray("waybills").first { (it as JSONObject).getIntValue("shipmentID") == id } as JSONObject).putAll(kv.toMap())
        // A temp file keeps the source data unchanged, and deleteOnExit removes the copy when the
        // JVM ends.
        val f = File.createTempFile("server-data", ".json").apply { deleteOnExit(); writeText(db.toJSONString()) }
        // Port 0 gives the new server a free port, so api.server must be pointed at it again.
        // ServerTest's @After then stops this newer server.
        server.stop()
        server = StubServer.start(0, f.path)
        api.server = "http://127.0.0.1:${server.port()}"
    }

    private fun reload(a: Activity, label: String, vararg kv: Pair<String, Any>) {
        serve(3002, "shipmentStatusLabel" to label, *kv)
        // Tapping frame_root makes the screen request the detail again. A new label on each call
        // keeps the wait from passing on the old text.
        a.findViewById<View>(R.id.frame_root).performClick()
        idleUntil { a.text(R.id.waybill_status_tv) == label }
    }

    @Test
    fun waybillDetail() {
        val a = loaded(3002)
        assertEquals(
            listOf("YD2024070002", "共612公里", "鲁B12345 | 9.6米 | 厢式货车", "9.6米", "厢式货车", "张师傅  13800000001", "李红梅", "13900000004", "运输中"),
            listOf(R.id.tv_orderNo, R.id.tv_distance, R.id.vehicle_number_tv, R.id.vehicle_length_tv, R.id.vehicle_type_tv,
                R.id.driver_tv, R.id.yardman_tv, R.id.yardman_contact_tv, R.id.waybill_status_tv).map { a.text(it) })
        // Status 运输中 shows the start badge.
        assertEquals(R.drawable.order_start1_shape_corner, bg(a))
        assertEquals(
            listOf("装|山东省青岛市城阳区正阳路1号(城阳物流园)|刘强  13600000001", "经|山东省临沂市兰山区沂蒙路20号(临沂中转站)|赵敏  13600000003",
                "卸|江苏省南京市江宁区天元中路5号(江宁仓)|孙伟  13600000004"),
            rows(a.findViewById(R.id.station_list_view), R.id.station_status_tv, R.id.station_info_tv, R.id.station_contacts_tv))
        // Columns are name, then planned, loaded and unloaded amounts, each as pieces, tons and
        // cubic metres on separate lines.
        assertEquals(
            listOf("家电|80件 \n10吨 \n30方|80件 \n10吨 \n30方|0件 \n0吨 \n0方", "纸箱|200件 \n4吨 \n16方|200件 \n4吨 \n16方|0件 \n0吨 \n0方"),
            rows(a.findViewById(R.id.cargo_detail_list_view), R.id.cargo_name_tv, R.id.cargo_plan_amount_tv,
                R.id.cargo_load_amount_tv, R.id.cargo_unload_amount_tv))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun trackMap() {
        // The driver's track view must draw blue pixels and set exactly two markers at the listed
        // positions.
        val a = loaded(3002, track = true)
        idleUntil("the camera fitting the track") { bluePixels(a) > 0 && markers(a).size == 2 }
        assertEquals(listOf("36.3072,120.3967/null", "31.954,118.84/null"), markers(a))
        // Signed in as the shipper, tapping the current location leaves one marker and no blue
        // pixels.
        signIn("shipper-token", 4, 104, 4, "李红梅")
        val b = loaded(3002, track = true)
        b.findViewById<View>(R.id.tvNowLocation).performClick()
        idleUntil { markers(b).size == 1 }
        assertEquals(0, bluePixels(b))
        signIn("driver-token", 3, 103, 3, "张师傅")
        // A detail with only an order number and status and a null track must still reach the
        // content state.
        answer("getWayBillDetail" to """{"shipment_no":"YD1","shipmentStatus":"40"}""", "getWayBillTrack" to "null")
        loaded(1, track = true)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun currentLocation() {
        val a = loaded(3002)
        for (n in 1..2) {
            // Moves the clock a second before each tap; each tap is expected to add one marker at
            // the same place.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            a.findViewById<View>(R.id.tvNowLocation).performClick()
            idleUntil { markers(a).size == n }
        }
        assertEquals(List(2) { "35.1041,118.3564/山东省临沂市兰山区沂蒙路" }, markers(a))
        // Locating sets the camera zoom to 14.
        assertEquals(14f, map(a).map.cameraPosition.zoom)
    }

    @Test
    fun cargoCode() {
        val a = loaded(3002)
        val lv = a.findViewById<ListView>(R.id.cargo_detail_list_view)
        // The first cargo row has a code, so its button starts CodeActivity with that code as an
        // extra.
        lv.adapter.getView(0, null, lv).findViewById<View>(R.id.cargo_operate_tv).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(CodeActivity::class.java.name, i.component!!.className)
        assertEquals("TMS3002A", i.getStringExtra("code"))
        val c = Robolectric.buildActivity(CodeActivity::class.java, i).setup().get()
        assertEquals("TMS3002A", c.text(R.id.code_tv))
        val b = (c.findViewById<ImageView>(R.id.code_iv).drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // ZXing decodes the shown image to prove that the QR code holds the same text.
        assertEquals("TMS3002A", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text)
        // The second cargo row has no code, so it shows a toast and starts nothing.
        lv.adapter.getView(1, null, lv).findViewById<View>(R.id.cargo_operate_tv).performClick()
        assertEquals("二维码为空", toast())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun waybillTabs() {
        val m = Robolectric.buildActivity(MainActivity::class.java).setup()
        val wf = m.get().supportFragmentManager.fragments.filterIsInstance<JhDriverWaybillFragment>().single()
        // The tab views sit inside the first child of the tab layout, as in MainScreenTest.pick.
        val tabs = wf.requireView().findViewById<ViewGroup>(R.id.tl_6).getChildAt(0) as ViewGroup
        fun list(cls: Class<*>) = wf.childFragmentManager.fragments.single { cls.isInstance(it) }.requireView().findViewById<ListView>(R.id.list_view)
        // Exactly one child fragment may be unhidden, and it must be of the given class.
        fun shown(cls: Class<*>) = wf.childFragmentManager.fragments.singleOrNull { !it.isHidden }.let { cls.isInstance(it) }
        val finished = listOf("YD2024050003|青岛市黄岛区 → 淄博市张店区|评价", "YD2024060004|青岛市城阳区 → 潍坊市奎文区|评价",
            "YD2024060005|青岛市黄岛区 → 青岛市黄岛区|评价")
        listOf(
            JhDriverToPerformFragment::class.java to listOf("YD2024070001|青岛市黄岛区 → 济南市历下区|已接单"),
            JhInTransportFragment::class.java to listOf("YD2024070002|青岛市城阳区 → 南京市江宁区|运输中"),
            JhFinishBillFragment::class.java to finished,
            JhCancelBillFragment::class.java to listOf("YD2024040006|青岛市城阳区 → 青岛市即墨区|已取消"),
        ).forEachIndexed { i, (cls, want) ->
            tabs.getChildAt(i).performClick()
            // Each tab loads its list in the background, so poll until the right fragment shows
            // the wanted rows.
            idleUntil("tab $i") { shown(cls) && rows(list(cls), R.id.text1_tv, R.id.text2_tv, R.id.text3_tv) == want }
        }
        val transit = list(JhInTransportFragment::class.java)
        // Clicking the in-transport row opens the detail for shipment 3002.
        transit.performItemClick(transit.adapter.getView(0, null, transit), 0, 0)
        val detail = shadowOf(m.get()).nextStartedActivity
        assertEquals(JhWaybillDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3002, detail.getIntExtra("shipmentID", 0))
        val done = list(JhFinishBillFragment::class.java)
        // The third text of the second finished row opens the comment screen for shipment 3004.
        done.adapter.getView(1, null, done).findViewById<View>(R.id.text3_tv).performClick()
        val comment = shadowOf(m.get()).nextStartedActivity
        assertEquals(JhCommentActivity::class.java.name, comment.component!!.className)
        assertEquals(3004, comment.getIntExtra("shipmentID", 0))
        // Once the server marks 3004 as status 99 and the CommentEvent arrives, the finished list
        // reloads without YD2024060004.
        serve(3004, "shipmentStatus" to "99")
        EventBus.getDefault().post(CommentEvent(3004))
        idleUntil { rows(done, R.id.text1_tv) == listOf("YD2024050003", "YD2024060005") }
        m.destroy()
    }

    @Test
    fun waybillTextRules() {
        // Shipment 3005 has a single station, labelled 装卸.
        assertEquals(listOf("装卸"), rows(loaded(3005).findViewById(R.id.station_list_view), R.id.station_status_tv))
        val a = loaded(3002)
        // A distance of 326.5 shows as 共326公里, so the fraction is dropped.
        reload(a, "r1", "distance" to 326.5)
        assertEquals("共326公里", a.text(R.id.tv_distance))
        // A distance of 0.6 shows nothing. An empty vehicle number and a length of 0.4 leave only
        // the type in the summary, and their two views are gone.
        reload(a, "r2", "distance" to 0.6, "vehicleNo" to "", "trucksLength" to "0.4")
        assertEquals(listOf("", "厢式货车"), listOf(a.text(R.id.tv_distance), a.text(R.id.vehicle_number_tv)))
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.vehicle_number_v, R.id.vehicle_length_v).map { a.findViewById<View>(it).visibility })
        val gray = R.drawable.order_gray1_shape_corner
        val start = R.drawable.order_start1_shape_corner
        val finish = R.drawable.order_finish1_shape_corner
        // Statuses 91 and 35 map to gray, 30 to orange, 40 and 60 to start, and 90 and 70 to
        // finish.
        for ((status, want) in listOf(91 to gray, 35 to gray, 30 to R.drawable.order_orange1_shape_corner, 40 to start,
            90 to finish, 60 to start, 70 to finish)) {
            reload(a, "s$status", "shipmentStatus" to "$status")
            assertEquals("status $status", want, bg(a))
        }
    }

    @Test
    fun serverRefusals() {
        // An unknown token ends in the error child without a toast.
        signIn("unknown-token", 3, 103, 3, "张师傅")
        val a = open(3002)
        idleUntil { state(a) == error }
        assertNull(toast())
        signIn("driver-token", 3, 103, 3, "张师傅")
        // An id the server lacks also ends in the error child, and the server's message appears as
        // a toast.
        val b = open(9999)
        idleUntil { state(b) == error }
        assertEquals("运单不存在", toast())
    }
}
