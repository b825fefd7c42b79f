/*
 * Lists bidding orders through JhListFragment, which adds the session keys to the getListMap
 * result and posts it. The "type" argument picks which list is fetched. A tapped row's fields are
 * copied into extras for JhReportPriceActivity.
 */
package com.qd.ui.fragment

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.ui.data.JhOrderInfo
import com.qd.ui.jhdriveractivity.JhReportPriceActivity

/**
 * Bidding orders: arg "type" is the BizOpt type, "waitBiddingList" (open) or "endBiddingList"
 * (ended); a row opens the report-price screen, view only on the ended tab.
 */
class BidingDocumentFragment : JhListFragment() {
    /**
     * Read on each access, so a missing bundle or key falls back to the open list.
     */
    private val type: String
        get() = arguments?.getString("type") ?: "waitBiddingList"

    override fun getListMap(): MutableMap<String, Any> {
        return mutableMapOf("type" to type)
    }

    override fun rowTexts(row: JSONObject): List<String> {
        return listOf(row.text("orderNo"), row.text("from") + " → " + row.text("to"), "截止时间：" + row.text("stopBiddingTime"))
    }

    override fun onRowClick(row: JSONObject) {
        val intent = Intent(activity, JhReportPriceActivity::class.java)
        intent.putExtra("orderNo", row.text("orderNo"))
        intent.putExtra("orderID", row.getIntValue("orderID"))
        intent.putExtra("id", row.getIntValue("id"))
        intent.putExtra("volume", row.getDoubleValue("volume"))
        intent.putExtra("qty", row.getIntValue("qty"))
        // The whole row is also mapped onto JhOrderInfo by fastjson, matching its public fields by
        // key.
        intent.putExtra("orderInfo", JSON.toJavaObject(row, JhOrderInfo::class.java))
        // Only the ended list opens the screen to view; any other type, including the default,
        // allows reporting a price.
        intent.putExtra("viewReport", type == "endBiddingList")
        startActivity(intent)
    }
}
