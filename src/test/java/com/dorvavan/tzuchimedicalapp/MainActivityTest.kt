package com.dorvavan.tzuchimedicalapp

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsTheAppAndEachTabOpensItsFirstScreen() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        val starts = mapOf(
            R.id.nav_info to R.id.f_info_choose_hosp_info, R.id.nav_registration to R.id.f_reg_choose_hosp,
            R.id.nav_sdm to R.id.f_sdm_main, R.id.nav_reminders to R.id.f_remind_tabs, R.id.nav_user to R.id.f_user_profile)
        for ((tab, start) in starts) {
            nav.selectedItemId = tab
            ShadowLooper.idleMainLooper()
            assertEquals(start, activity.findNavController(R.id.nav_host_container).currentDestination?.id)
        }
        assertEquals("個人設定", activity.findViewById<TextView>(R.id.txt_action_bar_title).text)
    }
}
