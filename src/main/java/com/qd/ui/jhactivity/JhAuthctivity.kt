/*
 * Authentication hub: two tappable texts open the personal info screen flagged for authentication
 * and the vehicle list for the user's type. The status text is reread from restApi on every
 * resume. Clicks go through OnMultiClickListener, whose onMultiClick starts the next screen.
 */
package com.qd.ui.jhactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.jhdriveractivity.JhDriverMyInfoActivity
import com.qd.ui.jhdriveractivity.JhLoadingVehicleActivity
import com.qd.ui.overwrite.OnMultiClickListener

/** Authentication: the user's status and the entries to the personal info and the vehicles. */
class JhAuthctivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jh_auth)

        findViewById<TextView>(R.id.my_info_tv).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent = Intent(this@JhAuthctivity, JhDriverMyInfoActivity::class.java)
                // Tells JhDriverMyInfoActivity it was opened from authentication.
                intent.putExtra("auth", true)
                startActivity(intent)
            }
        })
        findViewById<TextView>(R.id.vehicle_tv).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent = Intent(this@JhAuthctivity, JhLoadingVehicleActivity::class.java)
                // The vehicle list sends this type in its request; without the extra it would fall
                // back to restApi.userType itself.
                intent.putExtra("personType", restApi.userType)
                startActivity(intent)
            }
        })
    }

    /**
     * A null or empty status shows "未认证".
     */
    override fun onResume() {
        super.onResume()
        // Read on each return, so a status changed meanwhile shows.
        findViewById<TextView>(R.id.status_tv).text = if (restApi.appStatus.isNullOrEmpty()) "未认证" else restApi.appStatus
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("认证")
    }
}
