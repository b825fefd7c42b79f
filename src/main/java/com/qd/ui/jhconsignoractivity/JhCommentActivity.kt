/*
 * Lets the user rate the other party of a shipment. onCreate reads the shipment ID and number from
 * the intent and shapes the rating rows by restApi.userId. loadData fetches the rated person
 * through showdoRate, and setData fills the name, status, score and avatar. The submit button runs
 * checkRating, then getSubmitData builds the request from the rating bars and the text box, and
 * submitData sends it through feedback. On success a CommentEvent is posted and the screen closes.
 * The field detail is written by loadData and read by setData and getSubmitData, so a submit
 * before it loads sends evaluatedPersonID -1.
 */
package com.qd.ui.jhconsignoractivity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import co.metalab.asyncawait.async

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.cbman.roundimageview.RoundImageView
import com.qd.api.json.CommentUserInfo
import com.qd.jhcustomer.R
import com.qd.ui.Ratingbar.BaseRatingBar
import com.qd.ui.base.BaseActivity
import com.qd.ui.biz.Utils
import com.qd.ui.event.CommentEvent
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.qd.viewlibrary.GlideUtils
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

import org.greenrobot.eventbus.EventBus

class JhCommentActivity : BaseActivity() {

    /**
     * Stays -1 when the intent has no "shipmentID" extra, and is then sent as -1 by both the load
     * and the submit request.
     */
    var shipmentID: Int =-1 //运单ID
    var shipmentNo: String = ""  //运单编号

    /**
     * Holds the first element of the showdoRate result array. It is null until loadData succeeds,
     * and getSubmitData falls back to -1 and "" while it is still null.
     */
    var detail: CommentUserInfo? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied before setContentView so the layout is inflated with the theme already set.
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(this)
        setContentView(R.layout.activity_jh_comment)

        shipmentID = intent.getIntExtra("shipmentID", -1)
        val shipmentNoTemp=intent.getStringExtra("shipmentNo")
        // The default "" is replaced only by a non-empty extra, so shipmentNo never becomes null.
        if(shipmentNoTemp.isNullOrEmpty()==false){
            shipmentNo = intent.getStringExtra("shipmentNo")
        }

        // userId 4 shows row D and labels rows A to D. userId 3 hides row D and relabels rows A to
        // C. Any other value keeps the layout's own labels and visibility. These labels must stay
        // in step with the per-row toasts in checkRating and the score keys in getSubmitData.
        if (restApi!!.userId == 4) {
            val liD = findViewById<LinearLayout>(R.id.rating_bar_d_layout)
            liD.visibility = View.VISIBLE

            findViewById<TextView>(R.id.rating_bar_a_tv).text = "运输效率"
            findViewById<TextView>(R.id.rating_bar_b_tv).text = "运输安全"
            findViewById<TextView>(R.id.rating_bar_c_tv).text = "服务质量"
            findViewById<TextView>(R.id.rating_bar_d_tv).text = "满意度"
        } else if (restApi!!.userId == 3) {
            val liD = findViewById<LinearLayout>(R.id.rating_bar_d_layout)
            liD.visibility = View.GONE

            findViewById<TextView>(R.id.rating_bar_a_tv).text = "装卸效率"
            findViewById<TextView>(R.id.rating_bar_b_tv).text = "诚信度"
            findViewById<TextView>(R.id.rating_bar_c_tv).text = "满意度"
        }
        // For userId 3 or 5 the row of quick phrases is hidden and the hint of the text box is
        // cleared.
        if ((restApi!!.userId == 3) || (restApi!!.userId == 5)) {
            val liPer = findViewById<LinearLayout>(R.id.personality_ll)//个性化评价
            liPer.visibility = View.GONE
            findViewById<EditText>(R.id.et_evaluate).setHint("")//描述
        }

        // Swiping back finishes the activity. The registration is removed again in onDestroy.
        SlideBack.with(this)
            .haveScroll(true)
            .callBack(object : SlideBackCallBack{
                override fun onSlideBack() {
                    finish()
                }
            })
            .register()

