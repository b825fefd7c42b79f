package com.qd.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.qd.jhcustomer.R

/**
 * The one row adapter of the lists: each JSONObject row is shown as up to three texts (item_jh_list).
 * With an action, the third text is a button calling it for its row.
 */
class JhListAdapter(
    private val rows: List<JSONObject>,
    private val texts: (JSONObject) -> List<String>,
    private val action: ((JSONObject) -> Unit)? = null
) : BaseAdapter() {
    private val textIds = intArrayOf(R.id.text1_tv, R.id.text2_tv, R.id.text3_tv)

    override fun getCount(): Int = rows.size

    override fun getItem(position: Int): JSONObject = rows[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_jh_list, parent, false)
        val row = rows[position]
        val rowTexts = texts(row)
        for (i in textIds.indices) {
            val tv = view.findViewById<TextView>(textIds[i])
            tv.text = rowTexts.getOrNull(i) ?: ""
            tv.visibility = if (i < rowTexts.size) View.VISIBLE else View.GONE
        }
        if (action != null) {
            view.findViewById<TextView>(R.id.text3_tv).setOnClickListener { action.invoke(row) }
        }
        return view
    }
}
