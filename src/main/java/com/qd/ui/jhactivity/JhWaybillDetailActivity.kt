/*
 * Shows one waybill's details, with an optional map of its live position and recorded track.
 * onCreate binds the map view and the two list adapters, reads the waybill id and the track flag
 * from the intent, then calls loadData. loadData fetches the detail and passes the parsed
 * WayBillDetail to loadStation, loadWaybillInfo and loadCargoDetailInfo, which fill the stop list,
 * the header text views and the cargo list. When the track is enabled and the detail succeeded, a
 * second request feeds showTrack, and only then does the status view switch to content. The
 * current-location button separately fetches a position, stores it in center and drops a marker
 * there.
 */
package com.qd.ui.jhactivity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import co.metalab.asyncawait.async
import co.metalab.asyncawait.await
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.MapsInitializer
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.qd.api.json.GpsLocation
import com.qd.api.json.WayBillDetail
import com.qd.data.CargoInfoItem
import com.qd.data.StationItem
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.data.JhWaybillInfo
import com.qd.ui.data.TrackInfo
import com.qd.ui.layout.MapContainer
import com.qd.ui.overwrite.OnMultiClickListener
import com.qd.ui.util.StatusBarUtil
import com.qd.viewlibrary.CargoDetailListViewAdapter
import com.qd.viewlibrary.StationListViewAdapter
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack
import com.xuexiang.xui.widget.statelayout.MultipleStatusView
import com.youth.xframe.widget.NoScrollListView
import com.youth.xframe.widget.XToast

class JhWaybillDetailActivity : BaseActivity() {
    /**
     * Set once by init from mapView. Markers and camera moves go through it, while the polyline
     * calls fetch the map from the view again.
     */
    private var aMap: AMap? = null
    private var cargoInfoListView: NoScrollListView? = null
    private var cargoInfoListViewAdapter: CargoDetailListViewAdapter? = null

