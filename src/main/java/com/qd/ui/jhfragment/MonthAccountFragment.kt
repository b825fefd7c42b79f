/*
 * Monthly bill list under the title 月度账单. JhListFragment posts the "monthAccountList" request, and
 * each row shows the month, the waybill count with 单 and the freight in 元.
 */
package com.qd.ui.jhfragment

import com.alibaba.fastjson.JSONObject
import com.qd.ui.fragment.JhListFragment
import com.qd.ui.fragment.text

/** 月度账单: waybills and freight summed per month (BizOpt "monthAccountList"). */
class MonthAccountFragment : JhListFragment() {
    override val listTitle: String? = "月度账单"

    override fun getListMap(): MutableMap<String, Any> {
        return mutableMapOf("type" to "monthAccountList")
    }

    override fun rowTexts(row: JSONObject): List<String> {
        return listOf(row.text("month"), row.text("count") + "单", "运费：" + row.text("freight") + "元")
    }
}
