/*
 * Shows a driver's identity and licence details in a form and sends them to the server. onCreate
 * calls loadConfig, and only a non-empty reply leads to getImageInfo, whose parsed record
 * showAuthInfo writes into the fields. Outside auth mode, getInfoFromImage then writes over those
 * fields with values from the MyImageInfo passed in the intent. The three date fields share one
 * CustomDatePicker: timerType records which field opened it, showTimer opens it at that field's
 * timestamp, and setTime writes the chosen value back. Submit runs infoIsComplete, builds the
 * request in getInfoMap, and calls goAuth on a non-empty reply.
 */
package com.qd.ui.jhdriveractivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import co.metalab.asyncawait.async
import com.alibaba.fastjson.JSON
import com.qd.api.json.JhMyInfo
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.QdUtils
import com.qd.ui.biz.Utils
import com.qd.ui.data.MyImageInfo
import com.qd.ui.datepicker.CustomDatePicker
import com.qd.ui.jhactivity.JhAuthctivity
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.youth.xframe.common.XActivityStack
import com.youth.xframe.widget.XLoadingDialog
import com.youth.xframe.widget.XToast
import kotlinx.android.synthetic.main.activity_jh_driver_my_info.*

class JhDriverMyInfoActivity : BaseActivity(){
    // Read from the "auth" intent extra in onCreate. When true, submit is disabled,
    // setOnClickLister and initTimerPicker never run, and showAuthInfo locks the name, id number
    // and id expiry fields, so the form is display only.
    var auth:Boolean=false
    val TAG="JhDriverMyInfo"
    // These three values are the only ones showTimer and setTime act on. The initial timerType of
    // 0 matches none of them, so nothing happens until a date field's listener sets one.
    val IDLOSEEFFICACYDATE=1
    val DRIVERLICENSEEFFICACY=2
    val DRIVERLICENSELOSEEFFICACY=3
    // In this file it is only cancelled and cleared in onDestroy.
    var xLoadingDialog:XLoadingDialog?=null
    private var timerPicker: CustomDatePicker? = null
    // Must be set before the picker is shown, because setTime reads it when the picker calls back
    // to decide which field gets the date.
    private var timerType:Int=0
    
    // Epoch milliseconds for the three dates, used to open the picker at the current value. 0
    // means unset and makes showTimer fall back to the present time. showAuthInfo puts the present
    // time here when the server has no date.
    private var idLoseEfficacyTimestamp:Long=0
    private var driverLicenseEfficacyTimestamp:Long=0
    private var driverLicenseLoseEfficacyTimestamp:Long=0

    // Taken from the intent only outside auth mode and stays null in auth mode. getInfoMap takes
    // the image paths, gender and certificate from it.
    var myInfo: MyImageInfo?=null
    // Replaced by the parsed reply of getImageInfo or getInfo. getInfoMap falls back to its
    // person__gender when myInfo has no gender.
    var myInfos:JhMyInfo=JhMyInfo()
    var map1:MutableMap<String,String> = mutableMapOf<String,String>()



    //日期格式转换为正常日期格式
    private var idcardExpDate=""
    // Set by getInfoFromImage and setTime. getInfoFromImage parses these strings with the pattern
    // yyyy-MM-dd and shows them with "-" swapped for "/".
    private var licenseExpDate=""
    private var licenseDate=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(this)
        setContentView(R.layout.activity_jh_driver_my_info)

