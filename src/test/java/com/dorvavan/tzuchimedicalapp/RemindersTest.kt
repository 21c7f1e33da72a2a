/*
 * Drives the reminders screens through Robolectric. Each test signs in, launches the activity and
 * selects the reminders tab, then reads the registration, SDM and medicine lists straight from the
 * ViewPager2 pages and RecyclerView rows. The lists load asynchronously, so every check of loaded
 * data first polls with waitFor. Switching patients takes two steps: a new signIn, then the
 * refresh button, because signing in alone leaves the shown list as it was. The private extension
 * helpers at the end find pages and rows by adapter position, so they only reach holders that are
 * currently laid out, and they throw otherwise.
 */
package com.dorvavan.tzuchimedicalapp

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.screen.reminder.Drug
import com.dorvavan.tzuchimedicalapp.screen.reminder.Registered
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.PicassoProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalDate

/** The reminders tab against the stand-in: F135724680 has a registration today (number 3) and one tomorrow. */
@Config(qualifiers = "w400dp-h1600dp")
class RemindersTest : AppTest() {
    /**
     * LocalDate.toString gives the ISO yyyy-MM-dd form, which is the text the date view of today's
     * registration is expected to show.
     */
    private val today = LocalDate.now().toString()

    @Test
    fun myRegistrationsAreListedWithTheirCountAndRefreshReloadsThem() {
        // signIn() with no arguments signs in the default patient, whose two registrations
        // openMyRegistrations waits for.
        signIn()
        val activity = openMyRegistrations()
        // The tab title carries the number of loaded registrations in parentheses, so two rows
        // give (2).
        assertEquals("掛號(2)", activity.tabTitle(0))
        // The expected texts follow the order of texts(). The last two values are the number being
        // seen now (2) and the patient's own number (3).
        assertEquals(listOf(today, "北城醫院", "預掛", "家庭醫學科", "林家安", "上午", "一樓 家醫科第1診", "2", "3"),
            activity.list(0).row(0).texts())
        // Only the date, department, doctor and period of the second row are checked, picked by
        // their positions 0, 3, 4 and 5 in texts().
        val tomorrow = activity.list(0).row(1).texts()
        assertEquals(listOf(LocalDate.now().plusDays(1).toString(), "內科", "周文彬", "下午"),
            listOf(tomorrow[0], tomorrow[3], tomorrow[4], tomorrow[5]))

        // This sign-in only changes who the next request is for; the rows already on screen stay
        // until refresh reloads them.
        signIn("E224680196", "1992-01-12", "吳佩珊")
        activity.findViewById<View>(R.id.btn_refresh).click()
        // The reload is asynchronous, so the test polls until the title count drops to zero rather
        // than asserting at once.
        waitFor("the other patient's empty list") { activity.tabTitle(0) == "掛號(0)" }
        assertTrue(activity.page(0).findViewById<View>(R.id.remind_main_no_data).isShown)
    }

    @Test
    fun checkInOnTheClinicDayShowsTheResultAndReloadsTheList() {
        signIn()
        // Wi-Fi is turned on and connected to the hospital's network, so the check-in passes the
        // Wi-Fi check that the next test shows refusing.
        atTheHospital(wifiOn = true)
        val activity = openMyRegistrations()
        activity.list(0).row(0).findViewById<View>(R.id.remind_reg_check_in).click()
        // Index 2 of texts() is the state column.
        waitFor("the checked-in list") { activity.list(0).row(0).texts()[2] == "看診中" }
        // shownDialog takes the last shown dialog with this title, so an older dialog still in
        // Robolectric's shown list cannot match.
        val result = shownDialog("報到成功")
        assertTrue(shadowOf(result).message.toString().contains("第 3 號 報到完成"))

        // a row reused for the checked-in registration keeps no cancel of the one it showed before
        val reused = activity.list(0).findViewHolderForAdapterPosition(1) as Registered.MyRegAdapter.ViewHolder
        (activity.list(0).adapter as Registered.MyRegAdapter).onBindViewHolder(reused, 0)
        // Binding position 0 into the holder of position 1 reproduces recycling. The cancel label
        // must take the disabled colour, and performClick returning false shows that no click
        // listener was left from the earlier binding.
        val cancel = reused.item.findViewById<TextView>(R.id.remind_reg_cancel)
        assertEquals(ContextCompat.getColor(context, R.color.colorTextDisabled), cancel.currentTextColor)
        assertFalse(cancel.performClick())
    }

    @Test
    fun checkInIsRefusedWhenWifiIsOff() {
        signIn()
        // The location permissions and the location setting are on, but Wi-Fi is off.
        atTheHospital(wifiOn = false)
        val activity = openMyRegistrations()
        activity.list(0).row(0).findViewById<View>(R.id.remind_reg_check_in).click()
        // The latest alert dialog is the one raised by the check-in press. Its positive button
        // must start the system Wi-Fi settings, which is checked through the activity's next
        // started intent.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aCancelledRegistrationShowsAsCancelledAfterTheReload() {
        signIn()
        val activity = openMyRegistrations()
        // Cancelling row 1 first raises a confirmation dialog. Its title is checked before the
        // positive button is pressed.
        activity.list(0).row(1).findViewById<View>(R.id.remind_reg_cancel).click()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("確定要取消掛號？", shadowOf(confirm).title.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).click()
        // After the reload, the cancelled row's state changes while row 0 keeps its earlier state,
        // which is checked below.
        waitFor("the reloaded list") { activity.list(0).row(1).texts()[2] == "退掛" }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已取消"))
        assertEquals("預掛", activity.list(0).row(0).texts()[2])
    }

