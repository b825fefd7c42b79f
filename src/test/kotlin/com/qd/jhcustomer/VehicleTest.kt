/*
 * Exercises the vehicle registration form in three modes. The first is a new form filled from a
 * MyTruckImageInfo. The second is a read-only preview of a server truck, and the third edits an
 * existing truck id. The helpers pick spinner values by text, set the expiry date, confirm the
 * dialog that submit raises and wait for the vehicle list screen. The stored truck fields are then
 * compared with the server, showing how image strings such as 4200x1800x2000mm or 20190305 are
 * split and reformatted. vehicleMapChecks covers the checks that stop a submit and the fields left
 * empty when a value will not parse.
 */
package com.qd.jhcustomer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import cn.pedant.SweetAlert.SweetAlertDialog
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.ui.data.MyTruckImageInfo
import com.qd.ui.jhdriveractivity.JhLoadingVehicleActivity
import com.qd.ui.jhdriveractivity.JhRegisterVehicleInfoActivity
import com.qd.ui.views.QdBetterSpinner
import com.youth.xframe.widget.XLoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class VehicleTest : ServerTest() {
    /**
     * Colour, length and type, in the order fill sets them.
     */
    private val spinners = listOf(R.id.quasi_driving_type_spinner, R.id.truck_length_spinner, R.id.truck_type_spinner)

    /**
     * A tuckId of 0 registers a new truck; any positive id adds the preview extras and names the
     * truck.
     */
    private fun open(info: MyTruckImageInfo, tuckId: Int = 0, isAuth: Boolean = false): JhRegisterVehicleInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), JhRegisterVehicleInfoActivity::class.java)
            .putExtra("MyTruckInfo", info)
        if (tuckId > 0) intent.putExtra("isPreview", true).putExtra("isAuth", isAuth).putExtra("tuckId", tuckId)
        val a = Robolectric.buildActivity(JhRegisterVehicleInfoActivity::class.java, intent).setup().get()
        val colour = a.findViewById<QdBetterSpinner>(spinners[0])
        // A preview loads the truck from the server and fills the name field; the other modes are
        // ready once the colour spinner has an adapter.
        idleUntil("vehicle form") { if (isAuth) a.text(R.id.name_et).isNotEmpty() else colour.adapter != null }
        // The content child of frame_root must be the one showing once loading ends.
        assertEquals(View.VISIBLE, a.findViewById<ViewGroup>(R.id.frame_root).getChildAt(0).visibility)
        return a
    }

    /**
     * The nullable defaults let a test drop one image field to trigger the check that guards it.
     */
    private fun image(quality5: String? = "10", validity: String? = "v.jpg", op: String? = "op.jpg",
                      len: String = "4200x1800x2000mm", mass: String = "1500kg", issue: String = "20190305") =
        MyTruckImageInfo().apply {
            vehicleNo = "鲁B11111"; ownerName = "王五"; this.quality5 = quality5; idBack2PathInServer = validity
            operationCertificatePic = op; reg_length = len; traction_mass = mass; gross_mass = "4500KG"
            unladen_mass = "2000kg"; issue_date = issue; register_date = "2019/3/1"
        }

    private fun fill(a: Activity) {
        // The texts must match items in the spinners' lists.
        listOf("黄色", "4.2米", "平板货车").forEachIndexed { i, s -> a.findViewById<QdBetterSpinner>(spinners[i]).setText(s) }
        // Month 9 is passed as written; pickDate makes it zero-based, and the field shows
        // 2029/09/30.
        pickDate(a.findViewById(R.id.id_lose_efficacy_time_et), 2029, 9, 30)
    }

    /**
     * Submit first raises a SweetAlertDialog, and only its confirm button sends the save. The cast
     * fails if the latest dialog is of another type.
     */
    private fun submit(a: Activity) {
        a.findViewById<View>(R.id.submit_tv).performClick()
        (ShadowDialog.getLatestDialog() as SweetAlertDialog)
            .findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
    }

    private fun loadingScreen(a: Activity): Intent {
        // The save finishes in the background, so poll until a start is recorded.
        idleUntil("vehicle list screen") { shadowOf(a).peekNextStartedActivity() != null }
        return a.started().also { assertEquals(JhLoadingVehicleActivity::class.java.name, it.component!!.className) }
    }

    private fun trucks() = (read("getTruckList") as JSONArray).map { it as JSONObject }

    private fun assertHolds(no: String, vararg kv: Pair<String, String>) {
        val t = trucks().single { it["vehicleNo"] == no }
        // Comparing whole maps lets a mismatch report every wanted field at once.
        assertEquals(kv.toMap(), kv.associate { it.first to t.getString(it.first) })
    }

    @Test
    fun vehicleRegistration() {
        val a = open(image())
        val colours = a.findViewById<QdBetterSpinner>(spinners[0]).adapter
        assertEquals(listOf("蓝色", "黄色", "黄绿色"), (0 until colours.count).map { colours.getItem(it) })
        assertEquals(listOf("鲁B11111", "王五"), listOf(R.id.name_et, R.id.id_number_et).map { a.text(it) })
        fill(a)
        assertEquals("2029/09/30", a.text(R.id.id_lose_efficacy_time_et))
        submit(a)
        assertEquals(3, loadingScreen(a).getIntExtra("personType", 0))
        // 黄色 is stored as truckNoColor 2 and 4.2米 as reg_length 4.2. 4200x1800x2000mm splits into
        // length, width and height. 1500kg, 4500KG and 2000kg lose their units, and 20190305 and
        // 2019/3/1 become 2019-03-05 and 2019-03-01.
        assertHolds("鲁B11111", "status" to "10", "truckNoColor" to "2", "reg_length" to "4.2", "truckTypeName" to "2",
            "truckTypeName_name" to "平板货车", "ownerName" to "王五", "driveCertificateEnd" to "2029-09-30",
            "quality5" to "10", "validity_pic" to "v.jpg", "operationCertificatePic" to "op.jpg",
            "length" to "4200", "width" to "1800", "height" to "2000", "quality4" to "1500", "quality3" to "4500",
            "quality1" to "2000", "issue_date" to "2019-03-05", "register_date" to "2019-03-01")

        // Preview of truck 1: the values come from the server, and every field and submit are
        // disabled.
        val b = open(MyTruckImageInfo(), 1, true)
        val shown = listOf(R.id.name_et, R.id.id_number_et, R.id.quasi_driving_color_et, R.id.truck_length_et,
            R.id.truck_type_et, R.id.id_lose_efficacy_time_et)
        assertEquals(listOf("鲁B12345", "张建国", "黄色", "9.6米", "厢式货车", "2027/08/31"), shown.map { b.text(it) })
        assertTrue((shown + R.id.submit_tv).none { b.findViewById<View>(it).isEnabled })

        // Editing truck 2 with a sparse image, the spinners and date show the server's stored
        // values.
        val c = open(MyTruckImageInfo().apply {
            vehicleNo = "鲁B67890"; ownerName = "张建国"; quality5 = "5"; idBack2PathInServer = "v2.jpg"
        }, 2)
        assertEquals(listOf("蓝色", "6.8米", "平板货车", "2026/03/15"),
            (spinners + R.id.id_lose_efficacy_time_et).map { c.text(it) })
        // 黄绿色 is stored as truckNoColor 93.
        c.findViewById<QdBetterSpinner>(spinners[0]).setText("黄绿色")
        submit(c)
        loadingScreen(c)
        // The edit updates truck 2 in place, so the count stays at the 3 left after the first
        // registration.
        assertEquals(3, trucks().size)
        assertHolds("鲁B67890", "truck_id" to "2", "truckNoColor" to "93", "truckNoColorName" to "黄绿色",
            "reg_length" to "6.8", "validity_pic" to "v2.jpg", "status" to "10")
    }

    @Test
    fun vehicleMapChecks() {
        // Without fill, submit is refused before any dialog opens.
        open(image()).findViewById<View>(R.id.submit_tv).performClick()
        assertEquals("信息不完整，无法提交", toast())
        assertNull(ShadowDialog.getLatestDialog())

        // Each missing field is caught after the confirm. It gives its own toast, and no loading
        // dialog is left showing.
        for ((info, message) in listOf(image(quality5 = null) to "选择车辆总质量出错，请重新选择",
                image(validity = null) to "检验有效期页为空，请重新上传", image(op = null) to "道路运输证照片为空，请重新上传")) {
            val a = open(info)
            fill(a)
            submit(a)
            assertEquals(message, toast())
            assertTrue(ShadowDialog.getShownDialogs().none { it is XLoadingDialog && it.isShowing })
        }
        // None of the refused submits reached the server, so the truck count stays at 2.
        assertEquals(2, trucks().size)

        // The height abc, the mass 1.5吨 and the month-13 date 20191340 do not parse. They are
        // stored empty, while the parts that parse are kept.
        val a = open(image(len = "4200X1800Xabc", mass = "1.5吨", issue = "20191340"))
        fill(a)
        submit(a)
        loadingScreen(a)
        assertHolds("鲁B11111", "length" to "4200", "width" to "1800", "height" to "", "quality4" to "",
            "quality3" to "4500", "issue_date" to "")
    }
}