        // A swipe back finishes the activity. onDestroy unregisters the hook.
        SlideBack.with(this)
                .haveScroll(true)
                .callBack(object:SlideBackCallBack{
                    override fun onSlideBack() {
                        finish()
                    }
                })
                .register()
        auth=intent.getBooleanExtra("auth",false)
        // The frame starts in its loading view. loadConfig switches it to content or error, and
        // the retry listener runs loadConfig again from the error view.
        frame_root.showLoading()
        frame_root.setOnRetryClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                loadConfig()
            }
        })
        // Both branches load the config first. Only after it succeeds does getImageInfo fetch the
        // person info, so the form stays in the loading state until then.
        if(auth==true){
            submit_tv.isEnabled=false
            submit_tv.setBackgroundResource(R.drawable.jh_login_btn_bg_gray)
            loadConfig()
        }else{
            // Outside auth mode the caller must pass a MyImageInfo under "MyInfo". If the extra is
            // absent, this non-null cast throws.
            myInfo=intent.getSerializableExtra("MyInfo") as MyImageInfo
            setOnClickLister()
            loadConfig()
            initTimerPicker()
        }


    }
    internal fun getActivityContext():JhDriverMyInfoActivity{
        return this
    }

    // Fills the form from the server record. Each date is formatted as year/MM/dd; for example
    // 2030-03-05 becomes "2030/03/05" and is shown as is. Its slash-free form "20300305" goes to
    // Utils.converToDate, which yields the timestamp for the picker.
    internal fun showAuthInfo(myInfos:JhMyInfo){
        if(!myInfos.name.isNullOrEmpty()){
            name_et.setText(myInfos.name)
        }

        if(!myInfos.person__idcard.isNullOrEmpty()){
            id_number_et.setText(myInfos.person__idcard)
        }

        if(myInfos.person__idcard_expiry!=null){
            var dateText=myInfos.person__idcard_expiry.year.toString()+"/"+String.format("%02d", myInfos.person__idcard_expiry.monthValue)+"/"+String.format("%02d", myInfos.person__idcard_expiry.dayOfMonth)
            var date=Utils.converToDate(dateText.replace("/",""))
            idLoseEfficacyTimestamp=date.time
            id_lose_efficacy_time_et.setText(dateText)
        }else{
            // No server date, so the picker later opens on the present time instead of the epoch.
            idLoseEfficacyTimestamp=System.currentTimeMillis()
        }

        if(myInfos.ext__license_date!=null){
            var dateText=myInfos.ext__license_date.year.toString()+"/"+String.format("%02d", myInfos.ext__license_date.monthValue)+"/"+String.format("%02d", myInfos.ext__license_date.dayOfMonth)
            id_driver_license_efficacy_time_et.setText(dateText)
            var date=Utils.converToDate(dateText.replace("/",""))
            driverLicenseEfficacyTimestamp= date.time
        }else{
            driverLicenseEfficacyTimestamp=System.currentTimeMillis()
        }

        if(myInfos.ext__license_exp_date!=null){
            var dateText=myInfos.ext__license_exp_date.year.toString()+"/"+String.format("%02d", myInfos.ext__license_exp_date.monthValue)+"/"+String.format("%02d", myInfos.ext__license_exp_date.dayOfMonth)
            id_driver_license_lose_efficacy_time_et.setText(dateText)
            var date=Utils.converToDate(dateText.replace("/",""))
            driverLicenseLoseEfficacyTimestamp= date.time
        }else{
            driverLicenseLoseEfficacyTimestamp=System.currentTimeMillis()
        }

        // A server-provided licence type is shown in the read-only text field. The hidden spinner
        // still gets the same text because infoIsComplete and getInfoMap read only the spinner.
        if(!myInfos.ext__license_type.isNullOrEmpty()){
            quasi_driving_type_et.setText(myInfos.ext__license_type)
            quasi_driving_type_et.isEnabled=false
            quasi_driving_type_et.visibility=View.VISIBLE


             quasi_driving_type_spinner.isEnabled=false
            quasi_driving_type_spinner.visibility=View.GONE
            quasi_driving_type_spinner.setText(myInfos.ext__license_type)
        }else{
            // With no server type, the spinner takes the vehicle class from the intent's image
            // info, if it has one.
            if(!myInfo?.vehicleClass.isNullOrEmpty()){
                quasi_driving_type_spinner.setText(myInfo?.vehicleClass)
            }
        }

        // Outside auth mode the spinner is shown and enabled again, undoing the branch above.
        // getInfoFromImage then writes its values over the server values wherever the image info
        // has them.
        if(auth!=true){
            name_et.isEnabled=true
            id_number_et.isEnabled=true
            id_lose_efficacy_time_et.isEnabled=true
            quasi_driving_type_et.isEnabled=false
            quasi_driving_type_et.visibility=View.GONE
            quasi_driving_type_spinner.isEnabled=true
            quasi_driving_type_spinner.visibility=View.VISIBLE
            getInfoFromImage()
        }else{
            name_et.isEnabled=false
            id_number_et.isEnabled=false
            id_lose_efficacy_time_et.isEnabled=false
        }

    }

    // Sends getImageInfoMap (type "personPic"). A non-empty reply replaces myInfos and fills the
    // form. An empty reply or a failure leaves the form unchanged. The loading dialog is dismissed
    // on every path.
    internal fun getImageInfo(){
        var map= getImageInfoMap()
        async {
            try {
                var s= await<String>{
                    restApi.getImageMyInfo1(map)
                }
                if(!s.isNullOrEmpty()){
                    myInfos= JSON.parseObject(s, JhMyInfo::class.java)
                    showAuthInfo(myInfos)
                }
                dismissLoadingDialog()
            }catch (throwable:Throwable){
                Log.e("request",throwable.localizedMessage)
                dismissLoadingDialog()
            }
        }
    }

    // Opens the auth screen first, then finishes this activity and calls finishAllActivity on the
    // XActivityStack.
    internal fun goAuth(){
        auth()
        finish()
        XActivityStack.getInstance().finishAllActivity()
    }


    /**
     * 个性化信息
     */
    private fun loadConfig(){

        // The reply body is only checked for emptiness and is not used here. A non-empty reply
        // shows the content and starts the person-info request. An empty reply or an exception
        // shows the error view, whose retry comes back here.
        async {
            try {
                var s= await<String>{
                    restApi.myConfig(getMap())
                }
                if(s.isNullOrEmpty()){
                    frame_root.showError()
                }else{
                    frame_root.showContent()
                    getImageInfo()
                }
            }catch (throwable:Throwable){
                Log.e(TAG,throwable.localizedMessage)
                frame_root.showError()
            }
        }
    }
    // Picker callback. For example, with timerType 2 only the licence start timestamp, licenseDate
    // and its text field change. The other two dates are untouched.
    fun setTime(timestamp:Long){
        if(timerType==IDLOSEEFFICACYDATE){
            idLoseEfficacyTimestamp=timestamp
            idcardExpDate=Utils.getDate(idLoseEfficacyTimestamp)
            id_lose_efficacy_time_et.setText(QdUtils.transToChString(timestamp))
        }else if(timerType==DRIVERLICENSEEFFICACY){
            driverLicenseEfficacyTimestamp=timestamp
            licenseDate=Utils.getDate(driverLicenseEfficacyTimestamp)
            id_driver_license_efficacy_time_et.setText(QdUtils.transToChString(timestamp))

        }else if(timerType==DRIVERLICENSELOSEEFFICACY){
            driverLicenseLoseEfficacyTimestamp=timestamp
            licenseExpDate=Utils.getDate(driverLicenseLoseEfficacyTimestamp)
            id_driver_license_lose_efficacy_time_et.setText(QdUtils.transToChString(timestamp))

        }
    }
    private fun initTimerPicker() {

        // The range starts at 835201000 ms after the epoch and ends at the present time plus
        // 946080000000 ms, which is 30 × 365 days.
        var beginTime = QdUtils.transToString(835201000L)//1970
        var endTime = QdUtils.transToString(System.currentTimeMillis()+946080000000L)//about 30 years from now
       
        timerPicker = CustomDatePicker(this, object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {

                setTime(timestamp)
            }
        }, beginTime, endTime)
        // Only year, month and day are offered, and the wheels do not wrap from the last value to
        // the first.
        timerPicker?.apply {
            setCancelable(true)
            setCanShowPreciseTime(true)
            setScrollLoop(false)
            setCanShowAnim(true)
            onlyShowYearMonthDay()
        }
    }
    // A dialog still showing is cancelled before the activity goes away. The SlideBack
    // registration from onCreate is then released before super.onDestroy.
    override fun onDestroy() {
        if(xLoadingDialog!=null){
            if(xLoadingDialog!!.isShowing){
                xLoadingDialog!!.cancel()
            }
        }
        xLoadingDialog=null
        SlideBack.unregister(this)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.showLastStep()
        mTitleBar.setTitleName(getString(R.string.personal_info))
    }
    // "id" and "userID" both carry userIdInJhServer. Used by loadConfig and getInfo.
    private fun getMap():MutableMap<String,Any>{
        var map:MutableMap<String,Any> = mutableMapOf<String,Any>()
        map["id"]= restApi.userIdInJhServer
        map["token"]= restApi.token
        map["userID"]= restApi.userIdInJhServer
        map["partyID"]= restApi.userIdServer
        return map
    }
    // Has the same keys as getImageInfoMap, with "personPass" as the type.
    internal fun getAuthMap():MutableMap<String,Any>{
        var map:MutableMap<String,Any> = mutableMapOf<String,Any>()

        map["type"]="personPass"
        map["personType"]=restApi.userType
        map["token"]=restApi.token
        map["userID"]= restApi.userIdInJhServer
        map["partyID"]= restApi.userIdServer

        return map
    }
    private fun getImageInfoMap():MutableMap<String,Any>{
        var map:MutableMap<String,Any> = mutableMapOf<String,Any>()

        map["type"]="personPic"
        map["personType"]=restApi.userType
        map["token"]=restApi.token
        map["userID"]= restApi.userIdInJhServer
        map["partyID"]= restApi.userIdServer

        return map
    }
    // Fetches through restApi.myInfo with getMap and replaces myInfos. It does not redraw the
    // form.
    internal fun getInfo(){
        var map=getMap()
        async {
            try {
                var s= await<String>{
                    restApi.myInfo(map)
                }
                if(!s.isNullOrEmpty()){
                    myInfos= JSON.parseObject(s, JhMyInfo::class.java)
                }
                dismissLoadingDialog()
            }catch (throwable:Throwable){
                Log.e("request",throwable.localizedMessage)
            }
        }
    }
    // Reads the form as the user left it, not the cached date strings. Each date's "/" becomes
    // "-", so "2030/03/05" is sent as "2030-03-05".
    fun getInfoMap():MutableMap<String,Any>{
        var map:MutableMap<String,Any> = mutableMapOf<String,Any>()
        try{
            map["type"]="person"
            map["personType"]=restApi.userType
            map["name"]=name_et.text.toString()
            map["idcard"]=id_number_et.text.toString()
            map["idcardExpDate"]=id_lose_efficacy_time_et.text.toString().replace("/","-")
            map["partyID"]= restApi.userIdServer
            map["vehicleClass"]=quasi_driving_type_spinner.text.toString()
            // An empty licence date is sent as an empty string rather than left out.
            if(id_driver_license_efficacy_time_et.text.toString().isNotEmpty()){
                map["licenseDate"]=id_driver_license_efficacy_time_et.text.toString().replace("/","-")
            }else{
                map["licenseDate"]=""
            }

            if(id_driver_license_lose_efficacy_time_et.text.toString().isNotEmpty()){
                map["licenseExpDate"]=id_driver_license_lose_efficacy_time_et.text.toString().replace("/","-")
            }else{
                map["licenseExpDate"]=""
            }
            // Gender comes from the intent's image info first, then from the server record. If
            // both are empty, no key is added.
            if(!myInfo?.gender.isNullOrEmpty()){
                map["gender"]=myInfo?.gender!!
            }else{
                if(!myInfos.person__gender.isNullOrEmpty()){
                    map["gender"]= myInfos.person__gender
                }
            }
            map["idcardPic1"]=myInfo?.idcardPic1!!
            map["idcardPic2"]=myInfo?.idcardPic2!!
            map["licensePic1"]=myInfo?.licensePic1!!
            map["licensePic2"]=myInfo?.licensePic2!!
            // The certificate picture is optional and is sent as an empty string when missing.
            if(!myInfo?.certificatePic1.isNullOrEmpty()){
                map["certificatePic1"]=myInfo?.certificatePic1!!
            }else{
                map["certificatePic1"]=""
            }

            // Keep these keys after the image paths: updateMyInfo treats a map without "token" as
            // a build that stopped early.
            map["userID"]= restApi.userIdInJhServer
            map["partyID"]= restApi.userIdServer
            map["token"]= restApi.token


        }catch (e:Exception){
            Log.e(TAG,e.toString())
        }
        return map
    }
    private fun auth(){
        var intent= Intent(this, JhAuthctivity::class.java)
        startActivity(intent)
    }
    /**
     * 更新个性信息
     */
    fun updateMyInfo(){
        // Shows the loading message before the map is built, so every exit below must dismiss the
        // dialog.
        showMessage("提交中")
        var map=getInfoMap()
        // A missing image path stops getInfoMap before the user id and token, and such a partial
        // map is not sent.
        if(!map.containsKey("token")){
            dismissLoadingDialog()
            XToast.warning("证件照片为空，请重新上传")
            return
        }
        async {
            try {
                var s= await<String>{
                    restApi.updateMyInfo(map)
                }
                // Only a non-empty reply leads to the auth screen. An empty reply leaves the form
                // open for another try.
                if(!s.isNullOrEmpty()){
                    goAuth()
                }
                dismissLoadingDialog()
            }catch (throwable:Throwable){
                Log.e("request",throwable.localizedMessage)
                dismissLoadingDialog()
            }
        }
    }
    // True only when all six text fields are non-empty, the spinner included. Image paths are not
    // checked here. On false, the submit click does nothing and shows no message.
    fun infoIsComplete():Boolean{

        if(name_et.text.toString().isEmpty()){
            return false
        }

        if(id_number_et.text.toString().isEmpty()){
            return false
        }

        if(id_lose_efficacy_time_et.text.toString().isEmpty()){
            return false
        }

        if(id_driver_license_efficacy_time_et.text.toString().isEmpty()){
                return false

        }

        if(id_driver_license_lose_efficacy_time_et.text.toString().isEmpty()){
            return false
        }
        if(quasi_driving_type_spinner.text.toString().isEmpty()){
            return false
        }

        return true
    }
    // Does nothing when myInfo is null, which is always the case in auth mode.
    fun getInfoFromImage(){

        if(myInfo!=null){

            try{


                if(!myInfo?.name.isNullOrEmpty()){
                    name_et.setText(myInfo?.name)
                }


                if(!myInfo?.idcard.isNullOrEmpty()){
                    id_number_et.setText(myInfo?.idcard)
                }



                // Each date has its own try, so a date that cannot be parsed clears only its own
                // field and resets its timestamp to now. The converToDate then converToString
                // round trip produces the yyyy-MM-dd text that date2TimeStamp is given.
                try{
                    if(!myInfo?.idcardExpDate.isNullOrEmpty()){
                        idcardExpDate= Utils.converToString(Utils.converToDate(myInfo?.idcardExpDate))
                        idLoseEfficacyTimestamp= Utils.date2TimeStamp(idcardExpDate,"yyyy-MM-dd").toLong()
                        id_lose_efficacy_time_et.setText(idcardExpDate.replace("-","/"))
                    }
                }catch (e:Exception){
                    Log.e(TAG,e.localizedMessage)
                    idLoseEfficacyTimestamp=System.currentTimeMillis()
                    id_lose_efficacy_time_et.setText("")
                }


                try{
                    if(!myInfo?.licenseDate.isNullOrEmpty()){
                        licenseDate= Utils.converToString(Utils.converToDate(myInfo?.licenseDate))
                        driverLicenseEfficacyTimestamp= Utils.date2TimeStamp(licenseDate,"yyyy-MM-dd").toLong()
                        id_driver_license_efficacy_time_et.setText(licenseDate.replace("-","/"))
                    }
                }catch (e:Exception){
                    Log.e(TAG,e.localizedMessage)
                    driverLicenseEfficacyTimestamp=System.currentTimeMillis()
                    id_driver_license_efficacy_time_et.setText("")
                }

                try{
                    if(!myInfo?.licenseExpDate.isNullOrEmpty()){
                        licenseExpDate= Utils.converToString(Utils.converToDate(myInfo?.licenseExpDate))
                        driverLicenseLoseEfficacyTimestamp= Utils.date2TimeStamp(licenseExpDate,"yyyy-MM-dd").toLong()
                        id_driver_license_lose_efficacy_time_et.setText(licenseExpDate.replace("-","/"))
                    }
                }catch (e:Exception){
                    Log.e(TAG,e.localizedMessage)
                    driverLicenseLoseEfficacyTimestamp=System.currentTimeMillis()
                    id_driver_license_lose_efficacy_time_et.setText("")
                }


                // Only null is skipped here, so an empty vehicle class still clears the spinner.
                if(myInfo?.vehicleClass!=null){
                    quasi_driving_type_spinner.setText(myInfo?.vehicleClass)
                }

            }catch (e:Exception){
                Log.e(TAG,e.localizedMessage)
            }
        }
    }

    // Opens the picker at the selected field's timestamp, or at the present time when that
    // timestamp is 0. If timerType matches none of the three constants, no picker is shown.
    private fun showTimer() {

     var time=Utils.getYMDHMDate(System.currentTimeMillis())
       if(timerType==IDLOSEEFFICACYDATE){
           if(idLoseEfficacyTimestamp!=0L){
               time=Utils.getYMDHMDate(idLoseEfficacyTimestamp)
               timerPicker?.show(time)
           }else{
               timerPicker?.show(time)
           }

       }else if(timerType==DRIVERLICENSEEFFICACY){
           if(driverLicenseEfficacyTimestamp!=0L){
               time=Utils.getYMDHMDate(driverLicenseEfficacyTimestamp)
               timerPicker?.show(time)
           }else{
               timerPicker?.show(time)
           }
       }else if(timerType==DRIVERLICENSELOSEEFFICACY){
           if(driverLicenseLoseEfficacyTimestamp!=0L){
               time=Utils.getYMDHMDate(driverLicenseLoseEfficacyTimestamp)
               timerPicker?.show(time)
           }else{
               timerPicker?.show(time)
           }
       }

    }
    // Used inside the anonymous listeners, where this refers to the listener rather than the
    // activity.
    internal fun getContentActivity():JhDriverMyInfoActivity{
        return this
    }
    private fun setOnClickLister(){
        // Submit sends only when infoIsComplete holds.
        submit_tv.setOnClickListener(object :OnMultiClickListener(800){
            override fun onMultiClick(v: View) {
                if(getContentActivity().infoIsComplete()){
                    getContentActivity().updateMyInfo()
                }
            }
        })
        // Each date field stores its own type before showTimer, so the later setTime callback
        // updates that same field.
        id_lose_efficacy_time_et.setOnClickListener(object :OnMultiClickListener(200){
            override fun onMultiClick(v: View) {
                timerType=IDLOSEEFFICACYDATE
                showTimer()
            }
        })
        id_driver_license_efficacy_time_et.setOnClickListener(object :OnMultiClickListener(200){
            override fun onMultiClick(v: View) {
                timerType=DRIVERLICENSEEFFICACY
                showTimer()
            }
        })
        id_driver_license_lose_efficacy_time_et.setOnClickListener(object :OnMultiClickListener(200){
            override fun onMultiClick(v: View) {
                timerType=DRIVERLICENSELOSEEFFICACY
                showTimer()
            }
        })
    }
}
