/*
 * Hosts four tab fragments in main_frame under a CommonTabLayout, with two labels above them that
 * open other screens. Selecting a tab calls onChanger, which in one transaction hides every
 * existing tab fragment, creates and adds the chosen one on its first use, and shows it. A
 * fragment is created at most once per activity instance and is then kept, so each tab keeps its
 * state between selections. Each fragment's title doubles as its tag, which lets a recreated
 * activity pick up the restored fragments instead of adding duplicates.
 */
package com.qd.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qd.jhcustomer.R
import com.qd.ui.base.BaseActivity
import com.qd.ui.entity.TabEntity
import com.qd.ui.jhactivity.JhAuthctivity
import com.qd.ui.jhcarrieractivity.BidActivity
import com.qd.ui.jhdriverfragment.JhDriverWaybillFragment
import com.qd.ui.jhdriverfragment.jhdrivercargosupply.JhBigGodsFragment
import com.qd.ui.jhfragment.MultipleAccountFragment
import com.qd.ui.jhfragment.SupplyOfGoodsFragment
import com.qd.ui.overwrite.OnMultiClickListener

/**
 * The launcher: the four tab screens in main_frame, each created on its first selection and then
 * only hidden or shown; the top row opens the bidding and the authentication screens.
 */
class MainActivity : BaseActivity() {
    private var mTabLayout: CommonTabLayout? = null
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * The titles also serve as fragment tags, so changing a title changes the tag that a recreated
     * activity looks up.
     */
    private val mTitles = arrayOf("运单", "大宗货物", "货源", "账单")
    /**
     * Each of these stays null until its tab is first shown or a restored fragment with its tag is
     * found.
     */
    private var waybillFragment: JhDriverWaybillFragment? = null
    private var bigGodsFragment: JhBigGodsFragment? = null
    private var supplyOfGoodsFragment: SupplyOfGoodsFragment? = null
    private var accountFragment: MultipleAccountFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mTabLayout = findViewById(R.id.tl_main)
        for (title in mTitles) {
            mTabEntities.add(TabEntity(title, 0, 0))
        }
        mTabLayout?.setTabData(mTabEntities)
        mTabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                onChanger(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // Both top-row labels only start another screen, and MainActivity stays below it.
        findViewById<TextView>(R.id.bid_tv).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                startActivity(Intent(this@MainActivity, BidActivity::class.java))
            }
        })
        findViewById<TextView>(R.id.auth_tv).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                startActivity(Intent(this@MainActivity, JhAuthctivity::class.java))
            }
        })

        // Tab screens restored with a recreated activity are found by their tags and reused.
        waybillFragment = supportFragmentManager.findFragmentByTag(mTitles[0]) as JhDriverWaybillFragment?
        bigGodsFragment = supportFragmentManager.findFragmentByTag(mTitles[1]) as JhBigGodsFragment?
        supplyOfGoodsFragment = supportFragmentManager.findFragmentByTag(mTitles[2]) as SupplyOfGoodsFragment?
        accountFragment = supportFragmentManager.findFragmentByTag(mTitles[3]) as MultipleAccountFragment?
        // The tab listener only fires on a user's selection, so the first tab is shown here.
        onChanger(0)
    }

    /**
     * Hides each tab fragment that exists and skips null ones, so it also works before any tab has
     * been created.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        waybillFragment?.let { transaction.hide(it) }
        bigGodsFragment?.let { transaction.hide(it) }
        supplyOfGoodsFragment?.let { transaction.hide(it) }
        accountFragment?.let { transaction.hide(it) }
    }

    /**
     * Example: a first selection of 2 after 0 hides the waybill fragment, then adds and shows a
     * new SupplyOfGoodsFragment; selecting 0 again only re-shows the kept waybill fragment. A
     * position outside 0 to 3 hides every tab and shows none.
     */
    fun onChanger(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        if (position == 0) {
            var fragment = waybillFragment
            if (fragment == null) {
                fragment = JhDriverWaybillFragment()
                waybillFragment = fragment
                // Adding with the tag is what lets onCreate find this fragment after the activity
                // is recreated.
                transaction.add(R.id.main_frame, fragment, mTitles[0])
            }
            transaction.show(fragment)
        } else if (position == 1) {
            var fragment = bigGodsFragment
            if (fragment == null) {
                fragment = JhBigGodsFragment()
                bigGodsFragment = fragment
                transaction.add(R.id.main_frame, fragment, mTitles[1])
            }
            transaction.show(fragment)
        } else if (position == 2) {
            var fragment = supplyOfGoodsFragment
            if (fragment == null) {
                fragment = SupplyOfGoodsFragment()
                supplyOfGoodsFragment = fragment
                transaction.add(R.id.main_frame, fragment, mTitles[2])
            }
            transaction.show(fragment)
        } else if (position == 3) {
            var fragment = accountFragment
            if (fragment == null) {
                fragment = MultipleAccountFragment()
                accountFragment = fragment
                transaction.add(R.id.main_frame, fragment, mTitles[3])
            }
            transaction.show(fragment)
        }
        // commit schedules the change, so the fragments are not yet shown or hidden when onChanger
        // returns.
        transaction.commit()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Title set here because mTitleBar exists only after the setContentView call in onCreate.
        mTitleBar.setTitleName("首页")
    }
}
