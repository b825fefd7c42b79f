/*
 * Sends the vehicle map through updateUserInfo and uses the reply to decide what the registration
 * screen shows. With code 1 and data present, the reply is converted into a VehicleDetail stored
 * on the activity. Depending on isAuth, either loadConfig runs or setInfoFromServerInfo shows the
 * saved details. Any other code shows the error state together with a toast.
 */
package com.qd.ui.jhdriveractivity

import co.metalab.asyncawait.AsyncController

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qd.api.json.VehicleDetail
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

internal suspend fun AsyncController.runLoadVehicleInfo(
    activity: JhRegisterVehicleInfoActivity,
    vehicleMap: MutableMap<String, Any>
) {
    // 异步逻辑
    val result = await {
        activity.restApi.updateUserInfo(vehicleMap)
    }
    if (result.code == 1) {
        // When the code is 1 but data is null, the error state offers a retry.
        if (result.data == null) {
            activity.findViewById<MultipleStatusView>(com.qd.jhcustomer.R.id.frame_root).showError()
        }
        result.data?.let {
            // The data must be a fastjson JSONObject; the cast throws otherwise. activity.data is
            // set before either branch below runs.
            val data = result.data as JSONObject
            activity.data = JSON.toJavaObject(data, VehicleDetail::class.java)

            // 已审核通过的，显示详情
            if (!activity.isAuth) {
                activity.loadConfig()
            } else
                activity.setInfoFromServerInfo()

            val multipleStatusView =
                activity.findViewById<MultipleStatusView>(com.qd.jhcustomer.R.id.frame_root)
            multipleStatusView.showContent()
        }
    } else {
        val multipleStatusView =
            activity.findViewById<MultipleStatusView>(com.qd.jhcustomer.R.id.frame_root)
        multipleStatusView.showError()
        // A message of "logout" is not shown. A null message falls back to a fixed failure text.
        if (result.message != null) {
            if (result.message != "logout")
                XToast.warning(result.message)
        } else
            XToast.error("获取车辆信息失败")
    }
}
