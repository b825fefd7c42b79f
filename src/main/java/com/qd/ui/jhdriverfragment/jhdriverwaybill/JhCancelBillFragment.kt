/*
 * Cancelled waybills: status 3 goes into the "waybillList" request.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

/** 已取消 */
class JhCancelBillFragment : JhWaybillListFragment() {
    override val status = 3
}
