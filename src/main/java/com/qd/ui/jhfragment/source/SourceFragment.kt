package com.qd.ui.jhfragment.source

import com.alibaba.fastjson.JSONObject
import com.qd.ui.fragment.JhListFragment
import com.qd.ui.fragment.text

/** The user's cargo sources: arg "type" 0 being published, 1 published (BizOpt "sourceList"). */
class SourceFragment : JhListFragment() {
    private var resumedOnce = false

    override fun getListMap(): MutableMap<String, Any> {
        // Without the arg, status 0 is asked for.
        return mutableMapOf("type" to "sourceList", "status" to (arguments?.getInt("type") ?: 0))
    }

    override fun rowTexts(row: JSONObject): List<String> {
        return listOf(row.text("from") + " → " + row.text("to"), row.text("cargo") + "  " + row.text("weight") + "吨", "运费：" + row.text("freight") + "元")
    }

    override fun onResume() {
        super.onResume()
        // Back from JhPublishedSourcesActivity: the source just sent shows in the list.
        if (resumedOnce) {
            updateListView()
        }
        // The first onResume follows onCreateView, which has already loaded, so only later returns
        // reload.
        resumedOnce = true
    }
}