    @Test
    fun theQueueColoursNumbersByStateAndRefreshes() {
        signIn()
        val activity = openMyRegistrations()
        // The query button moves the activity's navigation to the queue destination, asserted on
        // the next line.
        activity.list(0).row(0).findViewById<View>(R.id.remind_reg_query).click()
        assertEquals(R.id.f_remind_reg_query, activity.nav.currentDestination?.id)
        val grid = activity.findViewById<RecyclerView>(R.id.remind_reg_query_seq)
        // 1 is done (hidden), 2 is being seen, 3 and 4 wait
        waitFor("the queue") { grid.isShown && grid.adapter?.itemCount == 3 }
        // numbers() maps each circle's colour back to a colour resource: orange is the number
        // being seen, border grey a waiting one.
        assertEquals(listOf("2" to R.color.colorTextOrange, "3" to R.color.colorBorderGray, "4" to R.color.colorBorderGray),
            grid.numbers())
        // The max-count view shows the highest number in the queue.
        assertEquals("4", activity.findViewById<TextView>(R.id.remind_reg_query_max_count).text.toString())

        // the patient checks in at the counter; the refresh shows number 3 being seen
        post(MyAPI.CHECK_IN, JSONObject().put("hospitalid", "1131050515").put("patnumber", "F135724680")
            .put("birthday", "1980-05-20"))
        // The check-in was posted directly over HTTP, outside the app, so the screen only sees it
        // after the refresh button reloads the queue.
        activity.findViewById<View>(R.id.btn_refresh).click()
        // Once number 2 is finished it drops out, leaving 3 (now orange) and 4.
        waitFor("the refreshed queue") { grid.adapter?.itemCount == 2 }
        assertEquals(listOf("3" to R.color.colorTextOrange, "4" to R.color.colorBorderGray), grid.numbers())
    }

