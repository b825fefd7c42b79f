package com.qd.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSONObject
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseFragment
import com.xuexiang.xui.widget.statelayout.MultipleStatusView

/**
 * A list loaded from BizOpt (fragment_jh_list): loading, then the rows, the empty text when there are
 * none, or an error that retries on a tap. Subclasses give the request, the texts of a row and what a
 * tap on a row does.
 */
abstract class JhListFragment : BaseFragment() {
    /**
     * Shared with the adapter, so a clicked position indexes the same row that is shown.
     */
    val rows = ArrayList<JSONObject>()
    private var adapter: JhListAdapter? = null
    private var statusView: MultipleStatusView? = null

    /** The BizOpt map of this list ("type" and its own keys); the session keys are added here. */
    abstract fun getListMap(): MutableMap<String, Any>

    abstract fun rowTexts(row: JSONObject): List<String>

    open fun onRowClick(row: JSONObject) {}

    /** When set, the third text of a row is a button calling it. */
    open val rowAction: ((JSONObject) -> Unit)? = null

    /** Title shown above the list, none when null. */
    open val listTitle: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_jh_list, container, false)
        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        titleTv.text = listTitle
        // Hidden when there is no title or when the arg "hideTitle" is true.
        titleTv.visibility = if (listTitle == null || arguments?.getBoolean("hideTitle") == true) View.GONE else View.VISIBLE

        val listView = view.findViewById<ListView>(R.id.list_view)
        // rowAction is read once here, so a subclass must supply it when constructed.
        adapter = JhListAdapter(rows, { rowTexts(it) }, rowAction)
        listView.adapter = adapter
        // The ListView shows empty_tv in place of the list while it has no rows.
        listView.emptyView = view.findViewById(R.id.empty_tv)
        listView.setOnItemClickListener { _, _, position, _ -> onRowClick(rows[position]) }

        statusView = view.findViewById(R.id.frame_root)
        statusView?.setOnRetryClickListener(View.OnClickListener {
            updateListView()
        })
        updateListView()
        return view
    }

    /** (Re)loads the list; does nothing before the view is made. */
    fun updateListView() {
        val frameRoot = statusView ?: return
        frameRoot.showLoading()
        // The session keys are read on each load, so a changed login shows in the next request.
        val map = getListMap()
        map["token"] = restApi.token
        map["userID"] = restApi.userIdInJhServer
        map["partyID"] = restApi.userIdServer
        async {
            // The post runs inside await, off the main thread, and showResult then runs back on
            // the main thread.
            adapter?.showResult(await { restApi.post("BizOpt", map) }, frameRoot)
        }
    }
}

/** A text of a row, "" when the key is missing. */
fun JSONObject.text(key: String): String = getString(key) ?: ""
