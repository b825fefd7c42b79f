/*
 * Runs the cargo-supply, billing and capture screens reached from the main screen against the test
 * server. It searches for, scans and reports bulk cargo and walks through every refusal message.
 * It also publishes a supply, decodes a QR code from a built camera frame, and checks the billing
 * sums.
 */
package com.qd.jhcustomer

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.widget.EditText
import android.widget.ListView
import com.alibaba.fastjson.JSONObject
import com.flyco.tablayout.CommonTabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.qd.qrcode.CustomCaptureActivity
import com.qd.ui.jhconsignoractivity.JhPublishedSourcesActivity
import com.qd.ui.jhdriverfragment.jhdrivercargosupply.JhBigGodsFragment
import com.qd.ui.jhfragment.MultipleAccountFragment
import com.qd.ui.jhfragment.SupplyOfGoodsFragment
import com.qd.ui.views.QdBetterSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

class CargoSupplyTest : MainScreenTest() {
    private fun bigGods(): View {
        launch(1)
        waitFor("重量(吨)")
        return view<JhBigGodsFragment>()
    }

    private fun View.set(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Opens the drop-down (which reloads the trucks) and picks its first entry. */
    private fun pickTruck(v: View) {
        // The adapter is replaced on each open, so keeping the old one lets the wait tell a fresh
        // load from the stale list.
        val sp = v.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)
        val old = sp.adapter
        tap(sp)
        idleUntil { sp.adapter !== old && sp.isPopupShowing }
        assertEquals(listOf("鲁B12345"), (0 until sp.adapter.count).map { sp.adapter.getItem(it) })
        // With the popup showing, AutoCompleteTextView commits the item at the completion's
        // position, here the first one, as if it were tapped.
        sp.onCommitCompletion(CompletionInfo(0, 0, null))
    }

    private fun scan(v: View, data: Intent) {
        tap(v.findViewById(R.id.scan_order))
        // The scan starts for a result, and the result is handed back through the main activity as
        // the capture screen would return it.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(CustomCaptureActivity::class.java.name, intent.component!!.className)
        shadowOf(main).receiveResult(intent, RESULT_OK, data)
    }

    @Test
    fun bulkCargoSearchScanAndReport() {
        val v = bigGods()
        tap(v.findViewById(R.id.search_order))
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.truck_no_et).setText("0700")
        // Typing alone does not load the list; one second of looper time passes before rows are
        // awaited.
        shadowOf(main.mainLooper).idleFor(java.time.Duration.ofSeconds(1))
        val lv = sheet.findViewById<ListView>(R.id.lv)
        waitFor("YD2024070002") { lv }
        assertEquals(listOf("YD2024070001", "YD2024070002"), shown(lv))
        // Picking the second row and submitting must copy its number into the order field and
        // close the sheet.
        tap(lv.getChildAt(1))
        tap(sheet.findViewById(R.id.submit_ll))
        assertEquals("YD2024070002", v.text(R.id.order_id_et))
        assertFalse(sheet.isShowing)

        scan(v, Intent().putExtra("result_type", 2))
        assertEquals("解析二维码失败", toast())
        scan(v, Intent().putExtra("result_type", 1).putExtra("result_data", "YD2024070001"))
        assertEquals("YD2024070001", v.text(R.id.order_id_et))

