/*
 * Handles the submit button. While activity.infoIsComplete() is false it only shows a warning
 * toast. Otherwise it asks for confirmation in a SweetAlertDialog, and the confirm button
 * dismisses the dialog and calls activity.updateMyInfo().
 */
package com.qd.ui.jhdriveractivity

import android.view.View

import cn.pedant.SweetAlert.SweetAlertDialog

import com.qd.ui.biz.Utils
import com.qd.ui.overwrite.OnMultiClickListener
import com.youth.xframe.widget.XToast

internal class SubmitClickListener(
    private val activity: JhRegisterVehicleInfoActivity,
    delay: Int
) : OnMultiClickListener(delay) {
    override fun onMultiClick(v: View) {
        if (!activity.infoIsComplete()) {
            XToast.warning("信息不完整，无法提交")
            return
        }
        val sweetAlertDialog = SweetAlertDialog(activity.contentActivity, SweetAlertDialog.NORMAL_TYPE)
        sweetAlertDialog.setTitleText("车辆注册")
            .setContentText("确认提交车辆信息？")
            .setConfirmText("确认")
            .setCancelText("取消")
            .setConfirmClickListener { sDialog ->
                sDialog.dismissWithAnimation()
                activity.updateMyInfo()
            }.show()

        // These window attributes are changed after show(). They widen the dialog to the screen
        // width given by Utils.getScreen and give its window a transparent background.
        val lp = sweetAlertDialog.window?.attributes
        lp?.width = Utils.getScreen(activity.contentActivity).width()
        sweetAlertDialog.window?.attributes = lp
        sweetAlertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
