package com.qd.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.jhcustomer.R
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

/**
 * The one row adapter of the lists: each JSONObject row is shown as up to three texts (item_jh_list).
 * With an action, the third text is a button calling it for its row.
 */
class JhListAdapter(
    val rows: MutableList<JSONObject>,
    private val texts: (JSONObject) -> List<String>,
    private val action: ((JSONObject) -> Unit)? = null
) : BaseAdapter() {
    private val textIds = intArrayOf(R.id.text1_tv, R.id.text2_tv, R.id.text3_tv)

    override fun getCount(): Int = rows.size

    override fun getItem(position: Int): JSONObject = rows[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view keeps the texts of its last row, so every text and its visibility are
        // set again below.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_jh_list, parent, false)
        val row = rows[position]
        val rowTexts = texts(row)
        for (i in textIds.indices) {
            val tv = view.findViewById<TextView>(textIds[i])
            tv.text = rowTexts.getOrNull(i) ?: ""
            // A row with fewer than three texts hides the rest; for example, two texts hide
            // text3_tv.
            tv.visibility = if (i < rowTexts.size) View.VISIBLE else View.GONE
        }
        if (action != null) {
            // Set on each bind because the view may come from another row; the listener holds this
            // row. A tap on the now clickable text runs the action rather than the row click.
            view.findViewById<TextView>(R.id.text3_tv).setOnClickListener { action.invoke(row) }
        }
        return view
    }

    /** Shows a list reply: its rows and the content, or the error view and its message ("logout" shows none). */
    fun showResult(result: RestApi.Result, frameRoot: MultipleStatusView) {
        if (result.code == 1) {
            // This is the fragment's own list, so row clicks there see the new rows. The rows are
            // replaced, not appended.
            rows.clear()
            (result.data as? JSONArray)?.forEach { rows.add(it as JSONObject) }
            notifyDataSetChanged()
            frameRoot.showContent()
        } else {
            frameRoot.showError()
            if (!result.message.isNullOrEmpty() && result.message != "logout") {
                XToast.warning(result.message)
            }
        }
    }
}
