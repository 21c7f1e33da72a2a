/*
 * Drives MainActivity's information tab end to end under Robolectric, with the app's requests
 * answered by HospitalServer from its seed data. Each test launches the activity through AppTest's
 * launch(), then acts through the private helpers below: they lay out RecyclerView rows, tap a
 * service group and the item in the popup menu it opens, or pick from dialogs. After each action
 * the test checks the navigation destination, the views shown or the intent started. Robolectric's
 * shadows record started activities and shown dialogs, so the checks read nextStartedActivity and
 * the latest dialog. Because nextStartedActivity removes the intent it returns, each check gets
 * the intent started by the tap just before it. withSeed swaps the server's data for the length of
 * one block and restores it afterwards.
 */
package com.dorvavan.tzuchimedicalapp

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.Dept
import com.dorvavan.tzuchimedicalapp.screen.information.AnnouncementPagerAdapter
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubserver.HospitalServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate

/** The info tab, from MainActivity's launch on, against the servers' stand-in. */
class InfoTabTest : AppTest() {
    /**
     * Base of the hospital pages in the seed data; the checks append each hospital's own path to
     * it.
     */
    private val site = "https://www.hospital.example/"

    @Test
    fun hospitalHomeShowsTheServiceAreaForTheFirstHospitalAndAnotherHospitalsOwnPage() {
        // The activity opens on the info tab with the first hospital already selected, as the
        // header check shows.
        val activity = launch()
        val header = activity.findViewById<TextView>(R.id.txt_hosp_name)
        assertEquals("目前選擇院區: 北城醫院", header.text.toString())
        // isShown is true only when the view and every ancestor are visible, so it tells which of
        // the two panes is active: the service grid or the embedded page.
        assertTrue(activity.findViewById<View>(R.id.info_query).isShown)
        val grid = activity.findViewById<RecyclerView>(R.id.info_query_buttons)
        // Each cell is laid out through row() before its button is read, so the list follows the
        // adapter's order of the six service groups.
        assertEquals(listOf("門診服務", "預約服務", "就醫資訊", "健康資訊", "醫院資訊", "意見回饋"),
            (0 until grid.adapter!!.itemCount).map { grid.row(it).findViewById<Button>(R.id.info_query_button).text.toString() })

        // pickHospital opens the picker dialog, checks the named entry and confirms it with the
        // positive button.
        activity.pickHospital("東濱醫院")
        assertEquals("目前選擇院區: 東濱醫院", header.text.toString())
        val webView = activity.findViewById<WebView>(R.id.info_choose_hosp_webView)
        assertTrue(webView.isShown)
        assertFalse(activity.findViewById<View>(R.id.info_query).isShown)
        // A hospital with its own info page loads that page in the embedded WebView and hides the
        // service grid.
        assertEquals(site + "hl", shadowOf(webView).lastLoadedUrl)

        // this hospital's page opens in the browser
        activity.pickHospital("中港醫院")
        // This hospital's page starts an outside activity instead, and nextStartedActivity returns
        // the intent started by this pick.
        assertEquals(site + "tc", shadowOf(activity).nextStartedActivity.dataString)

        activity.pickHospital("北城醫院")
        // Picking the first hospital again returns to the tab's start destination and brings the
        // service grid back.
        assertEquals(R.id.f_info_choose_hosp_info, activity.nav.currentDestination?.id)
        assertEquals(null, activity.nav.previousBackStackEntry) // replaced, not stacked again
        assertTrue(activity.findViewById<View>(R.id.info_query).isShown)
        assertFalse(activity.findViewById<View>(R.id.info_choose_hosp_webView).isShown)
    }

