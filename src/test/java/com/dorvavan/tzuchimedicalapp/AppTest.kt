/*
 * Base for the Robolectric tests. A @Before step readies HospitalServer and drops the cached
 * AppDatabase. The helpers launch the app, write a signed-in state, switch tabs and drive the main
 * looper. Replies arrive on background threads and their callbacks are posted to the main looper,
 * so tests go through click() and waitFor, which idle that looper before checking the screen.
 */
package com.dorvavan.tzuchimedicalapp

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.HospitalServer

/**
 * Base of the app's tests: the servers' stand-in runs (MyAPI reads api.host when it is first
 * loaded, so it starts before anything else), its data and the app's stored data start fresh.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun freshState() {
        HospitalServer.startShared()
        HospitalServer.reset()
        // the database is one instance per process: a new test gets a new one
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        // The private static instance is read by reflection and closed before the field is
        // cleared, so the old database is released rather than only forgotten.
        field.set(null, null)
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Starts MainActivity the way Android's launcher does. */
    fun launch(): AppCompatActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // and views exist when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Signs a patient of the stand-in's data in, as the login screen stores it. */
    fun signIn(idNo: String = "F135724680", birthday: String = "1980-05-20", name: String = "林志遠") {
        // Writes the login keys straight into MyData; no login request is made.
        MyData(context).apply {
            putString("IdType", "1"); putString("IdNo", idNo); putString("Birthday", birthday)
            putString("Name", name); putBoolean("LoginStatus", true)
        }
    }

    fun AppCompatActivity.selectTab(itemId: Int) {
        findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = itemId
        idle()
    }

    val AppCompatActivity.nav: NavController get() = findNavController(R.id.nav_host_container)

    /** Runs the main looper until the condition holds (replies come from the stand-in on other threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 20 ms for up to 15 s. Before each check it idles the main looper so that
        // callbacks posted by finished requests run. Past the deadline the assertion fails with
        // the label.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /**
     * performClick runs the listener at once, and idle() then runs whatever it posted, such as a
     * navigation or a dialog.
     */
    fun View.click() {
        performClick()
        idle()
    }
}
