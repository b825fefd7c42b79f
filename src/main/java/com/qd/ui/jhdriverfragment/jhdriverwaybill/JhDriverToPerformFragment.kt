/*
 * Waybills to perform: status 0; their detail opens without track map.
 */
package com.qd.ui.jhdriverfragment.jhdriverwaybill

/** 待执行 */
class JhDriverToPerformFragment : JhWaybillListFragment() {
    override val status = 0
}
