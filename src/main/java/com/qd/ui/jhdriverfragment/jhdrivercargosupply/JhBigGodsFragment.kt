/*
 * Lets a driver submit a bulk-cargo entry made of an order number, a vehicle and a weight. The
 * order number can be typed, scanned from a QR code, or picked from a bottom-sheet search. At
 * creation, getTruckList loads the driver's trucks into mapVehicle and the vehicle spinner.
 * Submitting first looks the order up with getShipmentMap and accepts exactly one match, whose
 * shipmentID is stored. getMap then reads that field and mapVehicle to build the putBulkCargo
 * upload. The search sheet and the submit path share the same shipment lookup request, and the
 * sheet reuses the fragment's single selectTruckListViewAdapter.
 */
package com.qd.ui.jhdriverfragment.jhdrivercargosupply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.ConfigItem
import com.qd.api.json.TruckListItem
import com.qd.data.DiscountInfo
import com.qd.jhcustomer.R
import com.qd.qrcode.CustomCaptureActivity
import com.qd.ui.base.BaseFragment
import com.qd.ui.layout.RightDrawEditText
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.views.QdBetterSpinner
import com.qd.viewlibrary.SelectTruckListViewAdapter
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.xuexiang.xui.widget.statelayout.StatefulLayout
import com.youth.xframe.utils.XKeyboardUtils
import com.youth.xframe.widget.XToast

