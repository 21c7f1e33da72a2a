/*
 * Checks MainActivity's bottom navigation: every tab must open its own start destination, and the
 * selected tab must survive recreation of the activity. Both tests read the destination from the
 * activity's navigation controller after selecting tabs through AppTest's selectTab.
 */
package com.dorvavan.tzuchimedicalapp

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {
    @Test
    fun launcherStartsTheAppAndEachTabOpensItsFirstScreen() {
        val activity = launch()
        val starts = mapOf(
            R.id.nav_info to R.id.f_info_choose_hosp_info, R.id.nav_registration to R.id.f_reg_choose_hosp,
            R.id.nav_sdm to R.id.f_sdm_main, R.id.nav_reminders to R.id.f_remind_tabs, R.id.nav_user to R.id.f_user_profile)
        for ((tab, start) in starts) {
            activity.selectTab(tab)
            assertEquals(start, activity.nav.currentDestination?.id)
        }
        // The last tab selected is the user tab, and its title is what the action bar shows.
        assertEquals("個人設定", activity.findViewById<TextView>(R.id.txt_action_bar_title).text)
    }

    @Test
    fun aRecreatedActivityKeepsTheSelectedTab() {
        // setup() takes the activity through create, start and resume; recreate() destroys it and
        // builds a new instance from the saved state.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().selectTab(R.id.nav_user)
        controller.recreate()
        idle()
        // After recreate(), get() returns the new instance, not the one the tab was selected on.
        val activity = controller.get()
        assertEquals(R.id.nav_user, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertEquals(R.id.f_user_profile, activity.nav.currentDestination?.id)
    }
}
