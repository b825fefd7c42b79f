/*
 * Switches between two SourceFragment lists under a two-tab bar and offers a button that opens the
 * publishing screen, but only for one account status. onCreateView builds the tabs, wires the
 * publish button and sizes the status-bar filler. It then picks up children already held by
 * childFragmentManager and selects tab 0. Later tab selections all go through onChanger. Both
 * children are created on first selection and afterwards only hidden and shown inside
 * frame_layout. The two nullable fields tell onChanger whether to add or to show. currentPosition
 * holds the last position passed to onChanger.
 */
package com.qd.ui.jhfragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseFragment
import com.qd.ui.entity.TabEntity
import com.qd.ui.jhconsignoractivity.JhPublishedSourcesActivity
import com.qd.ui.jhfragment.source.SourceFragment
import com.qd.ui.overwrite.OnMultiClickListener
import com.xuexiang.xui.utils.StatusBarUtils
import com.youth.xframe.widget.XToast

class SupplyOfGoodsFragment :BaseFragment() {
    val TAG = "JhDriverCSF"
    private var mTabLayout_6: CommonTabLayout? = null

    private var fillStatusBarView: View? = null
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private var publishingFragment: SourceFragment? = null
    private var publishedFragment: SourceFragment? = null
    private val mTitles = arrayOf(
        "发布中",
        "已发布",
    )
    var currentPosition = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_supply_of_goods, null)
        mTabLayout_6 = view.findViewById(R.id.tl_6)
        // Cleared first, so a recreated view gets each title once.
        mTabEntities.clear()
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], 0, 0))
        }
        mTabLayout_6?.setTabData(mTabEntities)

        // The button may be absent from the layout; in that case no click handler is set.
        val publish_source_ll = view.findViewById<LinearLayout>(R.id.publish_source_ll)
        if(publish_source_ll != null){
            publish_source_ll.setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View) {
                    // Only an exact match with this status string opens
                    // JhPublishedSourcesActivity, with type 1 as the extra; any other value, null
                    // included, falls to the warning branch.
                    if(restApi.appStatus =="认证通过"){
                        val intent = Intent(activity, JhPublishedSourcesActivity::class.java)
                        intent.putExtra("type",1)
                        startActivity(intent)
                    }else{
                        // A null or empty status gets a fixed not-certified warning; any other
                        // status text is shown itself, followed by a cannot-operate suffix.
                        if(restApi.appStatus.isNullOrEmpty()){
                            XToast.warning("未认证，无法操作")
                        }else{
                            XToast.warning(restApi.appStatus+"，无法操作")
                        }
                    }
                }
            })
        }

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

            // Reselecting the current tab does nothing, so the list is not refreshed.
            override fun onTabReselect(position: Int) {

            }
        })
        // Children restored with a recreated fragment are found by their tags and reused.
        publishingFragment = childFragmentManager.findFragmentByTag(mTitles[0]) as SourceFragment?
        publishedFragment = childFragmentManager.findFragmentByTag(mTitles[1]) as SourceFragment?
        onChanger(0)

        return view
    }

    /**
     * Queues a hide for each child created so far; a null child was never added, so it is skipped.
     */
    private fun hideFragments(ft: FragmentTransaction) {
        if (publishingFragment != null) {
            ft.hide(publishingFragment!!)
        }
        if (publishedFragment != null) {
            ft.hide(publishedFragment!!)
        }
    }

    /**
     * Hides both children and then adds or shows the one for position, all in one transaction. A
     * new child receives a type argument equal to its tab position and is added under its title
     * tag, which the lookup in onCreateView uses. An existing child is shown and refreshed with
     * updateListView. For example, the first selection of position 1 hides publishingFragment,
     * then creates publishedFragment with type 1, adds it and shows it. Other positions leave both
     * hidden. Always returns true.
     */
    fun onChanger(position:Int):Boolean {
        // Recorded before the transaction and for any position, even one outside 0 and 1 that
        // shows no child.
        currentPosition = position
        val fragmentManager: FragmentManager = childFragmentManager
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        hideFragments(ft)
        if(position ==0) {
            if (publishingFragment == null) {
                publishingFragment = SourceFragment()
                val bundle = Bundle()
                bundle.putInt("type",0)
                publishingFragment!!.arguments = bundle
                ft.add(R.id.frame_layout, publishingFragment!!, mTitles[0]);
                ft.show(publishingFragment!!);
            } else {
                // Its hide was queued above; this later show in the same transaction leaves it
                // visible.
                ft.show(publishingFragment!!);
                publishingFragment!!.updateListView()
            }
        }else if(position ==1){
            if (publishedFragment == null) {
                publishedFragment = SourceFragment()
                val bundle = Bundle()
                bundle.putInt("type",1)
                publishedFragment!!.arguments = bundle
                ft.add(R.id.frame_layout, publishedFragment!!, mTitles[1]);
                ft.show(publishedFragment!!);
            } else {
                ft.show(publishedFragment!!);
                publishedFragment!!.updateListView()
            }
        }
        // commit is scheduled rather than applied at once, so the visible child changes on a later
        // main-thread pass.
        ft.commit();
        return true
    }
}
