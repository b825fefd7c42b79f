/*
 * Shows an online bidding screen with two tabs, each backed by its own BidingDocumentFragment
 * whose list is chosen by a "type" argument. Tab selections and the first call in onCreate all go
 * through onChanger, which hides both fragments in one transaction. It then either creates and
 * adds the chosen fragment on first use, or shows the existing one and asks it to refresh. The two
 * fragment fields are the shared state: null until a tab is first shown, reused afterwards.
 * Swiping back and tapping the cancel row both finish the activity.
 */
package com.qd.ui.jhcarrieractivity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentTransaction

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.entity.TabEntity
import com.qd.ui.fragment.BidingDocumentFragment
import com.qd.ui.util.StatusBarUtil
import com.xuexiang.xui.XUI
import com.xuexiang.xui.widget.slideback.SlideBack
import com.xuexiang.xui.widget.slideback.callback.SlideBackCallBack

import java.util.ArrayList

class BidActivity : BaseActivity() {
    val TAG = "BidActivity"

    private var mTabLayout_6: CommonTabLayout? = null
    /**
     * Filled once in onCreate with one TabEntity per title, so the order of mTitles fixes tab
     * positions.
     */
    private val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
    private var unBidingFragment: BidingDocumentFragment? = null
    private var closeBidFragment: BidingDocumentFragment? = null
    /**
     * These titles are also the fragment tags, so renaming one changes which restored fragment
     * onCreate finds by tag.
     */
    private val mTitles = arrayOf(
            "待投标",
            "已结束"
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XUI.initTheme(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.default_blue))
        StatusBarUtil.setStatusBarTextColor(this)
        setContentView(R.layout.activity_bid)

        mTabLayout_6 = findViewById<CommonTabLayout>(R.id.tl_6)
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], 0, 0))
        }
        mTabLayout_6?.setTabData(mTabEntities);
        mTabLayout_6?.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                onChanger(position)
            }

            override fun onTabReselect(position: Int) {

            }

        })

        // The swipe-back registration made here is paired with the unregister call in onDestroy.
        SlideBack.with(this)
                .haveScroll(true)
                .callBack(object: SlideBackCallBack{
                    /**
                     * 滑动返回后的回调
                     */
                    override fun onSlideBack() {
                        finish()
                    }

                }).register()

        var cancel_linearLayout: LinearLayout = findViewById(R.id.cancel_linearLayout)

        cancel_linearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        // Fragments restored with a recreated activity are found by their tags and reused, so no
        // second set is added over them.
        unBidingFragment = supportFragmentManager.findFragmentByTag(mTitles[0]) as BidingDocumentFragment?
        closeBidFragment = supportFragmentManager.findFragmentByTag(mTitles[1]) as BidingDocumentFragment?
        onChanger(0)

    }
    /**
     * A null field means that tab has never been shown, so there is nothing to hide for it.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (unBidingFragment != null) {
            transaction.hide(unBidingFragment!!)
        }
        if (closeBidFragment != null) {
            transaction.hide(closeBidFragment!!)
        }
    }

    /**
     * For example, a first tap on position 1 hides the first fragment, adds a new fragment with
     * type "endBiddingList" under the second tag, and commits. A later tap on 0 shows the existing
     * first fragment and calls updateListView, so revisiting a tab reloads its list. Positions
     * other than 0 and 1 only hide both fragments.
     */
    public fun onChanger(position: Int){
        //开启Fragment事务
        val transaction = supportFragmentManager.beginTransaction()

        // 先隐藏掉所有的Fragment
        hideFragments(transaction)
        if (position == 0) {
            if (unBidingFragment == null) { // 如果不存在，则创建并显示到主界面
                unBidingFragment = BidingDocumentFragment()
                var bundle = Bundle()
                bundle.putString("type", "waitBiddingList")
                unBidingFragment!!.arguments = bundle
                // The tag is what lets onCreate find this fragment again after the activity is
                // recreated.
                transaction.add(R.id.frame_layout, unBidingFragment!!, mTitles[0])
                transaction.show(unBidingFragment!!)
            } else { // 如果当前界面已存在，则直接显示出来
                transaction.show(unBidingFragment!!)
                // This branch also runs on the initial onChanger(0) when the fragment was restored
                // by tag, so a restored list is refreshed too.
                unBidingFragment!!.updateListView()
            }
        } else if (position == 1) {
            if (closeBidFragment == null) { // 如果不存在，则创建并显示到主界面
                closeBidFragment = BidingDocumentFragment()
                var bundle = Bundle()
                bundle.putString("type", "endBiddingList")
                closeBidFragment!!.arguments = bundle
                transaction.add(R.id.frame_layout, closeBidFragment!!, mTitles[1])
                transaction.show(closeBidFragment!!)
            } else { // 如果当前界面已存在，则直接显示出来
                transaction.show(closeBidFragment!!)
                closeBidFragment!!.updateListView()
            }
        }
        // The hides, add and show in this transaction are committed together as one change.
        transaction.commit()//提交
    }



    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mTitleBar.setTitleName("在线投标")
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, undoing the register made in onCreate.
        SlideBack.unregister(this)
        super.onDestroy()
    }
}