        pickTruck(v)
        v.set(R.id.weight_et, "12.5")
        tap(v.findViewById(R.id.submit_ll))
        idleUntil { toast() == "提交成功" }
        val bulk = (read("getWayBillDetail", "shipmentID" to 3001) as JSONObject).getJSONArray("bulkCargo")
        assertEquals(1, bulk.size)
        assertEquals("鲁B12345", bulk.getJSONObject(0)["truckName"])
        // getBigDecimal is compared with BigDecimal equals, so the stored quantity must keep the
        // scale of 12.5 exactly.
        assertEquals(BigDecimal("12.5"), bulk.getJSONObject(0).getBigDecimal("QTY"))
    }

    @Test
    fun bulkCargoRefusals() {
        val v = bigGods()
        fun refused(message: String) {
            tap(v.findViewById(R.id.submit_ll))
            idleUntil(message) { toast() == message }
        }
        // The status checks come before any field check: pending, empty and approved status each
        // give a different toast before the form is read.
        api.appStatus = "待审核"
        refused("待审核，无法操作")
        api.appStatus = ""
        refused("未认证，无法操作")
        api.appStatus = "认证通过"
        refused("信息不完整无法提交")
        v.set(R.id.order_id_et, "YD2099")
        pickTruck(v)
        v.set(R.id.weight_et, "0")
        refused("重量不能输入为零")
        v.set(R.id.weight_et, ".")
        refused("信息不完整无法提交")
        v.set(R.id.weight_et, "5")
        refused("无此订单号")

        v.set(R.id.order_id_et, "YD2024070001")
        // The toast count is taken before the unknown-token submit, and the closing assertion
        // requires that neither that submit nor the later search failure showed a toast.
        val toasts = ShadowToast.shownToastCount()
        api.token = "nobody"
        tap(v.findViewById(R.id.submit_ll))
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        tap(v.findViewById(R.id.search_order))
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.truck_no_et).setText("0700")
        waitFor("加载失败，点击重试") { sheet.window!!.decorView }
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun publishWithUnknownTokenLogsOut() {
        launch(2)
        api.token = "nobody"
        val p = Robolectric.buildActivity(JhPublishedSourcesActivity::class.java).setup().get()
        // All five fields get "8", so only the token can make the submit fail.
        for (id in listOf(R.id.from_et, R.id.to_et, R.id.cargo_et, R.id.weight_et, R.id.freight_et)) p.window.decorView.set(id, "8")
        tap(p.findViewById(R.id.submit_tv))
        idleUntil { p.isFinishing }
        assertEquals("登录已失效，请重新登录", toast())
        assertTrue(main.isFinishing)
    }

    @Test
    fun captureDecodesQrFrame() {
        val a = Robolectric.buildActivity(CustomCaptureActivity::class.java).setup().get()
        val camera = shadowOf(a.camera)
        // 640*720 bytes hold 480 luma rows of 640 plus 240 chroma rows. A frame of all -1 bytes is
        // uniformly bright, has nothing to decode, and must leave the activity open.
        camera.invokePreviewCallback(ByteArray(640 * 720) { -1 })
        assertFalse(a.isFinishing)
        val qr = QRCodeWriter().encode("YD2024070001", BarcodeFormat.QR_CODE, 400, 400)
        camera.invokePreviewCallback(ByteArray(640 * 720) { i ->
            val x = i % 640 - 120
            val y = i / 640 - 40
            // The 400x400 code sits at x 120 to 519 and y 40 to 439, which centres it in 640x480.
            // Dark modules are luma 0, all other luma bytes are -1, and every chroma byte is -128.
            if (i >= 640 * 480) -128 else if (x in 0..399 && y in 0..399 && qr[x, y]) 0 else -1
        })
        assertTrue(a.isFinishing)
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        assertEquals(1, shadowOf(a).resultIntent.getIntExtra("result_type", 0))
        assertEquals("YD2024070001", shadowOf(a).resultIntent.getStringExtra("result_data"))
    }

    @Test
    fun billTabsShowServerSums() {
        launch(3)
        waitFor("YD2024050003")
        // The first tab lists each waybill's number, truck and freight, newest first.
        assertEquals(listOf("YD2024060005", "鲁B12345", "运费：2500元", "YD2024060004", "鲁B12345", "运费：1800.5元",
            "YD2024050003", "鲁B12345", "运费：3200元"), shown(view<MultipleAccountFragment>().findViewById(R.id.frame_layout)))
        pick(view<MultipleAccountFragment>().findViewById(R.id.tl_6), 1)
        waitFor("2024-05")
        // The monthly tab sums the first tab's freights: 2500 + 1800.5 = 4300.5 in the first
        // month's two orders, and 3200 alone in the second.
        assertEquals(listOf("2024-06", "2单", "运费：4300.5元", "2024-05", "1单", "运费：3200元"),
            shown(view<MultipleAccountFragment>().findViewById(R.id.frame_layout)))
        val f = main.supportFragmentManager.fragments.filterIsInstance<MultipleAccountFragment>().single()
        // Detaching and re-attaching rebuilds the fragment's view; the tab count must stay at 2,
        // not grow.
        main.supportFragmentManager.beginTransaction().detach(f).commitNow()
        main.supportFragmentManager.beginTransaction().attach(f).commitNow()
        assertEquals(2, f.requireView().findViewById<CommonTabLayout>(R.id.tl_6).tabCount)
    }

    @Test
    fun supplyTabsAndPublish() {
        launch(2)
        waitFor("青岛市即墨区 → 烟台市芝罘区")
        // Rows of the second tab, and the route about to be published, must not show in the first
        // tab yet.
        assertFalse(shown().any { it.startsWith("临沂") || it.startsWith("青岛市城阳区") })
        val v = view<SupplyOfGoodsFragment>()
        api.appStatus = "待审核"
        tap(v.findViewById(R.id.publish_source_ll))
        assertEquals("待审核，无法操作", toast())
        api.appStatus = null
        tap(v.findViewById(R.id.publish_source_ll))
        assertEquals("未认证，无法操作", toast())
        // No screen was started while the status check refused.
        assertEquals(null, started())
        api.appStatus = "认证通过"
        tap(v.findViewById(R.id.publish_source_ll))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(1, intent.getIntExtra("type", 0))
        val p = Robolectric.buildActivity(JhPublishedSourcesActivity::class.java, intent).setup().get()
        val form = p.findViewById<View>(R.id.submit_tv).rootView
        form.set(R.id.from_et, "青岛市崂山区")
        form.set(R.id.to_et, "威海市环翠区")
        form.set(R.id.cargo_et, "海产品")
        form.set(R.id.weight_et, "6")
        tap(p.findViewById(R.id.submit_tv))
        assertEquals("信息不完整，无法提交", toast())
        form.set(R.id.freight_et, "2200")
        tap(p.findViewById(R.id.submit_tv))
        idleUntil { toast() == "发布成功" }
        assertTrue(p.isFinishing)
        // Pausing and resuming the main screen is what reloads the first tab, so the new route
        // shows there.
        control.pause().resume()
        waitFor("青岛市崂山区 → 威海市环翠区")
        pick(v.findViewById(R.id.tl_6), 1)
        waitFor("临沂市兰山区 → 南京市江宁区")
        assertFalse("青岛市崂山区 → 威海市环翠区" in shown())
    }
}
