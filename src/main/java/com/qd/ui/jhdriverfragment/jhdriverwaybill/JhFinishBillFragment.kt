/*
 * Finished waybills with a rating button. The third text becomes "评价", the row action opens
 * JhCommentActivity, and any CommentEvent on the EventBus reloads the list.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

import android.content.Intent
import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.qd.ui.event.CommentEvent
import com.qd.ui.fragment.text
import com.qd.ui.jhconsignoractivity.JhCommentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 已完成: each row also offers the rating (its third text "评价"); a sent rating reloads the list. */
class JhFinishBillFragment : JhWaybillListFragment() {
    override val status = 2

    override fun rowTexts(row: JSONObject): List<String> {
        // Keeps the shipment number and route and swaps the status label for the button text, so
        // the adapter's action sits on it.
        return super.rowTexts(row).take(2) + "评价"
    }

    override val rowAction: ((JSONObject) -> Unit)? = { row ->
        val intent = Intent(activity, JhCommentActivity::class.java)
        intent.putExtra("shipmentID", row.getIntValue("shipmentID"))
        intent.putExtra("shipmentNo", row.text("shipment_no"))
        startActivity(intent)
    }

    /**
     * Registered from onCreate until onDestroy, so a rating sent from JhCommentActivity reaches
     * this fragment while it is not shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread because updateListView touches the status view; the event's
     * shipmentID is not checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: CommentEvent) {
        updateListView()
    }
}
