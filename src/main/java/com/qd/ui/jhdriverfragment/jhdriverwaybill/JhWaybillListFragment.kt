package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.qd.ui.fragment.JhListFragment
import com.qd.ui.fragment.text
import com.qd.ui.jhactivity.JhWaybillDetailActivity

/**
 * The driver's waybills in one state (BizOpt "waybillList", status 0 to perform, 1 in transport,
 * 2 finished, 3 cancelled); a row opens the waybill detail.
 */
abstract class JhWaybillListFragment : JhListFragment() {
    abstract val status: Int

    override fun getListMap(): MutableMap<String, Any> {
        return mutableMapOf("type" to "waybillList", "status" to status)
    }

    override fun rowTexts(row: JSONObject): List<String> {
        // The third text is the status label; JhFinishBillFragment puts its button text there
        // instead.
        return listOf(row.text("shipment_no"), row.text("from") + " → " + row.text("to"), row.text("shipmentStatusLabel"))
    }

    override fun onRowClick(row: JSONObject) {
        val intent = Intent(activity, JhWaybillDetailActivity::class.java)
        intent.putExtra("shipmentID", row.getIntValue("shipmentID"))
        // The track map is shown once the truck has set off.
        intent.putExtra("isShowTrackMap", status == 1 || status == 2)
        startActivity(intent)
    }
}
