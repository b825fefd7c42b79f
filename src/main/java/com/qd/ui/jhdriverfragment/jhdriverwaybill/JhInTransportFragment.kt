/*
 * Waybills in transport: status 1, whose detail shows the track map.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

/** 执行中 */
class JhInTransportFragment : JhWaybillListFragment() {
    override val status = 1
}