class JhBigGodsFragment : BaseFragment() {
    /**
     * Created once in onCreateView and reused by every search sheet; each sheet clears it on open,
     * so rows from an earlier search never carry over.
     */
    private var selectTruckListViewAdapter: SelectTruckListViewAdapter? = null
    /**
     * Stays 0 until a submit lookup returns exactly one order; it is written just before getMap
     * reads it for the upload.
     */
    var shipmentID = 0
    /**
     * Passed to the scanner on start and matched in onActivityResult, so only scan results fill
     * the order field.
     */
    val REQUEST_CODE = 111
    /**
     * Cleared on each successful truck fetch; the submit and search paths read local lists of the
     * same name instead.
     */
    var configItemList = ArrayList<ConfigItem>()
    /**
     * Keyed by truck name, so two trucks with the same name leave only the last one parsed in the
     * map.
     */
    var mapVehicle = mutableMapOf<String, TruckListItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_jh_big_gods, null)

        XUI.initTheme(activity)
        selectTruckListViewAdapter = SelectTruckListViewAdapter(activity)
        selectTruckListViewAdapter?.setShowType(1)

        view.findViewById<TextView>(R.id.scan_order).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // The scanned text comes back through onActivityResult and handleScanResult into
                // order_id_et.
                CustomCaptureActivity.start(this@JhBigGodsFragment, REQUEST_CODE, R.style.XQRCodeTheme_Custom)
            }
        })
        view.findViewById<TextView>(R.id.search_order).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                showBottomSheetListDialog()
            }
        })
        // Tapping the spinner fetches the trucks again with isShow true, so the dropdown opens
        // once the fresh list arrives, or opens with a blank entry if the fetch fails.
        view.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setOnClickListener(View.OnClickListener {
            getTruckList(true)
        })
        // The first fetch passes isShow false, so the loading state below ends in showContent on
        // success or in showError on failure; retry repeats the same fetch.
        getTruckList(false)
        view.findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
        view.findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(View.OnClickListener {
            getTruckList(false)
        })
        //车牌下拉框
        var list: MutableList<String> = ArrayList()
        // The blank entry gives the spinner an adapter before the fetch returns; getTruckList
        // replaces it.
        list.add("")
        var adapter: ArrayAdapter<String> = ArrayAdapter(activity!!, android.R.layout.simple_dropdown_item_1line, list)
        view.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setAdapter(adapter)
        view.findViewById<LinearLayout>(R.id.submit_ll).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // The checks run in order: account status, then field completeness, then nonzero
                // weight. Each one stops the submit with its own warning.
                if (restApi.appStatus != "认证通过") {
                    XToast.warning(if (restApi.appStatus.isNullOrEmpty()) "未认证，无法操作" else (restApi.appStatus + "，无法操作"))
                    return
                }
                if (!infoIsComplete()) {
                    XToast.warning("信息不完整无法提交")
                    return
                }
                if (view?.findViewById<EditText>(R.id.weight_et)?.text.toString().toDouble() == 0.0) {
                    XToast.warning("重量不能输入为零")
                    return
                }
                showMessage("提交中")
                var orderid = view?.findViewById<EditText>(R.id.order_id_et)!!.text.toString()
                var shipmentMap = getShipmentMap(orderid)
                // Two requests run in sequence: the order lookup resolves the number to a
                // shipmentID, and only then is the upload sent.
                async {
                    var orderResult = await { restApi.getSelectListWithMap(shipmentMap) }
                    if (orderResult.code == 1) {
                        @Suppress("UNCHECKED_CAST")
                        var configItemList = orderResult.data as ArrayList<ConfigItem>
                        // Only a single match is accepted. A number matching no shipment, or
                        // matching three shipments, both end in the "no such order" warning
                        // without uploading.
                        if (configItemList.size == 1) {
                            shipmentID = configItemList[0].shipmentID
                            val uploadMap = getMap()
                            var saveResult = await { restApi.putBulkCargo(uploadMap) }
                            hideLoadingView()
                            if (saveResult.code == 1) {
                                XToast.success("提交成功")
                            } else {
                                // A "logout" message returns without a toast; the loading view has
                                // already been hidden above, so it does not stay on screen.
                                if (saveResult.message != null) {
                                    if (saveResult.message == "logout") {
                                        return@async
                                    }
                                }
                                XToast.warning(if (saveResult.message.isNullOrEmpty()) "提交失败" else saveResult.message)
                            }
                        } else {
                            hideLoadingView()
                            XToast.warning("无此订单号")
                        }
                    } else {
                        hideLoadingView()
                        // The same "logout" rule applies to a failed lookup, after hideLoadingView
                        // has run.
                        if (orderResult.message != null) {
                            if (orderResult.message == "logout") {
                                return@async
                            }
                        }
                        XToast.warning(if (orderResult.message.isNullOrEmpty()) "提交失败" else orderResult.message)
                    }
                }
            }
        })

        return view
    }

    /**
     * Builds a new bottom sheet on every call but binds the shared adapter. Confirming copies the
     * chosen row's name into order_id_et and closes the sheet.
     */
    private fun showBottomSheetListDialog() {
        val mBottomSheetListDialog = BottomSheet(activity)

        val listContent = LayoutInflater.from(activity).inflate(R.layout.jh_report_transport_capacity, null)
        listContent.findViewById<LinearLayout>(R.id.submit_ll).setOnClickListener {
            var checkedPosition = selectTruckListViewAdapter?.checkedPosition
            // -1 means no row is chosen; the adapter is reset to -1 when the sheet opens and
            // before each result set is added.
            if (checkedPosition == -1) {
                XToast.warning("请选择一个订单")
                return@setOnClickListener
            } else {
                // The row name is the shipment_no set during the search, so the order field
                // receives the shipment number rather than the id.
                val item = selectTruckListViewAdapter?.getItem(checkedPosition!!)
                view?.findViewById<EditText>(R.id.order_id_et)?.setText(item?.name)
                try {
                    // Any exception from closing the keyboard is only logged, so dismiss below
                    // still runs.
                    XKeyboardUtils.closeKeyboard(activity)
                    XKeyboardUtils.closeKeyboard(mBottomSheetListDialog)
                } catch (e: Exception) {
                    Log.e("BaseActivity", e.localizedMessage)
                }
                mBottomSheetListDialog.dismiss()
            }
        }
        val et_truck_no = listContent.findViewById<RightDrawEditText>(R.id.truck_no_et)
        val id_lose_efficacy_time_ll = listContent.findViewById<LinearLayout>(R.id.id_lose_efficacy_time_ll)
        // Hides the validity-time row and the search-title row of the reused layout.
        id_lose_efficacy_time_ll.visibility = View.GONE
        val search_title_ll = listContent.findViewById<LinearLayout>(R.id.search_title_ll)
        search_title_ll.visibility = View.GONE
        val frame_root = listContent.findViewById<StatefulLayout>(R.id.frame_root)
        val lv = listContent.findViewById<ListView>(R.id.lv)
        selectTruckListViewAdapter?.setmCheckedPosition(-1)
        lv?.adapter = selectTruckListViewAdapter

        // Resets rows and selection after binding, so a reopened sheet starts empty with nothing
        // checked.
        selectTruckListViewAdapter?.clearAll()
        selectTruckListViewAdapter?.setmCheckedPosition(-1)
        selectTruckListViewAdapter?.notifyDataSetChanged()

        listContent.findViewById<TextView>(R.id.title_text).text = "订单搜索"
        listContent.findViewById<TextView>(R.id.search_title_tv).visibility = View.GONE
        et_truck_no.hint = "请输入订单号"
        et_truck_no.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                var shipmentNo = s.toString()
                // Emptying the text clears the results at once and sends no request.
                if (shipmentNo.isEmpty()) {
                    selectTruckListViewAdapter?.clearAll()
                    selectTruckListViewAdapter?.setmCheckedPosition(-1)
                    selectTruckListViewAdapter?.notifyDataSetChanged()
                    return
                }
                // search one second after the text changed
                view?.handler?.postDelayed({
                    var map: Map<String, Any> = getShipmentMap(shipmentNo)
                    frame_root.showLoading()
                    async {
                        var result = await { restApi.getSelectListWithMap(map) }
                        // Each success rebuilds the list from scratch, so only the latest
                        // response's rows remain.
                        if (result.code == 1) {
                            @Suppress("UNCHECKED_CAST")
                            var configItemList = result.data as ArrayList<ConfigItem>
                            selectTruckListViewAdapter?.clearAll()
                            selectTruckListViewAdapter?.setmCheckedPosition(-1)
                            for (item in configItemList) {
                                // DiscountInfo serves as the row model: name holds shipment_no
                                // (left unset when it is empty) and id holds shipmentID.
                                var discountInfo = DiscountInfo()
                                if (!item.shipment_no.isNullOrEmpty()) {
                                    discountInfo.name = item.shipment_no
                                }
                                discountInfo.id = item.shipmentID
                                selectTruckListViewAdapter?.add(discountInfo)
                            }
                            selectTruckListViewAdapter?.notifyDataSetChanged()
                            // An empty result shows the empty state instead of an empty list.
                            if (selectTruckListViewAdapter!!.count > 0) {
                                frame_root.showContent()
                            } else {
                                frame_root.showEmpty()
                            }
                        } else {
                            // The error state gets the no-op listener, so its retry does nothing;
                            // a "logout" message shows no toast, and any other failure shows its
                            // message or a default one.
                            frame_root.showError(EmptyClickListener)
                            if (result.message != null) {
                                if (result.message != "logout") {
                                    XToast.warning(if (result.message.isNullOrEmpty()) "搜索失败" else result.message)
                                }
                            } else {
                                XToast.warning("搜索失败")
                            }
                        }
                    }
                }, 1000)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }
        })
        listContent.findViewById<LinearLayout>(R.id.cancel_img_ll).setOnClickListener {
            try {
                XKeyboardUtils.closeKeyboard(activity)
                XKeyboardUtils.closeKeyboard(mBottomSheetListDialog)
            } catch (e: Exception) {
                Log.e("BaseActivity", e.localizedMessage)
            }
            mBottomSheetListDialog.dismiss()
        }
        // The sheet can be closed by the cancel row, the back key or an outside touch; only the
        // cancel row and confirm also close the keyboard.
        mBottomSheetListDialog.setContentView(listContent)
        mBottomSheetListDialog.setCancelable(true)
        mBottomSheetListDialog.setCanceledOnTouchOutside(true)
        mBottomSheetListDialog.show()

        // Runs after show(); setText fires afterTextChanged, so an order number already entered
        // starts a search one second after the sheet opens.
        if (!view?.findViewById<EditText>(R.id.order_id_et)?.text.isNullOrEmpty()) {
            et_truck_no.setText(view?.findViewById<EditText>(R.id.order_id_et)?.text)
        }
    }

    /**
     * A stateless no-op handler passed to showError in the search sheet.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    /**
     * The same request is used for the live search and for the submit lookup; the type is fixed to
     * "shipment", and the session fields come from restApi.
     */
    fun getShipmentMap(shipmentNo: String): Map<String, Any> {
        var map = mutableMapOf<String, Any>()
        map.put("shipmentNo", shipmentNo)
        map.put("type", "shipment")
        map.put("token", restApi.token)
        map.put("userID", restApi.userIdInJhServer)
        map.put("partyID", restApi.userIdServer)
        return map
    }

    /**
     * Every put runs inside the try, so an exception leaves a partial map that is still returned
     * and uploaded. QTY is sent as the raw weight text, not a number. userName and userTel fall
     * back to "" when the source is null or empty, and userTel takes restApi.userName.
     */
    fun getMap(): Map<String, Any> {
        var map = mutableMapOf<String, Any>()
        try {
            map.put("personType", restApi.userType)
            map.put("type", "bulkShipment")
            map.put("shipmentID", shipmentID)
            map.put("token", restApi.token)
            map.put("userID", restApi.userIdInJhServer)
            map.put("partyID", restApi.userIdServer)
            map.put("userName", if (!restApi.name.isNullOrEmpty()) restApi.name else "")
            map.put("userTel", if (!restApi.userName.isNullOrEmpty()) restApi.userName else "")
            map.put("QTY", view?.findViewById<EditText>(R.id.weight_et)?.text.toString())
            // The spinner text is the key into mapVehicle, filled by getTruckList() with only
            // status "30" trucks. If the text is the blank placeholder or not in the map, the !!
            // throws, the catch logs it, and the map is returned without truckID or truckName.
            map.put("truckID", mapVehicle.get(view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text.toString())!!.truck_id)
            map.put("truckName", view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text.toString())
        } catch (e: Exception) {
            Log.e("获取信息", e.toString())
        }
        return map
    }

    /**
     * Request for the truck list; it differs from getShipmentMap in type and personType and has no
     * shipment number.
     */
    private fun getTruckMap(): Map<String, Any> {
        var map = mutableMapOf<String, Any>()
        map.put("type", "vehicleList")
        map.put("personType", restApi.userType)
        map.put("token", restApi.token)
        map.put("userID", restApi.userIdInJhServer)
        map.put("partyID", restApi.userIdServer)
        return map
    }

    /**
     * A successful fetch rebuilds both mapVehicle and the spinner list. isShow decides whether the
     * dropdown opens, and whether a failure shows a toast or the page error state.
     */
    fun getTruckList(isShow: Boolean) {
        var map = getTruckMap()
        async {
            var truckResult = await { restApi.getTruckList(map) }
            if (truckResult.code == 1) {
                configItemList.clear()
                mapVehicle.clear()
                var list: MutableList<String> = ArrayList()
                if (truckResult.data != null) {
                    try {
                        // If data is not a JSONArray or an element is not a JSONObject, the catch
                        // shows a toast; trucks parsed before the failure stay in the list and the
                        // map.
                        val jsonArry = truckResult.data as JSONArray
                        for (any in jsonArry) {
                            val truck = JSON.toJavaObject(any as JSONObject, TruckListItem::class.java)
                            if (!truck.name.isNullOrEmpty()) {
                                // Only trucks whose status string equals "30" are offered and put
                                // in mapVehicle; trucks with other statuses or empty names are
                                // skipped.
                                if (truck.status.equals("30")) {
                                    mapVehicle.put(truck.name!!, truck)
                                    list.add(truck.name!!)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        XToast.warning(e.localizedMessage)
                    }
                }
                // The blank fallback keeps the adapter non-empty; picking it leaves empty spinner
                // text, which infoIsComplete rejects.
                if (list.isEmpty()) {
                    list.add("")
                }
                var adapter: ArrayAdapter<String> = ArrayAdapter(activity!!, android.R.layout.simple_dropdown_item_1line, list)
                view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setAdapter(adapter)
                adapter.notifyDataSetChanged()
                if (isShow) {
                    view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.showDropDown()
                }
                // Ends the loading state set in onCreateView.
                view?.findViewById<MultipleStatusView>(R.id.frame_root)?.showContent()
            } else {
                if (isShow) {
                    // The list is newly created here, so the dropdown gets only a single blank
                    // entry.
                    var list: MutableList<String> = ArrayList()
                    if (list.isEmpty()) {
                        list.add("")
                    }
                    var adapter: ArrayAdapter<String> = ArrayAdapter(activity!!, android.R.layout.simple_dropdown_item_1line, list)
                    view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.setAdapter(adapter)
                    adapter.notifyDataSetChanged()
                    view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.showDropDown()
                    XToast.warning("获取车辆出错")
                } else {
                    // With isShow false, the failure shows the page error, whose retry (set in
                    // onCreateView) fetches again.
                    view?.findViewById<MultipleStatusView>(R.id.frame_root)?.showError()
                }
            }
        }
    }

    /**
     * Checks only that the order and vehicle fields are non-empty and the weight is a number.
     */
    fun infoIsComplete(): Boolean {
        var orderNo = view?.findViewById<EditText>(R.id.order_id_et)?.text
        if (orderNo.toString().isEmpty()) {
            return false
        }
        var truckName = view?.findViewById<QdBetterSpinner>(R.id.vehicle_spinner)?.text
        if (truckName.toString().isEmpty()) {
            return false
        }
        var weight = view?.findViewById<EditText>(R.id.weight_et)?.text
        // For example, "12,5" gives null and fails, while "1e3" parses to 1000.0 and passes.
        if (weight.toString().toDoubleOrNull() == null) {
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or a result with another request code is ignored; data!! assumes the
        // scanner returns an intent with RESULT_OK.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            handleScanResult(data!!)
        }
    }

    private fun handleScanResult(data: Intent?) {
        if (data != null) {
            val bundle = data.extras
            if (bundle != null) {
                // Type 1 puts the scanned text into the order field as is; type 2 shows a decode
                // warning; any other type, or missing extras, changes nothing.
                if (bundle.getInt("result_type") == 1) {
                    val result = bundle.getString("result_data")
                    view?.findViewById<EditText>(R.id.order_id_et)?.setText(result)
                } else if (bundle.getInt("result_type") == 2) {
                    XToast.warning("解析二维码失败")
                }
            }
        }
    }
}
