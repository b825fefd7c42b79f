/*
 * Shows one shipment's bidding screen, loads its detail and the user's trucks, and lets the user
 * submit a bid of weight, unit price and truck. onCreate reads the intent extras and calls
 * loadData, which awaits both requests in turn and then fills the views through setData and
 * resetUIData. setData works out the time left until stopBiddingTime and starts a Handler loop
 * that runs countDown once a second. The loop and submitData share the submitPriceIsOutTime flag:
 * once it is set, the countdown stops and no bid can be sent. A bid that goes through triggers
 * reloadData, which redraws only the bid rows.
 */
package com.qd.ui.jhdriveractivity

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import co.metalab.asyncawait.async

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.qd.api.RestApi
import com.qd.api.json.JhOrderDetailInfo
import com.qd.api.json.TruckListItem
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.Utils
import com.qd.ui.data.JhOrderInfo
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.youth.xframe.widget.XToast

import kotlinx.android.synthetic.main.activity_jh_report_price.*

import java.math.BigDecimal
import java.util.Date

class JhReportPriceActivity : BaseActivity() {
    /**
     * Read from the intent but not used by the code shown here.
     */
    var orderNo: String = ""
    /**
     * Sent as "id" in the submit request, while orderID goes out as "shipmentID" in both the load
     * and the submit requests.
     */
    var id: Int = 0
    var orderID: Int = 0

    var orderInfo: JhOrderInfo = JhOrderInfo()

    private var detail = JhOrderDetailInfo()

    /**
     * Maps each truck name shown in vehicle_spinner to its full item, so getSubmitMap can turn the
     * typed or picked name back into truck_id. It is cleared and refilled on every loadData.
     */
    var mapVehicle : MutableMap<String, TruckListItem> = mutableMapOf<String, TruckListItem>()

    var volume : Double = 0.0
    var qty : Int = 0

    // 剩余出价时间
    private var mDay = 0
    private var mHour = 0
    private var mMin = 0
    private var mSecond = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this ,resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(this)
        setContentView(R.layout.activity_jh_report_price)

        SlideBack.with(this)
                .haveScroll(true)
                .callBack(object : SlideBackCallBack{
                    override fun onSlideBack() {
                        finish()
                    }
                })
                .register()

        // getStringExtra returns a platform type; if the extra is missing, assigning it to this
        // non-null String throws.
        orderNo = intent.getStringExtra("orderNo")
        orderID = intent.getIntExtra("orderID",0)
        id = intent.getIntExtra("id",0)

        volume = intent.getDoubleExtra("volume",0.0)
        qty = intent.getIntExtra("qty",0)

        // When this extra is set, the input block is hidden, so the screen only shows the order
        // and its bids.
        val viewReport = intent.getBooleanExtra("viewReport",false)
        if(viewReport){
            val ll = findViewById<LinearLayout>(R.id.report_price_ll)
            ll.visibility = View.GONE
        }

        // The cast throws if the caller did not put a JhOrderInfo under "orderInfo". setData
        // relies on this object for distance, vehicle and freight fields.
        orderInfo = intent.getSerializableExtra("orderInfo") as JhOrderInfo

