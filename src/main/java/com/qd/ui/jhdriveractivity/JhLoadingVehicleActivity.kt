/*
 * Lists the user's trucks. loadData builds a "vehicleList" map with the person type and session
 * keys and fetches it through restApi.getTruckList off the main thread. JhListAdapter.showResult
 * then fills the shared rows and switches the status view. A tap opens
 * JhRegisterVehicleInfoActivity in preview for that truck.
 */
package com.qd.ui.jhdriveractivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSONObject
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.data.MyTruckImageInfo
import com.qd.ui.fragment.JhListAdapter
import com.qd.ui.fragment.text
import com.xuexiang.xui.widget.statelayout.MultipleStatusView

/** The user's trucks (extra "personType"); a row opens the truck in preview. */
class JhLoadingVehicleActivity : BaseActivity() {
    var personType = 0
    private val rows = ArrayList<JSONObject>()
    private var adapter: JhListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jh_loading_vehicle)
        // Without the extra, the user's own type from restApi is used.
        personType = intent.getIntExtra("personType", restApi.userType)

        val listView = findViewById<ListView>(R.id.list_view)
        // Two texts per row: the truck name and its review state. Status "30" reads as approved,
        // and any other value, including a missing one, as under review.
        adapter = JhListAdapter(rows, { listOf(it.text("name"), if (it.text("status") == "30") "审核通过" else "审核中") })
        listView.adapter = adapter
        listView.emptyView = findViewById(R.id.empty_tv)
        listView.setOnItemClickListener { _, _, position, _ ->
            val row = rows[position]
            val intent = Intent(this, JhRegisterVehicleInfoActivity::class.java)
            intent.putExtra("isPreview", true)
            // The same "30" check tells the preview whether the truck is approved.
            intent.putExtra("isAuth", row.text("status") == "30")
            // truck_id of the row, 0 when the key is missing, since fastjson getIntValue gives 0
            // for null.
            intent.putExtra("tuckId", row.getIntValue("truck_id"))
            // An empty MyTruckImageInfo is sent under "MyTruckInfo"; the row itself travels only
            // as the id and the two flags.
            intent.putExtra("MyTruckInfo", MyTruckImageInfo())
            startActivity(intent)
        }
        // Retry from the error view runs the same request again.
        findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(View.OnClickListener {
            loadData()
        })
        loadData()
    }

    private fun loadData() {
        // Looks the status view up on each call and shows loading before the request, so a retry
        // shows the loading view again.
        val frameRoot = findViewById<MultipleStatusView>(R.id.frame_root)
        frameRoot.showLoading()
        val map = mutableMapOf<String, Any>()
        map["type"] = "vehicleList"
        map["personType"] = personType
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer
        map["partyID"] = restApi.userIdServer
        async {
            adapter?.showResult(await { restApi.getTruckList(map) }, frameRoot)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("我的车辆")
    }
}