    /**
     * Read from the intent in onCreate and forced to false unless restApi.userId is 3. When it is
     * false, loadData shows content right after the detail and never requests the track.
     */
    var isShowTrackMap = false
    private lateinit var mapView: MapView
    private var stationListView: NoScrollListView? = null
    private var stationListViewAdapter: StationListViewAdapter? = null
    /**
     * Taken from the "shipmentID" extra, defaulting to 0, and sent with every request through the
     * map property.
     */
    private var waybillId: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(this)
        setContentView(R.layout.activity_jh_waybill_detal)
        mapView = findViewById<MapView>(R.id.textureMapView)
        // The MapView must receive onCreate with the saved state before init reads its map. The
        // lifecycle overrides below forward pause, resume, save and destroy in the same way.
        mapView.onCreate(savedInstanceState)
        init()
        MapsInitializer.loadWorldGridMap(true)
        val mapContainer = findViewById<MapContainer>(R.id.map_container)
        mapContainer.setScrollView(findViewById<NestedScrollView>(R.id.scrollView))
        isShowTrackMap = intent.getBooleanExtra("isShowTrackMap", false)
        if (restApi.userId != 3) {
            isShowTrackMap = false
        }
        stationListView = findViewById<NoScrollListView>(R.id.station_list_view)
        stationListViewAdapter = StationListViewAdapter(this@JhWaybillDetailActivity)
        stationListView?.setAdapter(stationListViewAdapter)
        waybillId = intent.getIntExtra("shipmentID", 0)
        this.cargoInfoListView =
            findViewById(R.id.cargo_detail_list_view)
        this.cargoInfoListViewAdapter = CargoDetailListViewAdapter(this)
        cargoInfoListView?.setAdapter(this.cargoInfoListViewAdapter)
        // Swiping back closes the activity; onDestroy undoes this registration.
        SlideBack.with(this).haveScroll(true).callBack(SlideBackCallBack {
            finish()
        }).register()
        val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
        // Tapping the status view retries the whole load, including the track request when it is
        // enabled.
        frame_root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadData()
            }

        })
        // The loading state stays up until loadData reaches showContent or showError.
        frame_root.showLoading()
        loadData()
        setOnClickLister()
    }

    private fun setOnClickLister() {
        val tvNowLocation = findViewById<TextView>(R.id.tvNowLocation)
        tvNowLocation.setOnClickListener(object : OnMultiClickListener(200) {
            override fun onMultiClick(v: View?) {
                val map = map
                async {
                    var response =
                        await { restApi.getShipmentLocation(map) }
                    // Code 1 means success. The data object is parsed into a GpsLocation whose
                    // coordinates replace center before moveToCenterShowmarker runs, so the camera
                    // and the marker use the new position.
                    if (response.code == 1) {
                        if (response.data != null) {
                            Log.e("BaseActivity", JSON.toJSONString(response.data))
                            val obj = response.data as JSONObject?
                            if (obj != null) {
                                val gpsLocation = JSON.toJavaObject(
                                    obj,
                                    GpsLocation::class.java
                                )
                                center = LatLng(gpsLocation.lat, gpsLocation.lon)
                                moveToCenterShowmarker(gpsLocation.adr)
                            } else {
                                XToast.warning("暂无数据")
                            }
                        } else {
                            XToast.warning("暂无数据")
                        }
                    } else if (response.message != null) {
                        if (response.message != "logout") {
                            if (!response.message.isNullOrEmpty()) {
                                XToast.warning(response.message)
                            }
                        }
                    } else {
                        Log.e("BaseActivity", "获取订单详情出错")
                    }
                }
            }
        })
    }

    /**
     * Centres the camera on the center field at zoom 14 and adds a car marker whose info window
     * shows addr as its snippet. The caller must set center first. Each call adds another marker.
     * If aMap is null, addMarker yields null and the !! below throws.
     */
    fun moveToCenterShowmarker(addr: String?) {
        aMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                center, 14f
            )
        )
        aMap?.invalidate()
        val optionsMarker = MarkerOptions().position(
            center
        ).snippet(addr).visible(true)
            .icon(
                BitmapDescriptorFactory.fromResource(R.drawable.car)
            )
        val marker = aMap?.addMarker(optionsMarker)
        marker!!.showInfoWindow()
    }

    /**
     * Hides the three views that make up the map section: the track title, the map container and
     * llMap.
     */
    private fun hideMap() {
        val track_title_tv = findViewById<TextView>(R.id.track_title_tv)
        track_title_tv.visibility = View.GONE
        val map_container = findViewById<MapContainer>(R.id.map_container)
        map_container.visibility = View.GONE
        val llMap = findViewById<LinearLayout>(R.id.llMap)
        llMap.visibility = View.GONE
    }

    /**
     * 初始化AMap对象
     */
    private fun init() {
        // Only the first call fetches the map, so repeated calls keep the same AMap instance.
        if (aMap == null) {
            aMap = mapView.map
        }
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    /**
     * Camera target shared by moveToCenter and moveToCenterShowmarker. It keeps this initial value
     * until a location response replaces it.
     */
    var center = LatLng(39.8965, 116.4074)

    fun moveToCenter() {
        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14F))
        aMap?.invalidate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Adds start and end markers when they are given and draws the points as one blue polyline of
     * width 20. It then animates the camera to the bounds of all points plus start and end, with a
     * padding of 30. The same drawing steps appear in the second half of showTrack.
     */
    private fun drawTrackOnMap(points: List<LatLng>, start: LatLng?, end: LatLng?) {
        val areaBoundsBuilder = LatLngBounds.Builder()
        val polylineOptions = PolylineOptions().color(Color.BLUE).width(20f)
        if (start != null) {
            val startLocation = LatLng(start.latitude, start.longitude)
            val startMarker = MarkerOptions().position(startLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point))
            aMap?.addMarker(startMarker)
        }
        if (end != null) {
            val endLocation = LatLng(end.latitude, end.longitude)
            val endMarker = MarkerOptions().position(endLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point))
            aMap?.addMarker(endMarker)
        }
        // Each point goes both into the line and into the bounds, so the camera frame covers the
        // whole route.
        val it = points.iterator()
        while (it.hasNext()) {
            val point = it.next()
            val temp =
                LatLng(point.latitude, point.longitude)
            polylineOptions.add(temp)
            areaBoundsBuilder.include(temp)
        }
        // Start and end are added to the bounds separately because they need not be among the
        // points.
        if (start != null) {
            areaBoundsBuilder.include(start)
        }
        if (end != null) {
            areaBoundsBuilder.include(end)
        }
        val map = findViewById<MapView>(R.id.textureMapView)
        map.map.addPolyline(polylineOptions)
        aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(areaBoundsBuilder.build(), 30))
    }

    /**
     * Builds a new LinkedHashMap on each read, holding shipmentID and then token. A token changed
     * in restApi is therefore picked up by the next request.
     */
    private val map: Map<String, Any>
        get() {
            val map: MutableMap<String, Any> = LinkedHashMap()
            map["shipmentID"] = waybillId
            map["token"] = restApi.token
            return map
        }

    private fun loadData() {
        // Read once, so the detail request and the track request send the same id and token.
        val map = map
        async {
            var detailLoaded = false
            val res = await { restApi.getWayBillDetail(map) }
            // The three fill methods run in order inside the try. A cast or parse failure, or an
            // exception from any of them, switches to the error state, and views filled before the
            // failure keep their new text.
            if (res.code == 1) {
                if (res.data != null) {
                    try {
                        val obj = res.data as JSONObject?
                        val wayBillDetail =
                            JSON.toJavaObject(obj, WayBillDetail::class.java)
                        loadStation(wayBillDetail)
                        loadWaybillInfo(wayBillDetail)
                        loadCargoDetailInfo(wayBillDetail)
                        detailLoaded = true
                        // With the track enabled, content stays hidden until the track request
                        // completes.
                        if (!isShowTrackMap) {
                            val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                            frame_root.showContent()
                        }
                    } catch (e: Exception) {
                        val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                        frame_root.showError()
                        Log.e("BaseActivity", e.getLocalizedMessage())
                    }
                } else {
                    val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                    frame_root.showError()
                }
            } else {
                val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                frame_root.showError()
                if (res.message != null) {
                    if (res.message != "logout") {
                        if (!res.message.isNullOrEmpty()) {
                            XToast.warning(res.message)
                        }
                    }
                } else {
                    Log.e("BaseActivity", "获取订单详情出错")
                }
            }
            // The track is requested only after the details loaded, so a failed detail request keeps
            // its error state.
            if (!isShowTrackMap || !detailLoaded) {
                return@async
            }
            val trackRes = await { restApi.getWayBillTrack(map) }
            if (trackRes.code == 1) {
                if (trackRes.data != null) {
                    try {
                        // An empty object means no track points, so content is shown without
                        // drawing. A null data field also shows content, but a failing code shows
                        // the error state even though the detail loaded.
                        val obj = trackRes.data as JSONObject?
                        if (obj!!.size == 0) {
                            val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                            frame_root.showContent()
                            return@async
                        }
                        val trackInfo = JSON.toJavaObject(obj, TrackInfo::class.java)
                        showTrack(trackInfo)
                        val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                        frame_root.showContent()
                    } catch (e: Exception) {
                        val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                        frame_root.showError()
                        // A track that cannot be parsed or drawn toasts the exception message and
                        // also logs it.
                        XToast.warning(e.getLocalizedMessage())
                        Log.e("BaseActivity", e.getLocalizedMessage())
                    }
                } else {
                    val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                    frame_root.showContent()
                }
            } else {
                val frame_root = findViewById<MultipleStatusView>(R.id.frame_root)
                frame_root.showError()
                if (trackRes.message != null) {
                    if (trackRes.message != "logout") {
                        if (!trackRes.message.isNullOrEmpty()) {
                            XToast.warning(trackRes.message)
                        }
                    }
                } else {
                    Log.e("BaseActivity", "获取运单轨迹出错")
                }
            }
        }
    }

    /**
     * Turns a TrackInfo into map overlays. The first entry of the start list and of the end list
     * become markers, and the GPS points, with consecutive repeats dropped, become the polyline
     * and the camera bounds. For example, points A, A, B, A become A, B, A, because each point is
     * compared only with the last kept one.
     */
    fun showTrack(trackInfo: TrackInfo) {
        val pathRecord = ArrayList<LatLng>()
        var start: LatLng? = null
        if (trackInfo.getStart().size != 0) {
            start = LatLng(
                trackInfo.getStart().get(0).latitude,
                trackInfo.getStart().get(0).longitude
            )
        }
        var end: LatLng? = null
        if (trackInfo.getEnd().size != 0) {
            end = LatLng(trackInfo.getEnd().get(0).latitude, trackInfo.getEnd().get(0).longitude)
        }
        // A null or empty GPS list leaves pathRecord empty, so only the markers are drawn and the
        // bounds come from start and end alone.
        if (trackInfo.getGps() != null && trackInfo.getGps().size != 0) {
            val it = trackInfo.getGps().iterator()
            while (it.hasNext()) {
                val gpsBean = it.next()
                if (pathRecord.size != 0) {
                    // skip a point identical to the previous one
                    if (!(pathRecord[pathRecord.size - 1].latitude == gpsBean.latitude && pathRecord[pathRecord.size - 1].longitude == gpsBean.longitude)) {
                        pathRecord.add(LatLng(gpsBean.latitude, gpsBean.longitude))
                    }
                } else {
                    pathRecord.add(LatLng(gpsBean.latitude, gpsBean.longitude))
                }
            }
        }
        val areaBoundsBuilder = LatLngBounds.Builder()
        val polylineOptions = PolylineOptions().color(Color.BLUE).width(20f)
        if (start != null) {
            val startLocation = LatLng(start.latitude, start.longitude)
            val startMarker = MarkerOptions().position(startLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point))
            aMap?.addMarker(startMarker)
        }
        if (end != null) {
            val endLocation = LatLng(end.latitude, end.longitude)
            val endMarker = MarkerOptions().position(endLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point))
            aMap?.addMarker(endMarker)
        }
        if (pathRecord.size != 0) {
            val it = pathRecord.iterator()
            while (it.hasNext()) {
                val point = it.next()
                val temp = LatLng(point.latitude, point.longitude)
                polylineOptions.add(temp)
                areaBoundsBuilder.include(temp)
            }
        }
        if (start != null) {
            areaBoundsBuilder.include(start)
        }
        if (end != null) {
            areaBoundsBuilder.include(end)
        }
        val map = findViewById<MapView>(R.id.textureMapView)
        map.map.addPolyline(polylineOptions)
        aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(areaBoundsBuilder.build(), 30))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The title bar is configured here, after onCreate: its apply control is hidden and the
        // title text is set.
        mTitleBar.setHideApply()
        mTitleBar.setTitleName("运单详情")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the SlideBack registration from onCreate, then destroys the map view.
        SlideBack.unregister(this)
        mapView.onDestroy()
    }

    /**
     * Rebuilds the cargo list from movementLine. It clears the adapter, adds one CargoInfoItem per
     * line, reinstalls the operate-click listener and notifies the adapter. The notify also runs
     * when movementLine is empty, so old rows disappear.
     */
    fun loadCargoDetailInfo(info: WayBillDetail) {
        cargoInfoListViewAdapter?.clearAll()
        if (!info.movementLine.isEmpty()) {
            for (bean in info.movementLine) {
                val item = CargoInfoItem()
                if (!bean.product_name.isNullOrEmpty()) {
                    item.cargoName = bean.product_name
                } else {
                    item.cargoName = ""
                }
                // Each amount joins the three values' text with unit labels and newlines. If the
                // values print as 2, 3 and 1.5, planAmount is "2件 \n3吨 \n1.5方".
                val planAmount =
                    bean.ship_weight.toString() + "件 \n" + bean.ship_qty.toString() + "吨 \n" + bean.ship_volume.toString() + "方"
                item.planAmount = planAmount
                val loadedAmount =
                    bean.load_weight.toString() + "件 \n" + bean.load_qty.toString() + "吨 \n" + bean.load_volume.toString() + "方"
                item.loadAmount = loadedAmount
                val unloadedAmount =
                    bean.unload_weight.toString() + "件 \n" + bean.unload_qty.toString() + "吨 \n" + bean.unload_volume.toString() + "方"
                // tms_no becomes the item's code. A null or empty value is stored as "", so the
                // click handler below treats it as absent.
                if (!bean.tms_no.isNullOrEmpty()) {
                    item.code = bean.tms_no
                } else {
                    item.code = ""
                }
                item.unloadAmount = unloadedAmount
                cargoInfoListViewAdapter?.add(item)
            }
        }
        cargoInfoListViewAdapter?.setOnItemOperateClickListener(object :
            CargoDetailListViewAdapter.OnItemOperateClickListener {
            // Opens CodeActivity with the row's code in the "code" extra. An empty code gives a
            // warning toast instead.
            override fun onOperateClick(position: Int) {
                var item = cargoInfoListViewAdapter?.getItem(position)
                if (item != null) {
                    if (!item.code.isNullOrEmpty()) {
                        val intent = Intent(this@JhWaybillDetailActivity, CodeActivity::class.java)
                        intent.putExtra("code", item.code)
                        startActivity(intent)
                    } else {
                        XToast.warning("二维码为空")
                    }
                }
            }

        })
        cargoInfoListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Copies WayBillDetail fields into a JhWaybillInfo, replacing null or empty values with "",
     * then writes that item into the header text views. The item is not kept after the method
     * returns.
     */
    fun loadWaybillInfo(info: WayBillDetail) {
        val item = JhWaybillInfo()
        // A distance whose integer value is 0 shows nothing; a distance of 12 becomes "共12公里".
        if (info.distance.toInt() == 0) {
            item.distanceString = ""
        } else {
            item.distanceString = "共" + info.distance.toInt() + "公里"
        }
        if (info.distance.toInt() == 0) {
            item.distanceString = ""
        } else {
            item.distanceString = "共" + info.distance.toInt() + "公里"
        }
        // The status picks the label's background by range: up to 30, 40 to 60, 70 to 90, and
        // above 90. A value between these ranges, such as 35 or 65, matches no branch and keeps
        // the background the label already has.
        val intStatus = info.shipmentStatus.toInt()
        val statusName = findViewById<TextView>(R.id.waybill_status_tv)
        statusName.text = info.shipmentStatusLabel
        if (intStatus <= 30) {
            val waybillStatus = findViewById<TextView>(R.id.waybill_status_tv)
            waybillStatus.setBackgroundResource(R.drawable.order_orange1_shape_corner)
        }
        if (intStatus in 40..60) {
            val waybillStatus = findViewById<TextView>(R.id.waybill_status_tv)
            waybillStatus.setBackgroundResource(R.drawable.order_start1_shape_corner)
        }
        if (intStatus in 70..90) {
            val waybillStatus = findViewById<TextView>(R.id.waybill_status_tv)
            waybillStatus.setBackgroundResource(R.drawable.order_finish1_shape_corner)
        }
        if (intStatus > 90) {
            val waybillStatus = findViewById<TextView>(R.id.waybill_status_tv)
            waybillStatus.setBackgroundResource(R.drawable.order_gray1_shape_corner)
        }
        // Name and phone are joined by two spaces. When only one of them is present, that one is
        // shown alone.
        var driver = ""
        if (!info.driver1Name.isNullOrEmpty()) {
            driver = "" + info.driver1Name
        }
        if (!info.driver1Tel.isNullOrEmpty()) {
            if (driver.isEmpty()) {
                driver += info.driver1Tel
            } else {
                driver = "$driver  ${info.driver1Tel}"
            }
        }
        item.driver = driver
        if (!info.trucksLength.isNullOrEmpty()) {
            // The length string is parsed as a double. "4.2" gives "4.2米", while any value whose
            // integer part is 0, such as "0.5", leaves the length empty. A non-numeric string
            // throws, and loadData's catch then shows the error state.
            if (info.trucksLength.toDouble().toInt() != 0) {
                item.vehicleLengthName = info.trucksLength.toDouble().toString() + "米"
            } else {
                item.vehicleLengthName = ""
            }
        } else {
            item.vehicleLengthName = ""
        }
        if (!info.trucksType.isNullOrEmpty()) {
            item.vehicleStyle = info.trucksType
        } else {
            item.vehicleStyle = ""
        }
        if (!info.vehicleNo.isNullOrEmpty()) {
            item.vehicleNumber = info.vehicleNo
        } else {
            item.vehicleNumber = ""
        }
        if (!info.shipment_no.isNullOrEmpty()) {
            item.waybillNo = info.shipment_no
        } else {
            item.waybillNo = ""
        }
        if (!info.shipUser.isNullOrEmpty()) {
            item.yardman = info.shipUser
        } else {
            item.yardman = ""
        }
        if (!info.shipUserTel.isNullOrEmpty()) {
            item.yardmanContact = info.shipUserTel
        } else {
            item.yardmanContact = ""
        }
        // With no remark, the view keeps whatever text it already has.
        if (!info.remark.isNullOrEmpty()) {
            val remark_tv = findViewById<TextView>(R.id.remark_tv)
            remark_tv.text = info.remark
        }
        val tv_orderNo = findViewById<TextView>(R.id.tv_orderNo)
        tv_orderNo.text = item.waybillNo
        val tvDistance = findViewById<TextView>(R.id.tv_distance)
        tvDistance.text = item.distanceString
        val yardman_contact_tv = findViewById<TextView>(R.id.yardman_contact_tv)
        yardman_contact_tv.text = item.yardmanContact
        val yardman_tv = findViewById<TextView>(R.id.yardman_tv)
        yardman_tv.text = item.yardman
        val driver_tv = findViewById<TextView>(R.id.driver_tv)
        driver_tv.text = item.driver
        // Collects number, length and type joined by " | ", skipping empty parts. For number N,
        // length "4.2米" and type T, the text becomes "N | 4.2米 | T".
        val allVehicleInfo = StringBuilder()
        if (!item.vehicleNumber.isNullOrEmpty()) {
            val vehicle_number_tv = findViewById<TextView>(R.id.vehicle_number_tv)
            vehicle_number_tv.text = item.vehicleNumber
            allVehicleInfo.append(item.vehicleNumber)
        } else {
            val vehicle_number_tv = findViewById<TextView>(R.id.vehicle_number_tv)
            vehicle_number_tv.text = ""
            // A missing number or length also hides its separator view; a missing type has no
            // separator to hide.
            val vehicle_number_v = findViewById<View>(R.id.vehicle_number_v)
            vehicle_number_v.visibility = View.GONE
        }
        if (!item.vehicleLengthName.isNullOrEmpty()) {
            val vehicle_length_tv = findViewById<TextView>(R.id.vehicle_length_tv)
            vehicle_length_tv.text = item.vehicleLengthName
            if (allVehicleInfo.isEmpty()) {
                allVehicleInfo.append(item.vehicleLengthName)
            } else {
                allVehicleInfo.append(" | ").append(item.vehicleLengthName)
            }
        } else {
            val vehicle_length_tv = findViewById<TextView>(R.id.vehicle_length_tv)
            vehicle_length_tv.text = ""
            val vehicle_length_v = findViewById<View>(R.id.vehicle_length_v)
            vehicle_length_v.visibility = View.GONE
        }
        if (!item.vehicleStyle.isNullOrEmpty()) {
            val vehicle_type_tv = findViewById<TextView>(R.id.vehicle_type_tv)
            vehicle_type_tv.text = item.vehicleStyle
            if (allVehicleInfo.isEmpty()) {
                allVehicleInfo.append(item.vehicleStyle)
            } else {
                allVehicleInfo.append(" | ").append(item.vehicleStyle)
            }
        } else {
            val vehicle_type_tv = findViewById<TextView>(R.id.vehicle_type_tv)
            vehicle_type_tv.text = ""
        }
        // The number view is finally overwritten with the combined text, so it shows all three
        // parts rather than only the vehicle number.
        val vehicle_number_tv = findViewById<TextView>(R.id.vehicle_number_tv)
        vehicle_number_tv.text = allVehicleInfo.toString()
    }

    /**
     * Rebuilds the stop list from info.stop. Each stop becomes one StationItem with a contact
     * line, an address and a position status.
     */
    fun loadStation(info: WayBillDetail) {
        // Rows are cleared before refilling. The adapter is notified even when there is no stop, so
        // the cleared rows disappear.
        stationListViewAdapter?.clearAll()
        if (!info.stop.isEmpty()) {
            val count = info.stop.size
            for (i in 0..count - 1) {
                val bean = info.stop[i]
                val stationItem = StationItem()
                // Contact and phone are joined by two spaces, or either one is shown alone, the
                // same way as the driver line.
                var contacts = ""
                if (!bean.contact.isNullOrEmpty()) {
                    contacts = "" + bean.contact
                }
                if (!bean.tel.isNullOrEmpty()) {
                    if (contacts.isEmpty()) {
                        contacts += bean.tel
                    } else {
                        contacts = "$contacts  ${bean.tel}"
                    }
                }
                stationItem.contacts = contacts
                // Address parts are concatenated with no separator, and the stop name, if present,
                // is appended in parentheses.
                var station = ""
                if (!bean.province.isNullOrEmpty()) {
                    station = "" + bean.province
                }
                if (!bean.city.isNullOrEmpty()) {
                    station += bean.city
                }
                if (!bean.district.isNullOrEmpty()) {
                    station += bean.district
                }
                if (!bean.road_name.isNullOrEmpty()) {
                    station += bean.road_name
                }
                if (!bean.name.isNullOrEmpty()) {
                    station = "$station(${bean.name})"
                }
                stationItem.staionInfo = station
                // The status marks the stop's position: the last stop gets 0, the first 2 and the
                // others 1, so three stops give 2, 1, 0. A single stop is both first and last: it
                // gets 0 from the first branch, then 3 below.
                if (i == info.stop.size - 1) {
                    stationItem.stationStatus = 0
                } else if (i == 0) {
                    stationItem.stationStatus = 2
                } else {
                    stationItem.stationStatus = 1
                }
                if (info.stop.size == 1) {
                    stationItem.stationStatus = 3
                }
                stationListViewAdapter?.add(stationItem)
            }
        }
        stationListViewAdapter?.notifyDataSetChanged()
    }
}
