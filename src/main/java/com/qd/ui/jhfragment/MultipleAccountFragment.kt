/*
 * Shows one of two child account fragments at a time in frame_layout, chosen by a two-tab bar.
 * onCreateView builds the tabs and sizes the status-bar filler. It then picks up any children
 * childFragmentManager already holds and selects tab 0. Every later tab selection goes through
 * onChanger. Each child is created on its first selection and from then on is only hidden and
 * shown, so it keeps its state while the other tab is visible. The two nullable child fields are
 * the shared state that tells onChanger whether to add a child or just show it.
 */
package com.qd.ui.jhfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseFragment
import com.qd.ui.entity.TabEntity
import com.xuexiang.xui.utils.StatusBarUtils

class MultipleAccountFragment : BaseFragment() {
    val TAG = "MultipleAccountF"
    private var mTabLayout_6: CommonTabLayout? = null

    private var fillStatusBarView: View? = null
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private var singleVehicleAccount: JhAccountFragment? = null
    private var monthAccount: MonthAccountFragment? = null
    private val mTitles = arrayOf(
        "单车账单",
        "月度账单",
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout root's own layout params are not applied; the
        // returned view is attached by the host.
        val view = inflater.inflate(R.layout.fragment_multiple_account, null)
        mTabLayout_6 = view.findViewById(R.id.tl_6)
        // Tab order follows mTitles. Index 0 maps to the single-vehicle child and index 1 to the
        // monthly child in onChanger. Cleared first, so a recreated view gets each title once.
        mTabEntities.clear()
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], 0, 0))
        }
        mTabLayout_6?.setTabData(mTabEntities)

        fillStatusBarView = view.findViewById(R.id.fill_status_bar_view)
        fillStatusBarView?.let {
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Gives the filler view the status bar's height, with a width spanning the parent.
            lp.height = StatusBarUtils.getStatusBarHeight(activity)
            it.layoutParams = lp
        }
        mTabLayout_6?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                onChanger(position)
            }

            // Selecting the tab that is already selected does nothing, so no transaction or
            // refresh runs.
            override fun onTabReselect(position: Int) {

            }
        })
        // Children restored with a recreated fragment are found by their tags and reused.
        singleVehicleAccount = childFragmentManager.findFragmentByTag(mTitles[0]) as JhAccountFragment?
        monthAccount = childFragmentManager.findFragmentByTag(mTitles[1]) as MonthAccountFragment?
        onChanger(0)

        return view
    }
    /**
     * Queues a hide for each child created so far; a null child was never added, so it is skipped.
     */
    private fun hideFragments(ft: FragmentTransaction) {
        if (singleVehicleAccount != null) {
            ft.hide(singleVehicleAccount!!)
        }
        if (monthAccount != null) {
            ft.hide(monthAccount!!)
        }
    }
    /**
     * Builds one transaction that hides both children, then adds or shows the child for position,
     * so the switch commits as a single step. A new child gets hideTitle true and is added under
     * its title tag, which the lookup in onCreateView relies on. An existing child is shown and
     * asked to updateListView. For example, a first selection of position 1 hides
     * singleVehicleAccount, then creates, adds and shows monthAccount. Any other position leaves
     * both children hidden. Always returns true.
     */
    fun onChanger(position:Int):Boolean {
        val fragmentManager: FragmentManager = childFragmentManager
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        hideFragments(ft)
        if(position ==0) {
            if (singleVehicleAccount == null) {
                singleVehicleAccount = JhAccountFragment()
                val bundle = Bundle()
                bundle.putBoolean("hideTitle",true)
                singleVehicleAccount!!.arguments = bundle
                ft.add(R.id.frame_layout, singleVehicleAccount!!, mTitles[0]);
                ft.show(singleVehicleAccount!!);
            } else {
                // Its hide was queued above, but show comes later in the same transaction, so it
                // ends up visible.
                ft.show(singleVehicleAccount!!);
                singleVehicleAccount!!.updateListView()
            }
        }else if(position ==1){
            if (monthAccount == null) {
                monthAccount = MonthAccountFragment()
                val bundle = Bundle()
                bundle.putBoolean("hideTitle",true)
                monthAccount!!.arguments = bundle
                ft.add(R.id.frame_layout, monthAccount!!, mTitles[1]);
                ft.show(monthAccount!!);
            } else {
                ft.show(monthAccount!!);
                monthAccount!!.updateListView()
            }
        }
        // commit is scheduled rather than run at once, so the children change on a later
        // main-thread pass.
        ft.commit();
        return true
    }
}