        // The loading state stays until loadData calls showContent or showError. Retry from the
        // error state runs loadData again.
        findViewById<MultipleStatusView>(R.id.frame_root).showLoading()

        loadData()
        findViewById<MultipleStatusView>(R.id.frame_root).setOnRetryClickListener({
            loadData()
        })

        //准时
        findViewById<TextView>(R.id.punctuality_view).setOnClickListener {
            // Each tag appends a space and the phrase to the current text, so "ok" becomes "ok 准时"
            // and empty text becomes " 准时". Tapping a tag twice appends it twice.
            val evaluation = findViewById<EditText>(R.id.et_evaluate).text.toString()
            findViewById<EditText>(R.id.et_evaluate).setText("$evaluation 准时")
        }
        //规范专业
        findViewById<TextView>(R.id.standard_view).setOnClickListener {
            val evaluation = findViewById<EditText>(R.id.et_evaluate).text.toString()
            findViewById<EditText>(R.id.et_evaluate).setText("$evaluation 规范专业")
        }
        //守信用
        findViewById<TextView>(R.id.trustworthy_view).setOnClickListener {
            val evaluation = findViewById<EditText>(R.id.et_evaluate).text.toString()
            findViewById<EditText>(R.id.et_evaluate).setText("$evaluation 守信用")
        }
        //字数
        findViewById<EditText>(R.id.et_evaluate).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Shows the current length of the text, which counts the spaces and phrases added
                // by the tags.
                findViewById<TextView>(R.id.account_words_view).text = "${p0?.length}"
            }

        })

        //提交
        findViewById<LinearLayout>(R.id.submit_ll).setOnClickListener(object : OnMultiClickListener(800){
            override fun onMultiClick(v: View) {
                submit()
            }
        })

    }
    //拼Map参数
    private fun getMap(): Map<String, Any> {
        // Query for showdoRate: the shipment, the user type and the session token.
        return mutableMapOf<String, Any>().apply {
            put("shipmentID",shipmentID)
            put("type",restApi!!.userType)
            put("token",restApi!!.token)
        }
    }
    private fun loadData() {
        val map = getMap()
        async(this) {
            // await runs the request off the UI thread, and the code after it resumes inside the
            // async block bound to this activity.
            val result = await { restApi!!.showdoRate(map) }
            // A code of 1 means success. Null data and an empty array both still end in the error
            // state, so retry stays available.
            if (result.code == 1) {
                if (result.data == null) {
                    findViewById<MultipleStatusView>(R.id.frame_root).showError()
                } else {
                    val list = result.data as JSONArray
                    if (list.size == 0) {
                        findViewById<MultipleStatusView>(R.id.frame_root).showError()
                    } else {
                        // Only the first entry is converted to CommentUserInfo, and any further
                        // entries are ignored.
                        val jsonobject = list.get(0) as JSONObject
                        detail = JSON.toJavaObject(jsonobject, CommentUserInfo::class.java)
                        setData()
                        findViewById<MultipleStatusView>(R.id.frame_root).showContent()
                    }
                }
            } else {
                findViewById<MultipleStatusView>(R.id.frame_root).showError()
                // A null message logs and shows an error toast. "logout" shows nothing, "" shows a
                // generic warning, and any other text is shown as it is.
                when (result.message) {
                    null -> {
                        Log.e("BaseActivity", "获取信息出错")
                        XToast.error("获取信息出错")
                    }
                    "logout" -> {
                        // no message shown for logout
                    }
                    "" -> {
                        XToast.warning("获取信息出错")
                    }
                    else -> {
                        XToast.warning("${result.message}")
                    }
                }
            }
        }
    }

    private fun setData() {
        if (detail != null) {
            // A null or empty field blanks the view, so no placeholder text from the layout
            // remains.
            if (detail!!.getCustomerName().isNullOrEmpty() == false) {
                findViewById<TextView>(R.id.driver_name_view).text = detail!!.getCustomerName()
            } else {
                findViewById<TextView>(R.id.driver_name_view).text = ""
            }
            if (detail!!.getStatus().isNullOrEmpty() == false) {
                findViewById<TextView>(R.id.rz_tv).text = detail!!.getStatus()
            } else {
                findViewById<TextView>(R.id.rz_tv).text = ""
            }

            if (detail!!.getAssess().isNullOrEmpty() == false) {
                // Parsed as a double and shown with one decimal, so "4" displays as "4.0". Text
                // that is not numeric throws NumberFormatException here.
                val assess = detail!!.getAssess()!!.toDouble()
                findViewById<TextView>(R.id.tv_rating_my).text = String.format("%.1f", assess)
            } else {
                findViewById<TextView>(R.id.tv_rating_my).text = ""
            }
            if (detail!!.getAssess().isNullOrEmpty() == false) {
                val assess = detail!!.getAssess()!!.toDouble()
                findViewById<TextView>(R.id.tv_rating_my).text = String.format("%.1f", assess)
            } else {
                findViewById<TextView>(R.id.tv_rating_my).text = ""
            }
            //头像
            if (detail!!.getPhoto().isNullOrEmpty() == false) {
                // The photo value is split on "=" and only the last piece goes to
                // Utils.getServerImage. For example, "a?f=x.png" gives "x.png", and a value with
                // no "=" is used whole.
                val photoParts = detail!!.getPhoto().orEmpty().split("=")
                val useImage = photoParts.last()
                val imageUrl = Utils.getServerImage(useImage)
                GlideUtils.initImageWithFileCache(this, imageUrl, findViewById<RoundImageView>(R.id.tv_user_icon))
            }
        }
    }


    //判断评分
    private fun checkRating(): Boolean {
        // rating.toInt() truncates, so any rating below 1, such as 0.5, counts as unrated. Rows
        // are checked in the order A, B, C and then D, and the toast for the first unrated row is
        // shown. For a userId other than 3 or 4 these checks never block.
        if (findViewById<BaseRatingBar>(R.id.evaluate_rating_a_bar).rating.toInt() <= 0) {
            when (restApi!!.userId) {
                4 -> {
                    XToast.warning("运输效率未评分无法提交")
                    return false
                }
                3 -> {
                    XToast.warning("装卸效率未评分无法提交")
                    return false
                }
            }
        }
        if (findViewById<BaseRatingBar>(R.id.evaluate_rating_b_bar).rating.toInt() <= 0) {
            when (restApi!!.userId) {
                4 -> {
                    XToast.warning("运输安全未评分无法提交")
                    return false
                }
                3 -> {
                    XToast.warning("诚信度未评分无法提交")
                    return false
                }
            }
        }
        if (findViewById<BaseRatingBar>(R.id.evaluate_rating_c_bar).rating.toInt() <= 0) {
            when (restApi!!.userId) {
                4 -> {
                    XToast.warning("服务质量未评分无法提交")
                    return false
                }
                3 -> {
                    XToast.warning("满意度未评分无法提交")
                    return false
                }
            }
        }
        // Row D is required only for userId 4, matching the only case where onCreate shows it.
        if (restApi!!.userId == 4) {
            if (findViewById<BaseRatingBar>(R.id.evaluate_rating_d_bar).rating.toInt() <= 0) {
                XToast.warning("满意度未评分无法提交")
                return false
            }
        }
        return true
    }
    //点击提交按钮
    fun submit() {
        // Validation runs before the progress message, so a rejected form never shows it.
        // hideLoadingView runs in submitData once the response arrives.
        if (checkRating() == false) return
        showMessage("提交中")
        submitData()
    }

    //拼Map参数
    private fun getSubmitData(): Map<String, Any> {
        // Builds the body for feedback. The keys are always present, except the score keys, which
        // depend on userId.
        return mutableMapOf<String, Any>().apply {
            put("type","appraise")
            put("personType", restApi!!.userType)
            put("shipmentID", shipmentID)
            put("shipmentNo", shipmentNo)
            if (detail != null) {
                put("evaluatedPersonID", detail!!.getScustomerID())
                if (detail!!.getCustomerName().isNullOrEmpty()==false){
                    put("evaluatedPerson", detail!!.getCustomerName())
                }else{
                    put("evaluatedPerson", "")
                }
            }else{
                put("evaluatedPersonID", -1)
                put("evaluatedPerson", "")
            }
            if (restApi!!.name.isNullOrEmpty()==false){
                put("assessPerson", restApi!!.name)
            }else{
                put("assessPerson", "")
            }

            val rateReason = findViewById<EditText>(R.id.et_evaluate).text.toString()
            if (rateReason.isEmpty() == false) {
                put("rateReason", rateReason)
            }else{
                put("rateReason", "")
            }

            // For userId 4 the bars map B→scoreD, A→scoreE, C→scoreF and D→scoreG, with scoreA to
            // scoreC sent as "". For userId 3 they map B→scoreA, A→scoreB and C→scoreC, with
            // scoreD to scoreG sent as "". For example, userId 3 with A=5, B=3 and C=4 sends
            // scoreA 3, scoreB 5 and scoreC 4. Any other userId sends no score keys.
            when (restApi!!.userId) {
                4 -> {
                    put("scoreA", "")
                    put("scoreB", "")
                    put("scoreC", "")

                    put("scoreD", findViewById<BaseRatingBar>(R.id.evaluate_rating_b_bar).rating.toInt())
                    put("scoreE",findViewById<BaseRatingBar>(R.id.evaluate_rating_a_bar).rating.toInt())
                    put("scoreF", findViewById<BaseRatingBar>(R.id.evaluate_rating_c_bar).rating.toInt())
                    put("scoreG", findViewById<BaseRatingBar>(R.id.evaluate_rating_d_bar).rating.toInt())
                }
                3 -> {
                    put("scoreA", findViewById<BaseRatingBar>(R.id.evaluate_rating_b_bar).rating.toInt())
                    put("scoreB", findViewById<BaseRatingBar>(R.id.evaluate_rating_a_bar).rating.toInt())
                    put("scoreC", findViewById<BaseRatingBar>(R.id.evaluate_rating_c_bar).rating.toInt())

                    put("scoreD", "")
                    put("scoreE", "")
                    put("scoreF", "")
                    put("scoreG", "")
                }
            }
            put("anonymous", true)
            put("assessPersonID", restApi!!.getUserIdServer())
            put("token",restApi!!.token)
        }
    }

    private fun submitData() {
        val map = getSubmitData()
        async(this) {
            val result = await { restApi!!.feedback(map) }
            // Dismissed before the result is checked, so it clears on both success and failure.
            hideLoadingView()
            if (result.code == 1) {
                // Posted before finish, so subscribers receive the shipmentID of the rated
                // shipment while this screen is closing.
                EventBus.getDefault().post(CommentEvent(shipmentID))
                XToast.success("提交成功")
                finish()
            } else {
                // On failure the screen stays open so the user can submit again. A null or empty
                // message shows "未知错误", "logout" shows nothing, and any other message is shown as
                // it is.
                if (result.message == null) {
                    XToast.error("未知错误")
                } else if (result.message == "logout") {
                    // no message shown for logout
                } else if (result.message == "") {
                    XToast.error("未知错误")
                } else {
                    XToast.warning("${result.message}")
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // mTitleBar is inherited from BaseActivity and is set up here, after onCreate has
        // finished.
        mTitleBar.setHideApply()
        mTitleBar.setTitleName(getString(R.string.comment))
    }


    override fun onDestroy() {
        // Undoes the SlideBack.register call made in onCreate.
        SlideBack.unregister(this)
        super.onDestroy()
    }
}
