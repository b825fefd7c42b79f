/*
 * Collects a truck's registration details and submits them. The form is prefilled from the
 * MyTruckImageInfo extra and from a vehicle the server returns. For a new registration, image
 * values and user input are merged by getInfoMap into one request map, which updateMyInfo checks
 * and posts through httpWork.BizOpt. In preview mode the vehicle with tuckId is loaded instead,
 * and setInfoFromServerInfo fills the form; when isAuth is set, every field is locked and submit
 * is greyed out. The three spinners show display text that mapColor, mapLength and mapTruckType
 * turn back into codes. The date picker writes both the visible expiry text and
 * idLoseEfficacyTimestamp, which showTimer reuses as its starting date.
 */
package com.qd.ui.jhdriveractivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.metalab.asyncawait.async
import com.google.gson.Gson
import com.qd.api.HttpWork
import com.qd.api.json.QdBean
import com.qd.api.json.VehicleDetail
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.QdUtils
import com.qd.ui.biz.Utils
import com.qd.ui.data.MyTruckImageInfo
import com.qd.ui.datepicker.CustomDatePicker
import com.qd.ui.layout.RightDrawEditText
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.qd.ui.views.QdBetterSpinner
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XLoadingDialog
import com.youth.xframe.widget.XToast

class JhRegisterVehicleInfoActivity : BaseActivity() {
    val TAG: String = "JhRegisterVIA"
    val IDLOSEEFFICACYDATE: Int = 1
    private var timerPicker: CustomDatePicker? = null
    /**
     * Holds the Utils.getDate form of the last picked timestamp; the request map takes the expiry
     * from the edit text instead.
     */
    private var idcardExpDate="";
    /**
     * A value of 0 means no date has been picked in this session, so showTimer opens at the
     * current time; text filled from the server does not change it.
     */
    private var idLoseEfficacyTimestamp: Long = 0
    /**
     * Created on the first submit that passes every check, dismissed after each response, and
     * cancelled in onDestroy if still showing.
     */
    var xLoadingDialog: XLoadingDialog? = null
    /**
     * Cast without a null check in onCreate, so the launching intent must carry the "MyTruckInfo"
     * extra; the form prefill, quality5, pictures and the dimension fields all come from it.
     */
    var myInfo: MyTruckImageInfo? = null
    /**
     * Read only when isPreview is true, so outside preview mode it stays false and the form stays
     * editable.
     */
    var isAuth = false
    var isPreview = false
    /**
     * Sent as vehicleID when loading an existing vehicle; it stays 0 outside preview mode.
     */
    var tuckId = 0
    /**
     * Read by setInfoFromServerInfo; while it is null, that method only switches which fields are
     * enabled and visible.
     */
    var data: VehicleDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated widgets pick it up.
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(this)
        // 滑动返回
        SlideBack.with(this)
                .haveScroll(true) // 是否存在滑动冲突
                .callBack(object : SlideBackCallBack {
                    override fun onSlideBack() {
                        // 滑动完成的回调
                        finish()
                    }
                })
                .register()

        setContentView(R.layout.activity_jh_register_vehicle_info)
        // Read before the mode flags because every branch below, including the preview ones, may
        // use its values.
        myInfo = intent.getSerializableExtra("MyTruckInfo") as MyTruckImageInfo
        // If reading the extras throws, both flags are reset so the activity falls back to a new,
        // editable registration.
        try {
            isPreview = intent.getBooleanExtra("isPreview", false)
            if (isPreview) {
                isAuth = intent.getBooleanExtra("isAuth", false)
                tuckId = intent.getIntExtra("tuckId", 0)
            }
        } catch (e: Exception) {
            isPreview = false
            isAuth = false
            Log.e(TAG, e.localizedMessage)
        }

        //设置加载中状态
        findViewById<MultipleStatusView>(R.id.frame_root).showLoading()
        //设置重试点击事件监听器
        findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener(View.OnClickListener {
            // Retry repeats the load that matches the mode: the vehicle in preview mode, otherwise
            // only the config.
            if (isPreview) {
                loadVehicleInfo()
            } else {
                loadConfig()
            }
        })


