package com.qd.ui.jhfragment

import com.alibaba.fastjson.JSONObject
import com.qd.ui.fragment.JhListFragment
import com.qd.ui.fragment.text

/** 单车账单: the freight of each finished waybill with its truck (BizOpt "accountList"). */
class JhAccountFragment : JhListFragment() {
    override val listTitle: String? = "单车账单"

    override fun getListMap(): MutableMap<String, Any> {
        return mutableMapOf("type" to "accountList")
    }

    override fun rowTexts(row: JSONObject): List<String> {
        // The freight is shown as sent; a missing one reads "运费：元".
        return listOf(row.text("shipment_no"), row.text("vehicleNo"), "运费：" + row.text("freight") + "元")
    }
}
