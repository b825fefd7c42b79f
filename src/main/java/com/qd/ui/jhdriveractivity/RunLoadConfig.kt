/*
 * Loads the three option lists for the vehicle registration screen and fills its spinners from
 * them. The color, length and type requests run one after another through await, so each one
 * finishes before the next begins. The spinners are filled only when all three report code 1. In
 * that case the activity's mapColor, mapLength and mapTruckType maps are rebuilt, keyed by the
 * same text shown in each spinner. In preview mode the saved details and click handlers are
 * applied after the spinners are set up, and then the status view switches to content.
 */
package com.qd.ui.jhdriveractivity

import android.widget.ArrayAdapter

import co.metalab.asyncawait.AsyncController

import com.qd.api.json.ConfigItem
import com.qd.ui.views.QdBetterSpinner
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.XToast

internal suspend fun AsyncController.runLoadConfig(activity: JhRegisterVehicleInfoActivity) {
    // 异步逻辑
    val colorResult = await {
        activity.restApi.getDrivingPermitList("truckColor")
    }
    val lengthResult = await {
        activity.restApi.getDrivingPermitList("truckLength")
    }
    val typeResult = await {
        activity.restApi.getSelectList("truckType")
    }

    // Any failed request sends the whole screen to the error state. The toast below reports the
    // message of the first request that failed.
    if (colorResult.code == 1 && lengthResult.code == 1 && typeResult.code == 1) {
        // A successful but empty list still gets an adapter holding one empty string, so the
        // spinner shows a single blank entry. The response message is then shown as an error toast
        // even though the code was 1.
        if ((colorResult.data as ArrayList<ConfigItem>).isEmpty()) {
            val strings = arrayListOf("")
            val spinnerAdapter = ArrayAdapter(
                activity.activityContext,
                android.R.layout.simple_dropdown_item_1line,
                strings
            )

            val sp =
                activity.findViewById<QdBetterSpinner>(com.qd.jhcustomer.R.id.quasi_driving_type_spinner)
            sp?.setAdapter(spinnerAdapter)
            XToast.error(colorResult.message)
        } else {
            // Items whose label is null or empty are skipped. Every kept item must have a non-null
            // value, or the !! throws. If two items share a label, the spinner lists it twice but
            // the map keeps the value of the later item.
            val strings = (colorResult.data as ArrayList<ConfigItem>).let {
                val strings = ArrayList<String>(it.size)
                // Clearing first stops entries from an earlier load from surviving into this one.
                if (!activity.mapColor.isEmpty()) {
                    activity.mapColor.clear()
                }
                it.forEach { element ->
                    element.label?.let { label ->
                        if (label.isNotEmpty()) {
                            strings.add(element.label!!)
                            activity.mapColor[label] = element.value!!
                        }
                    }
                }
                strings
            }

            val spinnerAdapter = ArrayAdapter(
                activity.activityContext,
                android.R.layout.simple_dropdown_item_1line,
                strings
            )

            // The color labels go to the spinner with id quasi_driving_type_spinner. findViewById
            // returns null when that view is absent, and the safe call then skips setting the
            // adapter.
            val sp =
                activity.findViewById<QdBetterSpinner>(com.qd.jhcustomer.R.id.quasi_driving_type_spinner)
            sp?.setAdapter(spinnerAdapter)

        }

        if ((lengthResult.data as ArrayList<ConfigItem>).isEmpty()) {
            val strings = arrayListOf("")
            val spinnerAdapter = ArrayAdapter(
                activity.activityContext,
                android.R.layout.simple_dropdown_item_1line,
                strings
            )

            val sp =
                activity.findViewById<QdBetterSpinner>(com.qd.jhcustomer.R.id.truck_length_spinner)
            sp?.setAdapter(spinnerAdapter)
            XToast.error(lengthResult.message)
        } else {
            val strings = (lengthResult.data as ArrayList<ConfigItem>).let {
                val strings = ArrayList<String>(it.size)
                // Cleared before refilling, the same as mapColor.
                activity.mapLength.clear()
                it.forEach { element ->
                    element.label?.let { label ->
                        if (label.isNotEmpty()) {
                            strings.add(element.label!!)
                            activity.mapLength[label] = element.value!!

                        }
                    }
                }
                strings
            }

            val spinnerAdapter = ArrayAdapter(
                activity.activityContext,
                android.R.layout.simple_dropdown_item_1line,
                strings
            )

            val sp =
                activity.findViewById<QdBetterSpinner>(com.qd.jhcustomer.R.id.truck_length_spinner)
            sp?.setAdapter(spinnerAdapter)
        }

        if ((typeResult.data as ArrayList<ConfigItem>).isEmpty()) {
            val strings = arrayListOf("")
            val spinnerAdapter = ArrayAdapter(
                activity.activityContext,
                android.R.layout.simple_dropdown_item_1line,
                strings
            )

            val sp =
                activity.findViewById<QdBetterSpinner>(com.qd.jhcustomer.R.id.truck_type_spinner)
            sp?.setAdapter(spinnerAdapter)
            XToast.error(typeResult.message)
        } else {
            // Truck types are read from name and id instead of label and value. Each non-empty
            // name maps to its item's id.
            val strings = (typeResult.data as ArrayList<ConfigItem>).let {
                val strings = ArrayList<String>(it.size)
                activity.mapTruckType.clear()
                it.forEach { element ->
                    element.name?.let { label ->
                        if (label.isNotEmpty()) {
                            strings.add(element.name!!)
                            activity.mapTruckType[label] = element.id

                        }
                    }
                }
                strings
            }

            val spinnerAdapter = ArrayAdapter(
                activity.activityContext,
                android.R.layout.simple_dropdown_item_1line,
                strings
            )

            val sp =
                activity.findViewById<QdBetterSpinner>(com.qd.jhcustomer.R.id.truck_type_spinner)
            sp?.setAdapter(spinnerAdapter)
        }

        // 预览时，显示已有信息
        if (activity.isPreview) {
            // This runs only after all three spinners have adapters and all three maps are
            // rebuilt.
            activity.setInfoFromServerInfo()
            activity.setOnClickLister()
        }

        val multipleStatusView =
            activity.findViewById<MultipleStatusView>(com.qd.jhcustomer.R.id.frame_root)
        // The content view is reached only on this path, where all three codes were 1, even if
        // some lists came back empty.
        multipleStatusView.showContent()
    } else {
        val multipleStatusView =
            activity.findViewById<MultipleStatusView>(com.qd.jhcustomer.R.id.frame_root)
        multipleStatusView.showError()
        // For example, if color has code 1 and length has code 0, length is chosen even when type
        // also failed. If color and length both succeed, type must be the failed one.
        val failed = if (colorResult.code != 1) colorResult else if (lengthResult.code != 1) lengthResult else typeResult
        if (failed.message != null) {
            // A message of "logout" gets no toast at all. A null message falls back to a generic
            // error toast.
            if (failed.message != "logout")
                XToast.warning(failed.message)
        } else
            XToast.error("Error")
    }
}