    @Test
    fun sdmRemindersListOpenItemsAndOpenTheirPage() {
        signIn()
        val activity = openMyRegistrations()
        // Selecting tab 1 makes the ViewPager2 create the SDM page. settle then runs the main
        // looper for a simulated second so the page can start its request.
        activity.findViewById<TabLayout>(R.id.remind_main_tabs).getTabAt(1)!!.select()
        settle()
        waitFor("the SDM reminders") { activity.tabTitle(1) == "醫病共享(1)" }
        val row = activity.list(1).row(0)
        assertEquals("高血壓治療目標討論", row.findViewById<TextView>(R.id.remind_sdm_title).text.toString())
        // An open SDM item is shown with an orange status.
        assertEquals(ContextCompat.getColor(context, R.color.colorTextOrange),
            row.findViewById<TextView>(R.id.remind_sdm_status_desc).currentTextColor)

        // refresh reloads this tab's page
        signIn("B204861352", "1975-11-02", "張雅婷")
        activity.findViewById<View>(R.id.btn_refresh).click()
        waitFor("the other patient's SDM reminders") { activity.tabTitle(1) == "醫病共享(3)" }
        // The title's count and the adapter's item count agree at three.
        assertEquals(3, activity.list(1).adapter?.itemCount)

        // Clicking a row navigates to the SDM web view. The action bar shows the item's title, and
        // the loaded URL ends with the item's form id.
        activity.list(1).row(0).click()
        assertEquals(R.id.f_remind_sdm_web_view, activity.nav.currentDestination?.id)
        assertEquals("眼藥水正確使用方式", activity.findViewById<TextView>(R.id.txt_action_bar_title).text.toString())
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.sdm_web_view)).lastLoadedUrl.endsWith("/sdm/form?id=5"))
    }

    @Test
    fun medicinesRequestedShowTheirListsAndInformation() {
        signIn()
        // Android creates the library's provider at start (Robolectric does not): Picasso.get() needs it
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The medicines screen is added straight into the content frame with commitNow, so its
        // view exists as soon as the call returns, without any navigation.
        val activity = launch()
        val screen = Drug()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val view = screen.requireView()
        val types = view.findViewById<RecyclerView>(R.id.remind_drug_type_list)
        // Two medicine types load: the outer list has one row per type.
        waitFor("the medicines") { types.adapter?.itemCount == 2 }
        // idle drains queued main-thread work, so visibility changes posted after the data arrive
        // are applied before they are asserted.
        idle()
        assertEquals(View.GONE, view.findViewById<View>(R.id.remind_drug_no_data).visibility)
        assertTrue(types.isShown)
        val oral = types.row(0)
        assertEquals("口服", oral.findViewById<TextView>(R.id.remind_drug_title).text.toString())
        // Each type row holds its own nested RecyclerView of medicines.
        val first = oral.findViewById<RecyclerView>(R.id.remind_drug_datalist).row(0)
        assertEquals("降壓錠 5毫克", first.findViewById<TextView>(R.id.remind_drug_name).text.toString())
        first.findViewById<View>(R.id.remind_drug_info).click()
        // The info button opens an alert dialog whose custom view holds the medicine's side
        // effects.
        val info = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("頭暈、腳踝水腫", info.findViewById<TextView>(R.id.drug_info_side_effects).text.toString())

        // the row reused for a medicine without a picture shows none, not the one before
        val image = first.findViewById<ImageView>(R.id.remind_drug_image)
        // The looper keeps settling until the image loader sets a drawable. The null check below
        // then proves the picture was cleared by the rebind, not that it was never set.
        waitFor("the picture") { settle(); image.drawable != null }
        // A fresh adapter over one empty JSONObject is bound into the existing holder at position
        // 0, so that holder's image must lose its picture.
        Drug.DrugAdapter(activity, view, AppDatabase.getInstance(activity), JSONArray().put(JSONObject()))
            .onBindViewHolder(oral.findViewById<RecyclerView>(R.id.remind_drug_datalist)
                .findViewHolderForAdapterPosition(0) as Drug.DrugAdapter.ViewHolder, 0)
        assertNull(image.drawable)
    }

    // ---------------------------------------------------------------- helpers

    /** Launches the app on the reminders tab and waits for the signed-in patient's two registrations. */
    private fun openMyRegistrations(): AppCompatActivity {
        val activity = launch()
        activity.selectTab(R.id.nav_reminders)
        // Waiting for two items on the first page's list confirms the default patient's
        // registrations have arrived before any test uses them.
        waitFor("my registrations") { activity.list(0).adapter?.itemCount == 2 }
        return activity
    }

    /** Location permission and location on, Wi-Fi on (connected to the hospital's network) or off. */
    private fun atTheHospital(wifiOn: Boolean) {
        // The permissions are granted on the Application shadow, so every component of the app
        // sees them.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        val location = context.getSystemService(LocationManager::class.java)
        shadowOf(location).setLocationEnabled(true)
        // Both the global location switch and the GPS provider are enabled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val wifi = context.getSystemService(WifiManager::class.java)
        @Suppress("DEPRECATION")
        wifi.isWifiEnabled = wifiOn
        val info = ShadowWifiInfo.newInstance()
        // The SSID is set on a WifiInfo that becomes the manager's connection info, which is what
        // the app sees as the current network.
        shadowOf(info).setSSID("i_Dorvavan_Wifi")
        shadowOf(wifi).setConnectionInfo(info)
    }

    /**
     * idleFor advances the main looper by one second of simulated time, running every task due
     * within that window.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * The !! throws if the tab layout has no tab at index i.
     */
    private fun AppCompatActivity.tabTitle(i: Int) =
        findViewById<TabLayout>(R.id.remind_main_tabs).getTabAt(i)!!.text.toString()

    /**
     * A ViewPager2's only child is its internal RecyclerView. The page's item view is taken from
     * that, and the !! throws if the page at this position is not laid out.
     */
    private fun AppCompatActivity.page(position: Int): View =
        (findViewById<ViewPager2>(R.id.remind_main_page).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(position)!!.itemView

    private fun AppCompatActivity.list(position: Int): RecyclerView =
        page(position).findViewById(R.id.remind_main_datalist)

    /**
     * Throws if the holder at position i is not laid out, so rows are only read once the list has
     * shown them.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    /** A registration row: date, hospital, state, department, doctor, period, room, current and own number. */
    private fun View.texts() = listOf(R.id.remind_reg_opd_date, R.id.remind_reg_hospital_name, R.id.remind_reg_opd_status,
        R.id.remind_reg_dept_name, R.id.remind_reg_doctor_name, R.id.remind_reg_period, R.id.remind_reg_dept_room,
        R.id.remind_reg_max_seq_no, R.id.remind_reg_seq_no).map { findViewById<TextView>(it).text.toString() }

    /** The queue's numbers with the colour resource of their circle. */
    private fun RecyclerView.numbers() = (0 until adapter!!.itemCount).map { i ->
        val number = row(i).findViewById<TextView>(R.id.remind_reg_query_seq_no)
        // The circle's colour comes from the GradientDrawable's ColorStateList. first throws
        // NoSuchElementException if that colour matches none of the three resources.
        val colour = (number.background as GradientDrawable).color!!.defaultColor
        number.text.toString() to listOf(R.color.colorTextOrange, R.color.colorTextGreen, R.color.colorBorderGray)
            .first { ContextCompat.getColor(context, it) == colour }
    }

    /**
     * last throws if no shown dialog has this title.
     */
    private fun shownDialog(title: String): AlertDialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .last { shadowOf(it).title?.toString() == title }

    /**
     * Changes server state outside the app by posting a JSON body. A response other than 200 fails
     * the test.
     */
    private fun post(url: String, body: JSONObject) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }
}