    @Test
    fun newsFillTheBannerNewestFirstAndNoNewsHidesIt() {
        // A var because the second launch, inside withSeed, replaces the activity, and the banner
        // lambda must read the current one.
        var activity = launch()
        // A lambda, so each call looks the view up again in whichever activity is current.
        val banner = { activity.findViewById<View>(R.id.info_query_banner_view) }
        // waitFor polls until the reply to the news request has been applied on the main thread.
        waitFor("the news") { banner().isShown }
        val pager = activity.findViewById<ViewPager2>(R.id.announcement_pager)
        // The seed holds four news items; the first page shown is the newest, whose content and
        // date are checked next.
        assertEquals(4, (pager.adapter as AnnouncementPagerAdapter).itemCount)
        assertEquals("停車場整修期間請多利用大眾運輸", activity.findViewById<TextView>(R.id.txt_announcement_content).text.toString())
        assertEquals("2026-12-14 08:00:00", activity.findViewById<TextView>(R.id.txt_announcement_date).text.toString())

        // The seed's news becomes an empty array, so the server answers with no items at all.
        withSeed({ it.put("news", JSONArray()) }) {
            // the banner starts hidden: the request runs at once here, so its reply is in before the check
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
            try {
                activity = launch()
                idle()
            } finally {
                RxJavaPlugins.reset()
            }
            // The check is on visibility rather than isShown: GONE shows that the empty reply hid
            // the banner, not merely that a parent was not shown.
            assertEquals(View.GONE, banner().visibility)
        }
    }