        // An approved preview is read-only, so it builds no picker and sets no listeners. An
        // unapproved preview also builds the date picker. A new registration sets listeners, loads
        // the config, builds the picker, then copies plate and owner from the image data. The
        // picker is reached through ?., so a tap on the date field before initTimerPicker runs
        // shows nothing.
        if (isPreview && isAuth) {
            loadVehicleInfo()
        } else if (isPreview && !isAuth) {
            initTimerPicker()
            loadVehicleInfo()
        }
        else {
            setOnClickLister()
            loadConfig()
            initTimerPicker()
            getInfoFromImage()

        }
    }

    /**
     * Request for one existing vehicle: type "vehiclePic" with vehicleID taken from tuckId, plus
     * the user type, token and both user ids from restApi.
     */
    private fun getLoadVehicleMap(): MutableMap<String, Any> {
        var map = mutableMapOf<String, Any>()
        map["type"] = "vehiclePic"
        map["personType"] = restApi.getUserType()
        map["vehicleID"]=tuckId
        map["token"] = restApi.getToken()
        map["userID"] = restApi.getUserIdInJhServer()
        map["partyID"] = restApi.getUserIdServer()
        return map
    }

    private fun loadVehicleInfo() {
        val vehicleMap = getLoadVehicleMap()
        // The full flow: load the vehicle, then (not yet approved) the config, which fills the
        // spinners and sets the submit listener; a failed result shows the error state with retry.
        async {
            runLoadVehicleInfo(this@JhRegisterVehicleInfoActivity, vehicleMap)
        }
    }

    /**
     * Works in two passes. The first pass, driven only by isAuth, chooses between editable
     * spinners and read-only text fields and, when approved, disables submit. The second pass
     * copies values from data. The unapproved branch never re-enables submit, so it keeps whatever
     * state the layout and listeners gave it.
     */
    internal fun setInfoFromServerInfo() {

        if (!isAuth) {
            findViewById<EditText>(R.id.name_et).isEnabled = true
            findViewById<EditText>(R.id.quasi_driving_color_et).isEnabled = false
            findViewById<EditText>(R.id.quasi_driving_color_et).visibility = View.GONE
            findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).visibility = View.VISIBLE
            findViewById<EditText>(R.id.truck_length_et).isEnabled = false
            findViewById<EditText>(R.id.truck_length_et).visibility = View.GONE
            findViewById<QdBetterSpinner>(R.id.truck_length_spinner).visibility = View.VISIBLE
            findViewById<EditText>(R.id.truck_type_et).isEnabled = false
            findViewById<EditText>(R.id.truck_type_et).visibility = View.GONE
            findViewById<QdBetterSpinner>(R.id.truck_type_spinner).visibility = View.VISIBLE
            findViewById<EditText>(R.id.id_number_et).isEnabled = true
            findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).isEnabled = true

        } else {
            findViewById<EditText>(R.id.name_et).isEnabled = false
            findViewById<EditText>(R.id.quasi_driving_color_et).isEnabled = false
            findViewById<EditText>(R.id.quasi_driving_color_et).visibility = View.VISIBLE
            findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).visibility = View.GONE
            findViewById<EditText>(R.id.truck_length_et).isEnabled = false
            findViewById<EditText>(R.id.truck_length_et).visibility = View.VISIBLE
            findViewById<QdBetterSpinner>(R.id.truck_length_spinner).visibility = View.GONE
            findViewById<EditText>(R.id.truck_type_et).isEnabled = false
            findViewById<EditText>(R.id.truck_type_et).visibility = View.VISIBLE
            findViewById<QdBetterSpinner>(R.id.truck_type_spinner).visibility = View.GONE
            findViewById<EditText>(R.id.id_number_et).isEnabled = false
            findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).isEnabled = false
            findViewById<TextView>(R.id.submit_tv).isEnabled = false
            findViewById<TextView>(R.id.submit_tv).setBackgroundResource(R.drawable.jh_login_btn_bg_gray)
        }

        if (isAuth) {
            if (null != data) {
                // In approved mode, name_et shows the plate and id_number_et shows the owner name,
                // the same pairing that getInfoMap sends back as vehicleNo and ownerName.
                findViewById<EditText>(R.id.name_et).setText(data?.vehicleNo)
                findViewById<EditText>(R.id.id_number_et).setText(data?.ownerName)
                findViewById<EditText>(R.id.quasi_driving_color_et).setText(data?.truckNoColorName)
                findViewById<EditText>(R.id.truck_length_et).setText(data?.reg_lengthName)
                findViewById<EditText>(R.id.truck_type_et).setText(data?.truckTypeName_name)
                // The server date uses dashes and is shown with slashes; getInfoMap swaps them
                // back before sending.
                if (!data?.driveCertificateEnd.isNullOrEmpty()) {
                    findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et)
                            .setText(data?.driveCertificateEnd!!.replace("-", "/"))
                }
            }

        } else if (null != data) {
            // Plate and owner read from the image override nothing unless they are non-empty. The
            // spinners get the server's display names, which must be keys of the lookup maps for a
            // later submit to work.
            if (myInfo != null) {
                if (!myInfo?.vehicleNo.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.name_et).setText(myInfo?.vehicleNo)
                }
                if (!myInfo?.ownerName.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.id_number_et).setText(myInfo?.ownerName)
                }
            }
            findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).setText(data?.truckNoColorName)
            findViewById<QdBetterSpinner>(R.id.truck_length_spinner).setText(data?.reg_lengthName)
            findViewById<QdBetterSpinner>(R.id.truck_type_spinner).setText(data?.truckTypeName_name)
            if (!data?.driveCertificateEnd.isNullOrEmpty()) {
                findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et)
                        .setText(data?.driveCertificateEnd!!.replace("-", "/"))
            }
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("车辆注册")
        mTitleBar.showLastStep()
    }

    /**
     * Stores the raw timestamp for showTimer and shows QdUtils.transToChString of it. Because
     * getInfoMap sends this text with "/" replaced by "-", the format shown here decides the
     * submitted value.
     */
    fun setTime(timestamp: Long) {
        idLoseEfficacyTimestamp = timestamp
        idcardExpDate = Utils.getDate(idLoseEfficacyTimestamp)
        findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et)
                .setText(QdUtils.transToChString(timestamp))
    }

    private fun initTimerPicker() {

        // The picker range runs from a fixed start instant to the current time plus 50 ×
        // 31536000000 ms. That literal is beyond Int range, so the product is computed as a Long.
        // Both bounds are passed as strings from QdUtils.transToString.
        var beginTime = QdUtils.transToString(835201000)
        var endTime = QdUtils.transToString(System.currentTimeMillis() + 50 * 31536000000)
        this.timerPicker = CustomDatePicker(this, object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {
                setTime(timestamp)
            }
        }, beginTime, endTime)
        // 允许点击屏幕或物理返回键关闭
        this.timerPicker?.setCancelable(true)
        this.timerPicker?.setCanShowPreciseTime(true)

        // 不允许循环滚动
        this.timerPicker?.setScrollLoop(false)
        // 允许滚动动画
        this.timerPicker?.setCanShowAnim(true)
        // Only year, month and day columns are shown, so the picked timestamp carries no
        // meaningful time of day.
        this.timerPicker?.onlyShowYearMonthDay()
    }

    /**
     * The dialog is cancelled before the window goes away so it is not left attached to a
     * destroyed activity, and SlideBack, registered in onCreate, is released.
     */
    override fun onDestroy() {
        if (xLoadingDialog != null) {
            if (xLoadingDialog?.isShowing!!) {
                xLoadingDialog?.cancel()
            }
        }
        xLoadingDialog = null
        SlideBack.unregister(this)
        super.onDestroy()
    }

    fun loadConfig() {
        async {
            runLoadConfig(this@JhRegisterVehicleInfoActivity)
        }
    }

    private fun showTimer() {

        var currentTime = Utils.getYMDHMDate(System.currentTimeMillis())

        // Reopens on the last picked date; otherwise it starts at now.
        if (idLoseEfficacyTimestamp != 0L) {
            timerPicker?.show(Utils.getYMDHMDate(idLoseEfficacyTimestamp))
        } else {
            timerPicker?.show(currentTime)
        }


    }

    /**
     * Checks the six required fields in a fixed order and returns false at the first empty one;
     * text with only spaces counts as filled.
     */
    fun infoIsComplete(): Boolean {
        if (findViewById<EditText>(R.id.name_et).text.toString().isEmpty()) {
            return false
        } else if (findViewById<EditText>(R.id.id_number_et).text.toString().isEmpty()) {
            return false
        } else if (findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).text.toString().isEmpty()) {
            return false
        } else if (findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).text.toString().isEmpty()) {
            return false
        } else if (findViewById<QdBetterSpinner>(R.id.truck_length_spinner).text.toString().isEmpty()) {
            return false
        } else if (findViewById<QdBetterSpinner>(R.id.truck_type_spinner).text.toString().isEmpty()) {
            return false
        }
        return true
    }

    /**
     * Only non-empty image values overwrite the fields, so an empty recognition result leaves what
     * the user typed.
     */
    fun getInfoFromImage() {
        if (myInfo != null) {
            if (!myInfo!!.vehicleNo.isNullOrEmpty()) {
                findViewById<EditText>(R.id.name_et).setText(myInfo!!.vehicleNo)
            }
            if (!myInfo!!.ownerName.isNullOrEmpty()) {
                findViewById<EditText>(R.id.id_number_et).setText(myInfo!!.ownerName)
            }

        }
    }

    /**
     * Builds a "truck" request. Most keys are always present, with "" as the fallback. quality5,
     * ownerName and the certificate and truck pictures are added only when present, and length,
     * width and height only when reg_length contains "x" or "X".
     */
    fun getInfoMap(): MutableMap<String, Any> {
        var map = mutableMapOf<String, Any>()
        map["type"] = "truck"
        map["personType"] = restApi.getUserType()
        map["vehicleNo"] = findViewById<EditText>(R.id.name_et).text.toString()
        if (myInfo?.quality5 != null) {
            map["quality5"] = myInfo?.quality5!!
        }
        if (findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).text.toString().isNotEmpty()) {
            // The !! throws if the spinner text is not a key of mapColor; the same holds for
            // mapTruckType and mapLength below.
            map["truckNoColor"] = mapColor.get(findViewById<QdBetterSpinner>(R.id.quasi_driving_type_spinner).text.toString())!!
        } else {
            map["truckNoColor"] = ""
        }
        if (findViewById<QdBetterSpinner>(R.id.truck_type_spinner).text.toString().isNotEmpty()) {
            map["truckTypeName"] = mapTruckType.get(findViewById<QdBetterSpinner>(R.id.truck_type_spinner).text.toString())!!
        } else {
            map["truckTypeName"] = ""
        }

        if (!myInfo?.vin.isNullOrEmpty()) {
            map["vehicle_number"] = myInfo?.vin.toString()
        } else {
            map["vehicle_number"] = ""
        }
        if (!myInfo?.idBack2PathInServer.isNullOrEmpty()) {
            map["validity_pic"] = myInfo?.idBack2PathInServer.toString()
        } else {
            map["validity_pic"] = ""
        }
        if (!myInfo?.use_character.isNullOrEmpty()) {
            map["use_character"] = myInfo?.use_character.toString()
        } else {
            map["use_character"] = ""
        }
        if (!myInfo?.issue_date.isNullOrEmpty()) {
            try {
                // Dates are normalised through Utils.converToDate and Utils.converToString, then
                // slashes become dashes; a parse failure sends "".
                var str = Utils.converToString(Utils.converToDate(myInfo?.issue_date.toString()))
                map["issue_date"] = str.replace("/", "-")
            } catch (e: Exception) {
                map["issue_date"] = ""
            }

        } else {
            map["issue_date"] = ""
        }

        if (!myInfo?.register_date.isNullOrEmpty()) {
            try {
                var str = Utils.converToString(Utils.converToDate(myInfo?.register_date.toString()))
                map["register_date"] = str.replace("/", "-")
            } catch (e: Exception) {
                map["register_date"] = ""
            }

        } else {
            map["register_date"] = ""
        }
        if (!myInfo?.model.isNullOrEmpty()) {
            map["brand"] = myInfo?.model.toString()
        } else {
            map["brand"] = ""
        }
        if (!myInfo?.energy_type.isNullOrEmpty()) {
            map["energy_type"] = myInfo?.energy_type.toString()
        } else {
            map["energy_type"] = ""
        }
        if (!myInfo?.file_no.isNullOrEmpty()) {
            map["file_no"] = myInfo?.file_no.toString()
        } else {
            map["file_no"] = ""
        }

        if (!myInfo?.traction_mass.isNullOrEmpty()) {
            try {
                // Strips "kg" or "KG" and parses an Int, so "1500kg" becomes 1500. Anything with
                // decimals, separators or other units throws and becomes "", so the value under
                // this key is either an Int or a String.
                map["quality4"] = Integer.parseInt(myInfo?.traction_mass!!.replace("kg", "").replace("KG", "").toString())
            } catch (e: Exception) {
                map["quality4"] = ""
            }
        } else {
            map["quality4"] = ""
        }
        if (!myInfo?.gross_mass.isNullOrEmpty()) {
            try {
                map["quality3"] = Integer.parseInt(myInfo!!.gross_mass!!.replace("kg", "").replace("KG", "").toString())
            } catch (e: Exception) {
                map["quality3"] = ""
            }
        } else {
            map["quality3"] = ""
        }
        // quality2 is always sent empty.
        map["quality2"] = ""
        if (!myInfo?.unladen_mass.isNullOrEmpty()) {
            try {
                map["quality1"] = Integer.parseInt(myInfo?.unladen_mass!!.replace("kg", "").replace("KG", "").toString())
            } catch (e: Exception) {
                map["quality1"] = ""
            }
        } else {
            map["quality1"] = ""
        }




        // Splits the dimension text on lowercase x first and uses uppercase X only when no
        // lowercase x is present. Exactly three parts are required. For example,
        // "6000x2500x3000mm" gives length 6000, width 2500 and height 3000. Only the height has
        // its mm unit stripped, so "6000mmx…" makes the length non-numeric, and it becomes "".
        if (!myInfo?.reg_length.isNullOrEmpty()) {
            var str = myInfo?.reg_length!!
            if (str.contains("x")) {

                if (str.split("x").size == 3) {
                    var length = str.split("x")[0]
                    var width = str.split("x")[1]
                    var height = str.split("x")[2]
                    if (height.contains("mm") || height.contains("MM")) {
                        height = height.replace("mm", "").replace("MM", "")
                    }
                    if (!Utils.isNumeric(length)) {
                        length = ""
                    }
                    if (!Utils.isNumeric(width)) {
                        width = ""
                    }
                    if (!Utils.isNumeric(height)) {
                        height = ""
                    }
                    map["length"] = length.toString()
                    map["width"] = width.toString()
                    map["height"] = height.toString()
                } else {
                    map["length"] = ""
                    map["width"] = ""
                    map["height"] = ""
                }
                //  0.long<br/>
                //  1.width<br/>
                //  2.height
            } else if (str.contains("X")) {
                if (str.split("X").size == 3) {
                    var length = str.split("X")[0]
                    var width = str.split("X")[1]
                    var height = str.split("X")[2]
                    if (height.contains("mm") || height.contains("MM")) {
                        height = height.replace("mm", "").replace("MM", "")
                    }
                    if (!Utils.isNumeric(length)) {
                        length = ""
                    }
                    if (!Utils.isNumeric(width)) {
                        width = ""
                    }
                    if (!Utils.isNumeric(height)) {
                        height = ""
                    }
                    map["length"] = length
                    map["width"] = width
                    map["height"] = height
                } else {
                    map["length"] = ""
                    map["width"] = ""
                    map["height"] = ""
                }

            }
        }

        // reg_length comes from the spinner code, not from the recognised dimension text above.
        if (findViewById<QdBetterSpinner>(R.id.truck_length_spinner).text.toString().isNotEmpty()) {
            map["reg_length"] = mapLength.get(findViewById<QdBetterSpinner>(R.id.truck_length_spinner).text.toString())!!
        } else {
            map["reg_length"] = ""
        }

        // Always sent, even when empty, with the displayed slashes turned into dashes.
        map["driveCertificateEnd"] = findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).text.toString().replace("/", "-")
        if (findViewById<EditText>(R.id.id_number_et).text.toString().isNotEmpty()) {
            map["ownerName"] = findViewById<EditText>(R.id.id_number_et).text.toString()
        }
        if (myInfo?.driveCertificatePic1 != null) {
            map["driveCertificatePic1"] = myInfo?.driveCertificatePic1!!
        }
        if (myInfo?.driveCertificatePic2 != null) {
            map["driveCertificatePic2"] = myInfo?.driveCertificatePic2!!
        }
        if (myInfo?.operationCertificatePic != null) {
            // Added only when the picture path is non-empty; updateMyInfo requires it when
            // quality5 is "10".
            if (myInfo?.operationCertificatePic!!.isNotEmpty()) {
                map["operationCertificatePic"] = myInfo?.operationCertificatePic!!
            }

        }

        if (myInfo?.truck_pic != null) {
            map["truck_pic"] = myInfo?.truck_pic!!
        }

        map["userID"] = restApi.getUserIdInJhServer()
        map["token"] = restApi.getToken()
        map["partyID"] = restApi.getUserIdServer()
        return map

    }

    /**
     * Checks run in order: form completeness, quality5, the validity page, and then the transport
     * certificate, which is needed only when quality5 is "10". Each failure shows a warning and
     * returns before any dialog or request.
     */
    fun updateMyInfo() {
        if (!infoIsComplete()) {
            XToast.warning("信息不完整，无法提交")
        } else {
            var map = getInfoMap()
            if (map["quality5"] == null) {
                XToast.warning("选择车辆总质量出错，请重新选择")
                return
            } else if (map["quality5"].toString().isEmpty()) {
                XToast.warning("选择车辆总质量出错，请重新选择")
                return
            }

            if (map["validity_pic"] == null) {
                XToast.warning("检验有效期页为空，请重新上传")
                return
            }else if(map["validity_pic"].toString().isEmpty()){
                XToast.warning("检验有效期页为空，请重新上传")
                return
            }

            // The comparison uses toString, so quality5 stored as the Int 10 or the String "10"
            // both match.
            if (map["quality5"].toString().equals("10")) {

                if (map["operationCertificatePic"] == null) {
                    XToast.warning("道路运输证照片为空，请重新上传")
                    return
                }else if(map["operationCertificatePic"].toString().isEmpty()){
                    XToast.warning("道路运输证照片为空，请重新上传")
                    return
                }

            }


            if (map["validity_pic"] == null) {
                XToast.warning("检验有效期页为空，请重新上传")
                return
            }else if(map["validity_pic"].toString().isEmpty()){
                XToast.warning("检验有效期页为空，请重新上传")
                return
            }

            // The loading dialog is built and shown only when none exists yet, so a second submit
            // does not call show again. It comes up only once the checks above have passed.
            if (xLoadingDialog == null) {
                xLoadingDialog = XLoadingDialog(getActivityContext())
                xLoadingDialog?.setMessage("提交中")
                xLoadingDialog?.setCanceled(false)
                xLoadingDialog?.show()
            }

            async {


                // await runs the request off the UI thread and resumes here with the response
                // body.
                var str = await { httpWork.BizOpt(map) }
                // The body is parsed as QdBean only when Utils.loadResult accepts it; otherwise
                // the code goes straight to dismissing the dialog.
                if (Utils.loadResult(contentActivity, str, false)) {
                    var myBean = Gson().fromJson(str, QdBean::class.java)
                    var msg = myBean.message
                    Log.i(TAG, msg)
                    // A plain toast is used once the activity is finishing; otherwise the message
                    // appears in a tip dialog on this activity.
                    if (isFinishing) {
                         XToast.normal(msg)
                    } else {
                        XToast.showMessage(getActivityContext(), msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                    }
                    // Only an exact match with the success text closes this screen and opens
                    // JhLoadingVehicleActivity, passing the user type as personType.
                    if (msg == "操作成功") {
                        this@JhRegisterVehicleInfoActivity.finish()

                        val intent = Intent(contentActivity, JhLoadingVehicleActivity::class.java)
                        intent.putExtra("personType",  restApi.getUserType()) //用户类型
                        startActivity(intent)

                    } else {
                        // Any other message containing "basic function has expired" closes this
                        // screen and hands the user to HttpWork.showLoginOut.
                        if (str.indexOf("basic function has expired") != -1) {
                            this@JhRegisterVehicleInfoActivity.finish()
                            HttpWork.showLoginOut(contentActivity)
                        }

                    }
                }
                // Runs after every response, accepted or not; the dialog object is kept rather
                // than set to null.
                xLoadingDialog?.dismiss()

            }

        }

    }

    public fun setOnClickLister() {
        // Repeated taps within 800 ms are treated as one; a complete form is confirmed in a dialog
        // before updateMyInfo sends it.
        findViewById<TextView>(R.id.submit_tv).setOnClickListener(SubmitClickListener(this, 800))
        // Taps on the expiry field, throttled at 200 ms, open the date picker.
        findViewById<RightDrawEditText>(R.id.id_lose_efficacy_time_et).setOnClickListener(object : OnMultiClickListener(200) {
            override fun onMultiClick(v: View) {
                showTimer()
            }
        })
    }

    fun getActivityContext(): JhRegisterVehicleInfoActivity {
        return this
    }

    fun getContentActivity(): JhRegisterVehicleInfoActivity {
        return this
    }

    /**
     * These maps turn spinner display text into request codes. Every selected spinner text must be
     * a key, or getInfoMap throws on the !! lookup. mapTruckType yields Int codes, while the other
     * two yield Strings.
     */
    var mapColor: MutableMap<String, String> = mutableMapOf()
    var mapLength: MutableMap<String, String> = mutableMapOf()
    var mapTruckType: MutableMap<String, Int> = mutableMapOf()

}
