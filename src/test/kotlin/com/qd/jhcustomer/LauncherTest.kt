/*
 * Drives MainActivity against the server that ServerTest starts. MainScreenTest builds the
 * activity and switches bottom tabs by tapping the tab layout's child views. It reads back every
 * visible, non-empty text in the window. Checks wait by idling the main looper in short steps, so
 * background replies reach the views first. LauncherTest covers the first waybill list, the two
 * header shortcuts, the fragment state after recreation, and the error view shown for an unknown
 * token.
 */
package com.qd.jhcustomer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.flyco.tablayout.CommonTabLayout
import com.qd.ui.MainActivity
import com.qd.ui.jhactivity.JhAuthctivity
import com.qd.ui.jhcarrieractivity.BidActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** MainActivity and its tabs, as the user walks them (on a screen tall enough for the lists). */
@Config(qualifiers = "w360dp-h800dp")
abstract class MainScreenTest : ServerTest() {
    lateinit var control: ActivityController<MainActivity>
    val main: MainActivity get() = control.get()

    fun launch(tab: Int = 0) {
        control = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Index 0 skips the tap and keeps whichever tab setup selected.
        if (tab > 0) pick(main.findViewById(R.id.tl_main), tab)
    }

    /**
     * CommonTabLayout holds its tab views inside its first child, so i addresses the i-th tab view
     * there.
     */
    fun pick(tabs: CommonTabLayout, i: Int) = tap((tabs.getChildAt(0) as ViewGroup).getChildAt(i))

    /** A tap past OnMultiClickListener's delay. */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        v.performClick()
        // Runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Walks the tree depth first. A hidden view drops its whole subtree, and empty texts are
     * filtered out, so the list holds only text a user could see.
     */
    fun shown(v: View = main.window.decorView): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun waitFor(text: String, root: () -> View = { main.window.decorView }) = idleUntil(text) {
        // Each poll moves the looper clock 20 ms so delayed posts run, for at most the 400 polls
        // that idleUntil allows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        text in shown(root())
    }

    inline fun <reified T : Fragment> view(): View =
        main.supportFragmentManager.fragments.filterIsInstance<T>().first().requireView()

    fun started(): String? = shadowOf(main).nextStartedActivity?.component?.className
}

class LauncherTest : MainScreenTest() {
    @Test
    fun showsTabsAndFirstListAndOpensEntries() {
        launch()
        waitFor("YD2024070001")
        assertTrue(shown().containsAll(listOf("运单", "大宗货物", "货源", "账单", "待执行", "青岛市黄岛区 → 济南市历下区", "已接单")))
        // Only the first list is on screen, so the second waybill's number must not be visible.
        assertFalse("YD2024070002" in shown())
        tap(main.findViewById(R.id.bid_tv))
        assertEquals(BidActivity::class.java.name, started())
        tap(main.findViewById(R.id.auth_tv))
        assertEquals(JhAuthctivity::class.java.name, started())
        for (tab in 2..3) pick(main.findViewById(R.id.tl_main), tab)
        // The recreation follows the picks of tabs 2 and 3, so it restores a state where several
        // tabs were already shown.
        control.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = main.supportFragmentManager.fragments
        // After restore there are exactly three fragments, only the first not hidden, and each
        // holds one child fragment, so restoring must not add duplicates.
        assertEquals(listOf(false, true, true), tabs.map { it.isHidden })
        assertEquals(listOf(1, 1, 1), tabs.map { it.childFragmentManager.fragments.size })
    }

    @Test
    fun unknownTokenShowsErrorViewsWithoutToast() {
        // Signs in with a token the server data does not know, so every list request is refused.
        signIn("nobody", 3, 103, 3, "张师傅")
        launch()
        for (tab in 0..3) {
            if (tab > 0) pick(main.findViewById(R.id.tl_main), tab)
            waitFor("加载失败，点击重试")
        }
        // The refusals must show only as the error views on each tab, not as a toast.
        assertNull(toast())
    }
}