    @Test
    fun serviceButtonsActByTheirType() {
        val activity = launch()
        // 1: the browser
        activity.serviceItem("預約服務", "健康檢查預約")
        assertEquals(site + "tp/health-check", shadowOf(activity).nextStartedActivity.dataString)
        // 11: another app, after a confirmation (not installed: its store page)
        activity.serviceItem("就醫資訊", "健康存摺")
        // The positive button confirms leaving for the other app; with that app not installed, the
        // started intent points at its store page.
        latestDialog().button(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals("market://details?id=com.nhiApp.v1", shadowOf(activity).nextStartedActivity.dataString)
        // 8: SDM needs a sign-in
        activity.serviceItem("健康資訊", "醫病共享決策")
        // Without a signed-in user, a dialog with this title appears instead of the SDM screen.
        assertEquals("尚未登入", shadowOf(latestDialog()).title)
        latestDialog().dismiss()
        // Dismissing the dialog leaves navigation on the start screen.
        assertEquals(R.id.f_info_choose_hosp_info, activity.nav.currentDestination?.id)
        // 10: the SDM list by deep link on this tab, for consultations
        signIn()
        activity.serviceItem("健康資訊", "衛教諮詢")
        assertEquals(R.id.f_sdm_list, activity.nav.currentDestination?.id)
        assertEquals(R.id.nav_info, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        // The item also stores its SdmType in MyData, read here with 0 as the default.
        assertEquals(3, MyData(activity).getInt("SdmType", 0))
        // Back, then idle, pops the SDM list so the service grid is shown again for the next tap.
        activity.onBackPressed()
        idle()
        // 5: the registration's identity step by deep link on this tab
        activity.serviceItem("門診服務", "網路掛號")
        assertEquals(R.id.f_reg_validate, activity.nav.currentDestination?.id)
        activity.onBackPressed()
        idle()
        // 9: the reminders tab
        activity.serviceItem("門診服務", "掛號查詢")
        // This item changes the bottom navigation's selected tab rather than navigating inside the
        // info tab.
        assertEquals(R.id.nav_reminders, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertEquals(R.id.f_remind_tabs, activity.nav.currentDestination?.id)
    }

    @Test
    fun paymentButtonOffersTheAppsAndCardPaymentForTheSignedInPatient() {
        // Signing in before launch gives the payment dialog the patient's id and birthday.
        signIn()
        val activity = launch()
        activity.serviceItem("門診服務", "門診繳費")
        val dialog = latestDialog()
        // button1 is the first app choice in the dialog's own layout; the tap both starts the
        // store intent and dismisses the dialog.
        dialog.findViewById<Button>(R.id.button1).click()
        assertEquals("market://details?id=com.dghc.ehpayplus", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)

        activity.serviceItem("門診服務", "門診繳費")
        latestDialog().findViewById<Button>(R.id.button3).click()
        // The expected data is the id and an eight-digit birthday joined by '|', Base64-encoded
        // without line breaks, then URL-encoded, because Base64 output may contain '+', '/' and
        // '=', which a query string must escape.
        val data = URLEncoder.encode(Base64.encodeToString("F135724680|19800520".toByteArray(), Base64.NO_WRAP), "UTF-8")
        assertEquals("https://cardpay.hospital.example/WebAppCardPay/CardPay?data=$data",
            shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun webPageShowsTheStoredTitleAndUrlAndLetsTheUserDecideOnAnSslError() {
        val activity = launch()
        // This item opens a page inside the app, with the title and URL taken from the stored
        // item.
        activity.serviceItem("醫院資訊", "創辦緣起")
        assertEquals(R.id.f_info_web_view, activity.nav.currentDestination?.id)
        assertEquals("創辦緣起", activity.findViewById<TextView>(R.id.txt_action_bar_title).text.toString())
        val webView = activity.findViewById<WebView>(R.id.info_web_view)
        assertEquals(site + "tp/founder", shadowOf(webView).lastLoadedUrl)

        val answers = mutableListOf<String>()
        // A handler that only records which answer it received, so the test can see what the
        // dialog chose.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers.add("proceed") }
            override fun cancel() { answers.add("cancel") }
        }
        // The test calls the WebView's client directly with an untrusted-certificate error,
        // because Robolectric's WebView fetches nothing and would never raise one.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, SslError(SslError.SSL_UNTRUSTED, SslCertificate("www.hospital.example", "ca", "", ""), site))
        // idle lets the dialog that the client posted appear.
        idle()
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.message_ssl_authentication_failed),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // The positive button answers proceed; the list shows that proceed was called once and
        // cancel never.
        dialog.button(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals(listOf("proceed"), answers)
    }

    @Test
    fun clinicProgressGoesFromTheDepartmentsToTodaysPeriodsToASessionsQueue() {
        val activity = launch()
        // Clinic progress starts with the department list of the selected hospital.
        activity.serviceItem("門診服務", "看診進度")
        assertEquals(R.id.f_info_choose_dept, activity.nav.currentDestination?.id)
        val depts = activity.findViewById<RecyclerView>(R.id.info_choose_dept_list)
        // On this first visit the four departments come from the server, so the test waits for the
        // reply.
        waitFor("the departments") { depts.adapter?.itemCount == 4 }
        assertEquals("北城醫院", activity.findViewById<TextView>(R.id.info_choose_dept_hospital_name).text.toString())
        assertTrue(depts.row(1).findViewById<View>(R.id.info_choose_dept_memo).isShown) // 內科 has news
        assertFalse(depts.row(0).findViewById<View>(R.id.info_choose_dept_memo).isShown)

        depts.row(0).click() // 家庭醫學科
        assertEquals(R.id.f_info_opd_status, activity.nav.currentDestination?.id)
        assertEquals("北城醫院 ＞ 家庭醫學科", activity.findViewById<TextView>(R.id.info_opd_status_title).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.info_opd_status_tabs)
        // The tab label carries the session count in parentheses; waiting on it means the progress
        // reply has been bound.
        waitFor("the morning session") { tabs.getTabAt(0)?.text == "上午診 (1)" }
        var row = activity.morningRow()!!
        assertEquals("林家安", row.findViewById<TextView>(R.id.info_opd_status_doctor_name).text.toString())
        assertEquals("掛號人數 4", row.findViewById<TextView>(R.id.info_opd_status_max_count).text.toString())
        // The number now being seen; the kiosk check-in below moves it on by one.
        assertEquals("2", row.findViewById<TextView>(R.id.info_opd_status_max_seq_no).text.toString())

        // number 3 checks in at the kiosk: the refresh shows it being seen
        checkInAtTheKiosk("F135724680", "1980-05-20")
        // The refresh button requests the progress again; the old row stays until the new reply
        // rebinds it, hence the wait on the number.
        activity.findViewById<ImageButton>(R.id.btn_refresh).click()
        waitFor("the refreshed progress") {
            activity.morningRow()?.findViewById<TextView>(R.id.info_opd_status_max_seq_no)?.text.toString() == "3"
        }
        // A check-in does not change the number of sessions.
        assertEquals("上午診 (1)", tabs.getTabAt(0)?.text)
        row = activity.morningRow()!!
        // Two numbers are done, so the seen count is 2.
        assertEquals("已看人數 2", row.findViewById<TextView>(R.id.info_opd_status_max_opd_cnt).text.toString())

        // Opens the queue of this session.
        row.findViewById<TextView>(R.id.remind_reg_query_opd_status).click()
        assertEquals(R.id.f_info_query_opdstatus2, activity.nav.currentDestination?.id)
        val queue = activity.findViewById<RecyclerView>(R.id.remind_reg_query_seq)
        waitFor("the queue") { queue.isShown }
        // numbers 1 and 2 are done and hidden; 3 is being seen, 4 waits
        assertEquals(listOf("3", "4"),
            (0 until queue.adapter!!.itemCount).map { queue.row(it).findViewById<TextView>(R.id.remind_reg_query_seq_no).text.toString() })
        // The count covers every number in the session, including the ones hidden as done.
        assertEquals("4", activity.findViewById<TextView>(R.id.remind_reg_query_max_count).text.toString())
    }

    @Test
    fun departmentsComeFromTheCacheOnTheDayTheyWereFetchedAndAnUnknownDepartmentsProgressIsRefused() {
        // The rows are inserted before launch so the department screen reads them on its first
        // visit.
        val db = AppDatabase.getInstance(context)
        // fetched earlier today: a department the server no longer has
        cacheDept(db, "0100", "家庭醫學科", System.currentTimeMillis())
        cacheDept(db, "0999", "已裁撤科", System.currentTimeMillis())
        val activity = launch()
        activity.serviceItem("門診服務", "看診進度")
        val depts = activity.findViewById<RecyclerView>(R.id.info_choose_dept_list)
        // The cached list is shown as it is, including the department the server no longer has.
        assertEquals(listOf("家庭醫學科", "已裁撤科"),
            (0 until depts.adapter!!.itemCount).map { depts.row(it).findViewById<TextView>(R.id.info_choose_dept_name).text.toString() })

        depts.row(1).click()
        // Progress for an unknown department code is refused with a toast, while the progress
        // screen still opens.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "查無此科別資料" }
        assertEquals(R.id.f_info_opd_status, activity.nav.currentDestination?.id)
        // With no sessions, the morning tab shows a count of zero.
        assertEquals("上午診 (0)", activity.findViewById<TabLayout>(R.id.info_opd_status_tabs).getTabAt(0)?.text)
        // no department list was asked for meanwhile
        assertEquals(listOf("家庭醫學科", "已裁撤科"), db.deptDao().getAll("TP").map { it.deptName })

        // the cache of a day before is fetched again
        db.deptDao().deleteAll("TP")
        // A stamp 24 hours back falls on an earlier day, so this cache is stale and the list must
        // be fetched again.
        cacheDept(db, "0999", "已裁撤科", System.currentTimeMillis() - 24 * 60 * 60 * 1000)
        // Two backs, each followed by idle, return from the progress screen and the department
        // list to the service grid.
        activity.onBackPressed()
        idle()
        activity.onBackPressed()
        idle()
        activity.serviceItem("門診服務", "看診進度")
        val fresh = activity.findViewById<RecyclerView>(R.id.info_choose_dept_list)
        waitFor("the departments") { fresh.adapter?.itemCount == 4 }
        // The fresh reply replaces the cache: the stale row is gone and the server's four
        // departments are stored.
        assertEquals(listOf("家庭醫學科", "內科", "小兒科", "疫苗接種門診"), db.deptDao().getAll("TP").map { it.deptName })
    }

    @Test
    fun cancerScreeningQualificationNeedsASignInAndFollowsTheUsersAgeAndSex() {
        val activity = launch()
        activity.serviceItem("健康資訊", "癌症篩檢資格")
        // The qualification screen also needs a sign-in, and navigation stays on the start screen.
        assertEquals("尚未登入", shadowOf(latestDialog()).title)
        assertEquals(R.id.f_info_choose_hosp_info, activity.nav.currentDestination?.id)
        latestDialog().dismiss()

        // a woman who turns 45 today
        signIn(idNo = "E224680196", birthday = LocalDate.now().minusYears(45).toString(), name = "吳佩珊")
        // The gender is read from MyData and is set here separately from the sign-in.
        MyData(context).putString("Gender", "F")
        activity.serviceItem("健康資訊", "癌症篩檢資格")
        assertEquals(R.id.f_info_qualification, activity.nav.currentDestination?.id)
        assertTrue(activity.findViewById<TextView>(R.id.info_cancer_screening_text).text.contains("45 歲"))
        val list = activity.findViewById<RecyclerView>(R.id.info_cancer_screening_list)
        // Pairs each row's first text line, the screening's name, with whether its qualified mark
        // is shown.
        val shown = (0 until list.adapter!!.itemCount).map {
            val row = list.row(it)
            row.findViewById<TextView>(R.id.textView).text.lines()[0] to
                    row.findViewById<View>(R.id.info_cancer_screening_qualify).isShown
        }
        // For a 45-year-old woman, cervical, breast and oral screenings qualify; colorectal starts
        // only at 50, as QualificationTest shows.
        assertEquals(listOf("子宮頸癌篩檢" to true, "乳癌篩檢" to true, "大腸癌篩檢" to false, "口腔癌篩檢" to true), shown)
        // A row that does not qualify shows the unqualified mark instead.
        assertTrue(list.row(2).findViewById<View>(R.id.info_cancer_screening_unqualified).isShown)
    }

    @Test
    fun hospitalListCardsOpenTheServiceAreaAndPaymentButtonsDoWhatTheirLabelsSay() {
        val activity = launch()
        // Removes the intents started during launch, such as the permission request, so later
        // checks see only what the cards start.
        while (shadowOf(activity).nextStartedActivity != null) continue
        // nothing in the app leads here; the info tab's graph holds it
        activity.nav.navigate(R.id.f_info_choose_hosp)
        idle()
        val cards = activity.findViewById<RecyclerView>(R.id.info_choose_hosp_list_of_hospital)
        // The seed holds nine hospital cards.
        assertEquals(9, cards.adapter!!.itemCount)
        cards.row(0).findViewById<View>(R.id.info_choose_hosp_telephone).click()
        // peekNextStartedActivity leaves the intent in place, so the next line can take it and
        // read its data.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).peekNextStartedActivity().action)
        assertEquals("tel:02-6628-9779", shadowOf(activity).nextStartedActivity.dataString)

        cards.row(0).findViewById<View>(R.id.info_choose_hosp_payment).click()
        var dialog = latestDialog()
        // The payment dialog's three buttons lead to a card-payment app (positive), cancel
        // (negative) and remittance (neutral).
        assertEquals("醫指付(信用卡)", dialog.button(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.button(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals("market://details?id=com.cphealthcare.EHealthpay", shadowOf(activity).nextStartedActivity.dataString)

        cards.row(0).findViewById<View>(R.id.info_choose_hosp_payment).click()
        dialog = latestDialog()
        assertEquals("取消", dialog.button(DialogInterface.BUTTON_NEGATIVE).text.toString())
        dialog.button(DialogInterface.BUTTON_NEGATIVE).click()
        assertFalse(dialog.isShowing)
        // Cancel only closes the dialog; no activity is started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        cards.row(0).findViewById<View>(R.id.info_choose_hosp_payment).click()
        dialog = latestDialog()
        assertEquals("匯款(活期帳戶)", dialog.button(DialogInterface.BUTTON_NEUTRAL).text.toString())
        dialog.button(DialogInterface.BUTTON_NEUTRAL).click()
        // Remittance first shows a reminder dialog, and its positive button leads to the bank
        // app's store page.
        val remittance = latestDialog()
        assertEquals("提醒", shadowOf(remittance).title)
        remittance.button(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals("market://details?id=tw.com.cidt.ttch", shadowOf(activity).nextStartedActivity.dataString)

        // the first hospital's clinic progress opens its service area, whose buttons work there too
        cards.row(0).findViewById<View>(R.id.info_choose_hosp_opd_status).click()
        // The card's progress button opens the service area, f_info_query, not the tab's start
        // screen.
        assertEquals(R.id.f_info_query, activity.nav.currentDestination?.id)
        activity.serviceItem("門診服務", "看診進度")
        assertEquals(R.id.f_info_choose_dept, activity.nav.currentDestination?.id)
    }

    private fun cacheDept(db: AppDatabase, code: String, name: String, dateAdded: Long) {
        // The rows use area "TP", the area the department list is read for, and take a dateAdded
        // chosen by the caller, which controls the day the cache counts for.
        db.deptDao().insert(Dept().apply {
            hospArea = "TP"; deptCode = code; deptName = name; this.dateAdded = dateAdded
        })
    }

    /** The first session of the morning page; null while a redraw has not got it yet. */
    private fun AppCompatActivity.morningRow(): View? {
        // ViewPager2 keeps its pages in an inner RecyclerView; position 0 is the morning page.
        val page = (findViewById<ViewPager2>(R.id.info_opd_status_page_of_period).getChildAt(0) as RecyclerView).row(0)
        val list = page.findViewById<RecyclerView>(R.id.info_opd_status_list_of_doctor)
        // Returns null while the doctor list is still empty, so a waitFor condition can retry
        // until a redraw fills it.
        if (list.adapter?.itemCount == 0) return null
        return list.row(0)
    }

    /** The laid-out view of the item at that position (scrolled to). */
    private fun RecyclerView.row(position: Int): View {
        // scrollToPosition followed by idle lays the item out so that a view holder exists; an
        // off-screen position would have none, and the !! would fail.
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the service button titled group, then the item titled item in the popup menu it opens. */
    private fun AppCompatActivity.serviceItem(group: String, item: String) {
        val grid = findViewById<RecyclerView>(R.id.info_query_buttons)
        (0 until grid.adapter!!.itemCount).asSequence().map { grid.row(it).findViewById<Button>(R.id.info_query_button) }
            .first { it.text == group }.click()
        // The popup menu lives in a window of its own; the last window added is the one just
        // opened, and findList walks it for its ListView.
        val list = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.last().findList()!!
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == item }
        // getChildAt takes an index among the visible children, so firstVisiblePosition is
        // subtracted from the adapter position.
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
        idle()
    }

    private fun AppCompatActivity.pickHospital(name: String) {
        findViewById<View>(R.id.info_choose_hosp_constraintLayout).click()
        // The picker is an AppCompat AlertDialog with a single-choice list.
        val picker = latestDialog() as AlertDialog
        val position = (0 until picker.listView.adapter.count).first { picker.listView.adapter.getItem(it) == name }
        // performItemClick with no view only checks that position; the positive button then
        // applies the choice.
        picker.listView.performItemClick(null, position, position.toLong())
        picker.getButton(DialogInterface.BUTTON_POSITIVE).click()
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private fun View.findList(): ListView? = when (this) {
        is ListView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findList() }
        else -> null
    }

    /**
     * Robolectric records each dialog shown; this returns the most recent one.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Both AlertDialog classes are handled because the app shows both kinds; any other dialog
     * fails the test.
     */
    private fun Dialog.button(which: Int): Button = when (this) {
        is AlertDialog -> getButton(which)
        is android.app.AlertDialog -> getButton(which)
        else -> error("not an alert dialog")
    }

    /** The check-in kiosk's request, as another client of the stand-in. */
    private fun checkInAtTheKiosk(idNo: String, birthday: String) {
        // Posts straight to the server, outside the app, so the next refresh in the app sees a
        // change made by another client.
        val connection = URL(System.getProperty("api.host") + "/patientquery").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use {
            it.write(JSONObject().put("patnumber", idNo).put("birthday", birthday).toString().toByteArray())
        }
        // A reply other than 200 fails here, before the refresh check runs.
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }

    /** Runs block with the stand-in serving a changed copy of its seed. */
    private fun withSeed(change: (JSONObject) -> Unit, block: () -> Unit) {
        // A relative path, resolved against the working directory of the test run.
        val seed = JSONObject(File("stubs/server/data.json").readText())
        change(seed)
        // The changed copy goes to a temporary file that is deleted when the JVM exits.
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        // The property is set before reset(), so the server reloads from the copy.
        System.setProperty("stub.data", file.path)
        try {
            HospitalServer.reset()
            block()
        } finally {
            // The property is cleared before the second reset, so the server goes back to its own
            // data for later tests.
            System.clearProperty("stub.data")
            HospitalServer.reset()
        }
    }
}
