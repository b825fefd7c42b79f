/*
 * Checks the driver's personal-info screen in its two modes. With the auth flag, it loads the
 * signed-in driver from the server and keeps submit disabled. With a MyImageInfo, it shows that
 * info and reformats yyyyMMdd dates as yyyy/MM/dd. On submit it writes to the server and starts
 * the auth screen. The top-level helpers flatten a view tree, drive a date picker dialog and read
 * the next started activity, and VehicleTest uses them too.
 */
package com.qd.jhcustomer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import com.alibaba.fastjson.JSONObject
import com.qd.ui.data.MyImageInfo
import com.qd.ui.jhactivity.JhAuthctivity
import com.qd.ui.jhdriveractivity.JhDriverMyInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Lists the view and then every descendant in pre-order, so a dialog's whole window can be
 * searched by type.
 */
internal fun View.all(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

/** Opens the date field's picker, sets the day and confirms. */
internal fun pickDate(field: View, y: Int, m: Int, d: Int) {
    field.performClick()
    val views = ShadowDialog.getLatestDialog().window!!.decorView.all()
    // DatePicker months are zero-based, so m - 1 turns month 7 into 6. single fails if the dialog
    // holds no picker or more than one.
    views.filterIsInstance<DatePicker>().single().updateDate(y, m - 1, d)
    // single also fails unless exactly one button carries the confirm text.
    views.filterIsInstance<Button>().single { it.text == "确定" }.performClick()
}

/**
 * Consumes the recorded intent, so a later call sees the next started activity.
 */
internal fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

class PersonalInfoTest : ServerTest() {
    /**
     * The order matches how idcardExpDate, licenseDate and licenseExpDate fill them: 20350601,
     * 20120301 and 20320301 show as 2035/06/01, 2012/03/01 and 2032/03/01.
     */
    private val dates = listOf(R.id.id_lose_efficacy_time_et, R.id.id_driver_license_efficacy_time_et,
        R.id.id_driver_license_lose_efficacy_time_et)

    private fun open(info: MyImageInfo?): JhDriverMyInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), JhDriverMyInfoActivity::class.java)
        // Without info the screen runs in auth mode and loads from the server; with info it is
        // prefilled from the extra.
        if (info == null) intent.putExtra("auth", true) else intent.putExtra("MyInfo", info)
        val a = Robolectric.buildActivity(JhDriverMyInfoActivity::class.java, intent).setup().get()
        // Both modes fill the ID number field, so its text marks the end of loading.
        idleUntil("person info") { a.text(R.id.id_number_et).isNotEmpty() }
        return a
    }

    private fun image(licenseDate: String) = MyImageInfo().apply {
        name = "李四"; idcard = "370202199001011234"; idcardExpDate = "20350601"; this.licenseDate = licenseDate
        licenseExpDate = "20320301"; vehicleClass = "B1"
        idcardPic1 = "id1.jpg"; idcardPic2 = "id2.jpg"; licensePic1 = "l1.jpg"; licensePic2 = "l2.jpg"
    }

    @Test
    fun personalInfo() {
        val auth = open(null)
        assertEquals(listOf("张建国", "370202198503151234", "2030/05/01", "A2"),
            listOf(R.id.name_et, R.id.id_number_et, R.id.id_lose_efficacy_time_et, R.id.quasi_driving_type_et).map { auth.text(it) })
        // In auth mode the data comes from the server and submit stays disabled.
        assertFalse(auth.findViewById<View>(R.id.submit_tv).isEnabled)

        val a = open(image("20120301"))
        assertEquals(listOf("李四", "B1", "2035/06/01", "2012/03/01", "2032/03/01"),
            (listOf(R.id.name_et, R.id.quasi_driving_type_spinner) + dates).map { a.text(it) })
        pickDate(a.findViewById(R.id.id_driver_license_lose_efficacy_time_et), 2033, 7, 9)
        assertEquals("2033/07/09", a.text(R.id.id_driver_license_lose_efficacy_time_et))
        a.findViewById<View>(R.id.submit_tv).performClick()
        // The save runs in the background, so wait until an activity start is recorded.
        idleUntil("auth screen") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(JhAuthctivity::class.java.name, a.started().component!!.className)
        // The server stores dashed dates: image 20350601 becomes 2035-06-01, and the picked
        // 2033/07/09 becomes 2033-07-09.
        val p = read("myInfo") as JSONObject
        assertEquals(listOf("李四", "370202199001011234", "2035-06-01", "2012-03-01", "2033-07-09", "B1"),
            listOf("name", "person__idcard", "person__idcard_expiry", "ext__license_date", "ext__license_exp_date",
                "ext__license_type").map { p.getString(it) })

        // A missing first ID photo stops the submit with a toast and starts nothing.
        val b = open(image("20120301").apply { idcardPic1 = null })
        b.findViewById<View>(R.id.submit_tv).performClick()
        assertEquals("证件照片为空，请重新上传", toast())
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun unparsableImageDateClearsOnlyItsField() {
        // 20121340 has month 13 and day 40, so only the driver licence date is cleared, while the
        // other dates and the name keep their values.
        val a = open(image("20121340"))
        assertEquals(listOf("李四", "2035/06/01", "", "2032/03/01"), (listOf(R.id.name_et) + dates).map { a.text(it) })
        a.findViewById<View>(R.id.submit_tv).performClick()
        // Submitting with that field cleared opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
