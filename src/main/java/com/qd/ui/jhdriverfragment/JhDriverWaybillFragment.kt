/*
 * Hosts four waybill list fragments, one per tab, in R.id.frame_layout and switches between them
 * as the tab strip changes. onCreateView fills the tab strip, sizes the status bar filler, routes
 * tab selection to onChanger, looks up children restored by tag, and then shows the first tab.
 * onChanger and turnOrder share the four nullable child fields. Each call hides every child that
 * exists, then either creates the selected one and adds it under its title tag, or shows the
 * existing one and calls updateListView.
 */
package com.qd.ui.jhdriverfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentTransaction
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseFragment
import com.qd.ui.entity.TabEntity
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhCancelBillFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhDriverToPerformFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhFinishBillFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhInTransportFragment
import com.xuexiang.xui.utils.StatusBarUtils

class JhDriverWaybillFragment :BaseFragment(){
    val TAG="JhDriverWF"
    private var fillStatusBarView: View? = null
    private var driverToPerformFragment : JhDriverToPerformFragment? =null
    private var cancelBillFragment : JhCancelBillFragment? =null
    private var inTransportFragment : JhInTransportFragment? =null
    private var finishBillFragment : JhFinishBillFragment? =null
    private var mTabLayout_6: CommonTabLayout? = null

    /**
     * Refilled in onCreateView, cleared first so a recreated view gets the four titles once.
     */
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Index i is both the tab position handled by onChanger and the tag of that position's child.
     * Reordering the titles would make the typed casts in onCreateView fail for restored children.
     */
    private val mTitles = arrayOf("待执行", "执行中", "已完成","已取消")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // With a null parent, the layout params declared on the root of this layout are not
        // applied.
        var view=inflater.inflate(R.layout.fragment_jh_driver_waybill,null)//获得页面布局
        mTabLayout_6=view.findViewById(R.id.tl_6)

        //填充数据
        mTabEntities.clear()
        for (i in 0 until mTitles.size) {
            mTabEntities.add(TabEntity(mTitles[i], 0, 0))
        }
        mTabLayout_6?.setTabData(mTabEntities)
        //填充状态栏
        fillStatusBarView = view.findViewById(R.id.fill_status_bar_view)
        if (fillStatusBarView != null) {
            val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
            // The filler view's height is the status bar height as measured from the host
            // activity. Its width always matches the parent.
            lp.height = StatusBarUtils.getStatusBarHeight(activity)
            fillStatusBarView!!.layoutParams = lp
        }
        //绑定事件回调
        mTabLayout_6?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Positions 0 to 3 follow the order of mTitles, so every tab change goes through
                // the same hide-then-show transaction.
                onChanger(position)
            }
            // Tapping the tab that is already selected does nothing, so the visible list is not
            // refreshed.
            override fun onTabReselect(position: Int) {
            }
        })
        // Children restored with a recreated fragment are found by their tags and reused.
        driverToPerformFragment = childFragmentManager.findFragmentByTag(mTitles[0]) as JhDriverToPerformFragment?
        inTransportFragment = childFragmentManager.findFragmentByTag(mTitles[1]) as JhInTransportFragment?
        finishBillFragment = childFragmentManager.findFragmentByTag(mTitles[2]) as JhFinishBillFragment?
        cancelBillFragment = childFragmentManager.findFragmentByTag(mTitles[3]) as JhCancelBillFragment?
        onChanger(0)
        // onChanger(0) above has already committed a transaction that shows the first child,
        // creating it if the tag lookup found none.
        return view
    }
    /**
     * 隐藏已打开的 Fragment
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        driverToPerformFragment?.let { transaction.hide(it) }
        inTransportFragment?.let { transaction.hide(it) }
        finishBillFragment?.let { transaction.hide(it) }
        cancelBillFragment?.let { transaction.hide(it) }
    }
    /**
     * Selects the first tab in the strip and repeats onChanger's position-0 path. The to-perform
     * list is created if it is missing, or shown and refreshed through updateListView if it
     * exists.
     */
    fun turnOrder() {
        mTabLayout_6?.currentTab = 0
        val fm = childFragmentManager //获取到 fragmentManager
        val transaction = fm.beginTransaction()
        // Hiding every child first leaves only the selected one visible once the transaction is
        // committed.
        hideFragments(transaction)
        var mFragment = driverToPerformFragment
        if (mFragment == null) {
            mFragment = JhDriverToPerformFragment()
            driverToPerformFragment = mFragment
            // The tag mTitles[0] is what onCreateView later uses to find and reuse this child.
            transaction.add(R.id.frame_layout,mFragment,mTitles[0])
            transaction.show(mFragment)
        } else {
            transaction.show(mFragment)
            mFragment.updateListView()
        }
        transaction.commit()
    }
    /**
     * Always returns true. A position outside 0 to 3 only hides the children, which leaves the
     * frame empty. For example, the first selection of position 2 hides whatever exists, then adds
     * a new JhFinishBillFragment tagged mTitles[2]. A later selection of position 2 shows that
     * same instance and calls its updateListView.
     */
    fun onChanger(position:Int):Boolean{
        val fm = childFragmentManager //获取到 fragmentManager
        val transaction = fm.beginTransaction()

        hideFragments(transaction)
        if (position==0){
            //当前为 待执行
            var fragment = driverToPerformFragment
            if (fragment == null) {
                fragment = JhDriverToPerformFragment()
                driverToPerformFragment = fragment
                transaction.add(R.id.frame_layout,fragment,mTitles[0])
                transaction.show(fragment)
            } else {
                transaction.show(fragment)
                // A child that has just been added gets no updateListView call from here; only a
                // re-shown child does.
                fragment.updateListView()
            }

        }else if (position==1){

            var fragment = inTransportFragment
            if (fragment == null) {
                fragment = JhInTransportFragment()
                inTransportFragment = fragment
                transaction.add(R.id.frame_layout,fragment,mTitles[1])
                transaction.show(fragment)
            } else {
                transaction.show(fragment)
                fragment.updateListView()
            }

        }else if (position==2){

            var fragment = finishBillFragment
            if (fragment == null) {
                fragment = JhFinishBillFragment()
                finishBillFragment = fragment
                transaction.add(R.id.frame_layout,fragment,mTitles[2])
                transaction.show(fragment)
            } else {
                transaction.show(fragment)
                fragment.updateListView()
            }

        }else if (position==3){
            var fragment = cancelBillFragment
            if (fragment == null) {
                fragment = JhCancelBillFragment()
                cancelBillFragment = fragment
                transaction.add(R.id.frame_layout,fragment,mTitles[3])
                transaction.show(fragment)
            } else {
                transaction.show(fragment)
                fragment.updateListView()
            }

        }

        // commit schedules the hide, add and show steps to run together on the main thread, not
        // right away.
        transaction.commit()
        return true
    }
}