        // The retry button reruns the full load, which fetches both the truck list and the order
        // detail again.
        frame_root.setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadData()
            }
        })
        frame_root.showLoading()

        loadData()
        submit_ll.setOnClickListener (object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                submitData()
            }
        })



    }
    private fun startCountDown() {

        /**
         * 启动定时操作
         */
        mHandler.postDelayed(countDown, 0)
    }

    private fun setDate() {
        // Fields are not zero-padded. For example, 1 day, 5 hours, 3 minutes and 9 seconds shows
        // as "1天 5:3:9".
        val remaining = mDay.toString() + "天 " + mHour + ":" + mMin + ":" + mSecond
        stop_timer.text = remaining
    }

    private fun removeRunable() {
        mHandler.removeCallbacks(countDown)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("报价")
    }

    /**
     * Builds the request body for the order detail. reloadData and loadData both use it, and it
     * carries the same user and token keys as the submit request.
     */
    private fun getMap () :Map<String,Any>{
        val map = mutableMapOf<String,Any>()
        map["personType"] = restApi.userType
        map["type"] = "bidding"
        map["shipmentID"] = orderID
        map["token"] = restApi.token
        map["userName"] = restApi.getUserName()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    /**
     * Set when the deadline is missing, already past, or reached by the countdown. countDown stops
     * posting itself once it is true, and submitData refuses to submit.
     */
    var submitPriceIsOutTime = false

    /**
     * Reads the current input fields at call time, so submitData must finish validating them
     * before calling this. The truck keys are added only when the spinner text exactly matches a
     * name in mapVehicle.
     */
    private fun getSubmitMap () :Map<String,Any>{
        val map = mutableMapOf<String,Any>()

        map["personType"] = restApi.userType
        map["type"] = "bidding"
        map["id"] = id
        map["bid_weight"] = transport_weight_et.text.toString()

        //车牌
        if(mapVehicle[vehicle_spinner.text.toString()] != null){
            map["truck"] = mapVehicle[vehicle_spinner.text.toString()]!!.truck_id
            map["truck_name"] = mapVehicle[vehicle_spinner.text.toString()]!!.name
        }

        map["act_unit_price"] = freight_et.text.toString()
        map["shipmentID"] = orderID
        map["token"] = restApi.token
        map["userID"] = restApi.getUserIdInJhServer()
        map["userName"] = restApi.getUserName()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    /**
     * Refreshes only the bid-record rows after a submit. Failures are ignored, and the address,
     * freight and countdown views are left as they are.
     */
    fun reloadData(){
        val map = getMap()
        async{
            val detailR : RestApi.Result = await {restApi.getRushData(map)}
            if(detailR.code == 1){
                if(detailR.data != null && (detailR.data as JSONArray).isNotEmpty()){
                    detail = JSON.toJavaObject((detailR.data as JSONArray)[0] as JSONObject, JhOrderDetailInfo::class.java)
                    resetUIData()
                }
            }
        }
    }

    /**
     * Only type, personType, token and the two user ids are sent; no shipment id is needed for the
     * truck list.
     */
    private fun getVehicleListMap (): Map<String,Any>{
        val map = mutableMapOf<String,Any>()

        //车牌
        map["type"] = "vehicleList"

        map["personType"] = restApi.userType
        map["token"] = restApi.token
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }


    private fun loadData(){
        val map = getMap()

        val vehicleMap = getVehicleListMap()

        async {
            // The two awaits run one after the other, so the truck list is requested only after
            // the detail reply arrives.
            val detailR : RestApi.Result = await {restApi.getRushData(map)}

            val vehicleR : RestApi.Result = await {restApi.getTruckList(vehicleMap)}

            // Cleared before refilling so that a retry does not keep names from an earlier reply.
            mapVehicle.clear()
            if(vehicleR.code == 1){
                val data = mutableListOf<String>()
                try {
                    (vehicleR.data as JSONArray).forEach {
                        val truck = JSON.toJavaObject(it as JSONObject, TruckListItem::class.java)
                        // Only trucks with a non-empty name and status "30" are offered. A
                        // repeated name replaces the earlier map entry but appears twice in the
                        // list.
                        if(!truck.name.isNullOrEmpty() && truck.status.equals("30")){
                            data.add(truck.name)
                            mapVehicle[truck.name] = truck
                        }
                    }
                }catch (e : Exception){
                    Log.e("获取车辆列表", e.localizedMessage)
                }

                // A single blank entry keeps the dropdown from being empty. infoIsComplete still
                // rejects an empty selection.
                if(data.size == 0){
                    data.add("")
                }

                val adapter = ArrayAdapter(getContentActivity(), android.R.layout.simple_dropdown_item_1line, data)
                vehicle_spinner?.setAdapter(adapter)
            }else{
                XToast.warning("获取订单详情出错")
                frame_root.showError()
                return@async
            }


            if(detailR.code == 1) {
                // Only the first element of the returned array is used as the order detail.
                if(detailR.data != null && (detailR.data as JSONArray).isNotEmpty()){
                    detail = JSON.toJavaObject((detailR.data as JSONArray)[0] as JSONObject, JhOrderDetailInfo::class.java)
                    setData()
                    frame_root.showContent()
                }else{
                    frame_root.showError()
                }
            }else{
                frame_root.showError()
                // "logout" produces no toast, an empty message gets the generic text, and a null
                // message is logged and shown as an error.
                if(detailR.message != null){
                    if(detailR.message != "logout")
                        if(detailR.message.isNullOrEmpty())
                            XToast.warning( "获取订单详情出错")
                        else
                            XToast.warning(detailR.message )
                }else{
                    Log.e("BaseActivity","获取订单详情出错")
                    XToast.error("获取订单详情出错")
                }
            }
        }
    }



    fun resetUIData(){
        // A value of 0 is shown as the placeholder text instead of the number.
        if(detail.jh_rn == 0)
            jh_rn.text = "无"
        else
            jh_rn.text = detail.jh_rn.toString()

        if (detail.jh_bid_record.isNullOrEmpty()) {
            price1_rl.visibility = View.GONE
            price2_rl.visibility = View.GONE
            price3_rl.visibility = View.GONE
        } else {
            // At most the first three records are shown, one per row. For example, with two
            // records, rows 1 and 2 are filled and made visible, and row 3 is left untouched.
            val size = detail.jh_bid_record.size
            if (size >= 1) {
                val bean = detail.jh_bid_record[0]
                price1.text =  "￥ " +bean.act_unit_price.toString()
                price1_time.text = Utils.getJhYMDHMDate(bean.bid_time)
                price1_rl.visibility = View.VISIBLE
            }

            if (size >= 2) {
                val bean = detail.jh_bid_record[1]
                price2.text =  "￥ " +bean.act_unit_price.toString()
                price2_time.text = Utils.getJhYMDHMDate(bean.bid_time)
                price2_rl.visibility = View.VISIBLE
            }

            if (size >= 3) {
                val bean = detail.jh_bid_record[2]
                price3.text =  "￥ " +bean.act_unit_price.toString()
                price3_time.text = Utils.getJhYMDHMDate(bean.bid_time)
                price3_rl.visibility = View.VISIBLE
            }
        }
    }

    fun setData(){
        tv_del_address.text = detail.s_loc__province
        // City and district are joined with no separator.
        tv_del_com_address.setText(detail.s_loc__city + detail.s_loc__district)
        tv_address.setText( detail.d_loc__province )
        tv_re_address.setText(detail.d_loc__city + detail.d_loc__district)

        resetUIData()

        var type = ""
        if(!orderInfo.buyPriceMethod.isNullOrEmpty()){
            price_type.setText(orderInfo.buyPriceMethod)
            price_type.visibility = View.VISIBLE
        }else{
            price_type.visibility = View.GONE
        }
        if(!orderInfo.buyPriceMethod.isNullOrEmpty()){
            price_type.setText(orderInfo.buyPriceMethod)
            price_type.visibility = View.VISIBLE
        }else{
            price_type.visibility = View.GONE
        }

        if(orderInfo.distance == 0.0) {
            tv_distance.visibility = View.GONE

            tv_trs_info.visibility = View.GONE

        }else{
            tv_distance.setText( "${orderInfo.distance.toInt()}" )

            tv_distance.visibility = View.VISIBLE

            tv_trs_info.visibility = View.VISIBLE
        }


        // Builds a summary joined by " | " from whichever parts are present. For example,
        // vehicleType "A", vehicleLoad 10.0 and bsShipVolume "20" give "A | 10.0吨 | 20方".
        if(!orderInfo.vehicleType.isNullOrEmpty()){
            type += orderInfo.vehicleType.toString()
        }

        if(orderInfo.vehicleLoad != 0.0){
            if(type.isEmpty()){
                type += orderInfo.vehicleLoad.toString()+"吨"
            }else{
                type += " | ${orderInfo.vehicleLoad}吨"
            }
        }


        if(!orderInfo.bsShipVolume.isNullOrEmpty()){
            if(orderInfo.bsShipVolume.toDouble() != 0.0){
                if(type.isEmpty()){
                    type += orderInfo.bsShipVolume.toString()+"方"
                }else{
                    type += " | ${orderInfo.bsShipVolume}方"
                }
            }

        }

        if(!orderInfo.bsShipWeight.isNullOrEmpty()){
            if(orderInfo.bsShipWeight.toDouble() != 0.0){
                if(type.isEmpty()){
                    type += orderInfo.bsShipWeight.toString()+"件"
                }else{
                    type += " | ${orderInfo.bsShipWeight}件"
                }
            }

        }

        if(orderInfo.vehicleLength == 0.0)
            vehicle_length_tv.text = ""
        else
            vehicle_length_tv.text = "${orderInfo.vehicleLength}米"


        if(!orderInfo.vehicleStyle.isNullOrEmpty())
            vehicle_style_tv.text = orderInfo.vehicleStyle
        else
            vehicle_style_tv.text = ""

        // compareTo is used because it ignores scale, so 0.00 counts as zero, whereas
        // BigDecimal.equals would not.
        if(orderInfo.freight.compareTo(BigDecimal.ZERO) == 0)
            tv_freight.text = "无"
        else
            tv_freight.text = "￥" + orderInfo.freight.toString()

        vehicle_type.setText(type)

        if(detail.stopBiddingTime.isNullOrEmpty()){
            submitPriceIsOutTime = true
            submit_price_date_tip.setText("出价时间结束")
            stop_timer.visibility = View.GONE
        }else if (Utils.converToYMDHMSDate(detail.stopBiddingTime).before(Date())) {
            submit_price_date_tip.setText("出价时间结束")
            submitPriceIsOutTime = true
            stop_timer.visibility = View.GONE
            hourglassView.end()
        } else {
            val deadline = Utils.converToYMDHMSDate(detail.stopBiddingTime)

            // Whole seconds left, truncated. The hourglass runs for the same span, and the split
            // below feeds the text countdown.
            val diff = (deadline.time - System.currentTimeMillis())/1000

            hourglassView.duration = diff.toInt()
            hourglassView.start()

            // Example: diff 90061 gives mDay 1 (86400 s), a remainder of 3661 and mHour 1. Then
            // 90061 % 3600 = 61 gives mMin 1 and mSecond 1.
            mDay = (diff / (24 * 3600)).toInt()
            val dayRemainder = diff % (24 * 3600)

            mHour = (dayRemainder / 3600).toInt()
            // Same as dayRemainder % 3600, since a day is a whole number of hours.
            val hourRemainder = diff % 3600

            mMin =  (hourRemainder / 60).toInt()

            mSecond = (diff % 60).toInt()

            startCountDown()
        }
    }


    /**
     * Counts down one second with borrows, so 1 day 0:0:0 becomes 0 days 23:59:59. Going below 0
     * days 0:0:0 clamps every field to zero and closes bidding.
     */
    private fun computeTime() {
        mSecond--
        if (mSecond < 0) {
            mMin--
            mSecond = 59
            if (mMin < 0) {
                mMin = 59
                mHour--
                if (mHour < 0) {
                    mHour = 23
                    mDay--
                    if (mDay < 0) {
                        // 倒计时结束
                        mDay = 0
                        mHour = 0
                        mMin = 0
                        mSecond = 0
                        submit_price_date_tip.setText("出价时间结束")
                        stop_timer.visibility = View.GONE
                        submitPriceIsOutTime = true
                    }
                }
            }
        }
    }

    /**
     * Created while the activity is being built, so it posts to the main thread, where countDown
     * can touch views.
     */
    private val mHandler = Handler()

    /**
     * The checks run in order: at most three earlier bids, bidding still open, all fields filled
     * (weight and price as numbers), weight within vehicleLoad, unit price within freight.
     */
    fun submitData(){
        // A fourth bid is refused on the client once three records exist.
        if(!detail.jh_bid_record.isNullOrEmpty() &&  detail.jh_bid_record.size >= 3 ){
            XToast.warning("最多只能提交三次报价，无法提交")

            return
        }



        if (submitPriceIsOutTime) {
            XToast.warning("出价时间结束，无法提交")
            return
        }

        if(!infoIsComplete()){
            XToast.warning("信息不完整，无法提交")
            return
        }

        // The weight is checked against the order's vehicleLoad. The parse cannot fail here,
        // because infoIsComplete has already checked that the text is numeric.
        if(transport_weight_et.text.toString().toDouble() > orderInfo.vehicleLoad){
            XToast.warning("运输量不能超过订单量")
            return
        }

        // The unit price must not exceed the order's freight. Equal values are allowed.
        if(freight_et.text.toString().toDouble() > orderInfo.freight.toDouble()){
            XToast.warning("输入单价大于限价单价")
            return
        }

        showMessage("提交中")
        val map = getSubmitMap()
        async {
            val resultSubmit : RestApi.Result = await {restApi.submitRushOrder(map)}
            // reloadData starts its own request and is not awaited, so the bid rows may update
            // after the toast below.
            reloadData()
            hideLoadingView()
            if(resultSubmit.code == 1){
                XToast.success("报价成功")
            }else{
                if(resultSubmit.message != null){
                    // Same message rules as in loadData: "logout" shows nothing, and an empty
                    // message falls back to the generic failure text.
                    if(resultSubmit.message != "logout")
                        if(resultSubmit.message.isNullOrEmpty())
                            XToast.warning( "报价失败")
                        else
                            XToast.warning( resultSubmit.message)
                }else{
                    XToast.warning("报价失败")
                }
            }
        }
    }

    /**
     * Both number fields must parse as Double and the truck text must be non-empty. A truck name
     * that is not in mapVehicle still passes this check.
     */
    fun infoIsComplete(): Boolean {
        if(freight_et.text.toString().toDoubleOrNull() == null)
            return false

        if(transport_weight_et.text.toString().toDoubleOrNull() == null)
            return false

        if(vehicle_spinner.text.toString().isNullOrEmpty())
            return false

        return true
    }

    override fun onDestroy() {
        SlideBack.unregister(this)
        // Drops any pending tick so that countDown cannot run on views after the activity is
        // destroyed.
        removeRunable()
        super.onDestroy()
    }


    private fun getContentActivity(): JhReportPriceActivity = this
    /**
     * 倒计时任务，每秒执行一次
     */
    private val countDown = object : Runnable {
        // Each tick decrements, redraws, then posts itself again one second later. The tick that
        // reaches zero still redraws and posts once more, and the next run sees the flag and
        // stops.
        override fun run() {
            if (!submitPriceIsOutTime){
                computeTime()
                setDate()
                mHandler.postDelayed(this, 1000)
            }
        }
    }
}
