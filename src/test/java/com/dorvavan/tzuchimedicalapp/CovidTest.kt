/*
 * Drives the COVID vaccination booking screens under Robolectric against HospitalServer. Most
 * tests skip the earlier registration steps: openConfirmCovid writes their MyData keys and
 * navigates straight to the confirm destination. The first test walks the real department, method
 * and date screens instead. Form tests fill fields and read the captcha HospitalServer issued
 * through reflection. They then check either the completed screen's texts or the alert's message,
 * and some first edit the server's seed to change what it answers.
 */
package com.dorvavan.tzuchimedicalapp

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.google.android.material.tabs.TabLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.HospitalServer
import java.time.DayOfWeek
import java.time.LocalDate

/** COVID vaccination booking: ConfirmCovid, the two forms and CompletedCovid, against the stand-in. */
class CovidTest : AppTest() {

    /**
     * Walks the real screens: the keyword filters the department list, the afternoon tab lists the
     * session, and tapping its row opens the confirm screen.
     */
    @Test
    fun covidSessionFromTheCalendarShowsItsDetailsAndOpensTheWebPage() {
        val activity = launch()
        signIn()
        MyData(context).apply { putString("HospArea", "TP"); putString("HospName", "北城醫院") }
        activity.selectTab(R.id.nav_registration)
        activity.nav.navigate(R.id.f_reg_choose_dept)
        // Any known department appearing marks the department request as answered.
        waitFor("departments") { activity.shownText("家庭醫學科") != null }
        activity.findViewById<EditText>(R.id.reg_choose_dept_keyword).setText("疫苗")
        // Idling lets the list's filter apply the keyword before the row is looked up.
        idle()
        activity.shownText("疫苗接種門診")!!.listRow().click()
        waitFor("method step") { activity.nav.currentDestination?.id == R.id.f_reg_choose_method }
        activity.findViewById<Button>(R.id.btn_registration_by_date).click()
        // Tab 1 is the second period tab. periodTab gives null until the tab layout is shown,
        // hence the wait.
        waitFor("afternoon tab") { activity.periodTab(1) != null }
        activity.periodTab(1)!!.view.click()
        waitFor("room 0807") { activity.shownText("八樓 疫苗注射室A") != null }
        activity.shownText("八樓 疫苗注射室A")!!.ancestor(R.id.reg_by_date_schedule_item_row).click()

        assertEquals(R.id.f_reg_confirm_covid, activity.nav.currentDestination?.id)
        val button = activity.findViewById<Button>(R.id.button_confirm_registered_covid)
        // The button stays disabled until the session's details arrive, so its enabling marks the
        // end of that request.
        waitFor("session details") { button.isEnabled }
        assertEquals("張安和", activity.text(R.id.confirm_registered_doctor_name))
        assertEquals("八樓 疫苗注射室A", activity.text(R.id.confirm_registered_dept_room))
        assertEquals("COVID-19 JN.1 單價疫苗（公費）", activity.text(R.id.confirm_registered_covid_info))

        button.click()
        assertEquals(R.id.f_info_web_view, activity.nav.currentDestination?.id)
        assertEquals("Covid19 接種意願 JN.1", activity.text(R.id.txt_action_bar_title))
        // Reads, through the shadow, the last URL passed to the WebView.
        assertEquals("https://registration.example/hw/HIS5OpdReg/OpdTimeShow?Pass=XD;0021",
            shadowOf(activity.findViewById<WebView>(R.id.info_web_view)).lastLoadedUrl)
    }

    @Test
    fun aPastSessionShowsTheServersAlertAndKeepsTheButtonOff() {
        // Yesterday's session is past: the server's answer shows as an alert, and the confirm
        // button is never enabled.
        val activity = openConfirmCovid("0807", LocalDate.now().minusDays(1))
        waitFor("alert") { ShadowDialog.getLatestDialog() != null }
        assertEquals("此時段已過，無法掛號", ShadowDialog.getLatestDialog().message())
        assertFalse(activity.findViewById<Button>(R.id.button_confirm_registered_covid).isEnabled)
    }

    @Test
    fun formBooksAVaccinationAndShowsTheResult() {
        // Tomorrow's afternoon session, with the default signed-in patient.
        val activity = openConfirmCovid("0807", LocalDate.now().plusDays(1))
        val view = activity.formWithPatientData()
        assertEquals("0912345678", view.find<EditText>(R.id.editTextPhone).text.toString())
        assertEquals("和平東路二段100號", view.find<EditText>(R.id.editTextRoad).text.toString())
        view.choose(R.id.spinnerVaccType, 1)
        // Picking a vaccine type sends a request for its details, and the detail spinner is
        // refilled only when that request answers.
        waitFor("vaccine details") { view.find<Spinner>(R.id.spinnerVaccTypeDetail).count == 3 }
        view.choose(R.id.spinnerVaccTypeDetail, 1)
        view.find<EditText>(R.id.editTextCode).setText(issuedCode())
        view.find<Button>(R.id.button_form_registered_covid).click()

        waitFor("completed") { activity.nav.currentDestination?.id == R.id.f_reg_completed_covid }
        assertEquals("疫苗接種門診", activity.text(R.id.lblSec_F_Text))
        assertEquals("1", activity.text(R.id.lblRegNum_F_Text))
        // The completed screen masks the ID, keeping its first three and last three characters
        // around four stars.
        assertEquals("林志遠 F13****680", activity.text(R.id.lblPatInfo_Text))
    }

    @Test
    fun jn1FormBooksATeenagerWithTheQuestionnaire() {
        // Days 0 to 6 from today cover every weekday once, so first always finds the coming
        // Wednesday, today included.
        val day = (0L..6L).map { LocalDate.now().plusDays(it) }.first { it.dayOfWeek == DayOfWeek.WEDNESDAY }
        // Room 0809 makes openConfirmCovid store the morning session. This patient's birthday is
        // what the questionnaire row's visibility is checked against below.
        val activity = openConfirmCovid("0809", day, "H120486639", "2011-04-18")
        activity.nav.navigate(R.id.action_reg_confirm_to_form_2024jn1)
        val view = activity.waitForForm()
        assertEquals(View.VISIBLE, view.find<View>(R.id.confirm_registered_row_18_covid).visibility)
        assertEquals(View.VISIBLE, view.find<View>(R.id.spinnerFourthVacc).visibility)
        view.find<View>(R.id.radioButtonNotFirst).click()
        view.find<View>(R.id.radioButtonIDType1).click()
        view.find<Button>(R.id.button_bring_data).click()
        waitFor("patient data") { view.find<EditText>(R.id.editTextPatName).text.toString() == "陳冠宇" }
        waitFor("towns of the city") { view.find<Spinner>(R.id.spinnerLocDetail).selectedItem in listOf("板橋區", "新店區", "三重區") }
        // Choosing item 2 of the promise spinner hides the fourth-dose spinner, as the next
        // assertion checks.
        view.choose(R.id.spinnerPromise, 2)
        assertEquals(View.GONE, view.find<View>(R.id.spinnerFourthVacc).visibility)
        view.choose(R.id.spinnerVaccType, 4)
        for (id in listOf(R.id.radioButton1218_1_Y, R.id.radioButton1218_2_Y, R.id.radioButton1218_3_N, R.id.radioButton1218_4_Y))
            view.find<View>(id).click()
        // The wrong code is the issued one plus one, wrapped to four digits: 0041 becomes 0042 and
        // 9999 becomes 0000, so it never equals the issued code.
        view.find<EditText>(R.id.editTextCode).setText("%04d".format((issuedCode().toInt() + 1) % 10000))
        view.find<Button>(R.id.button_form_registered_covid).click()
        waitFor("server refuses the code") { ShadowDialog.getLatestDialog()?.message() == "預約失敗:驗證碼不對或已失效，請重新取得驗證碼" }
        // The refusal leaves the form in place, so the same view takes the right code and is sent
        // again.
        view.find<EditText>(R.id.editTextCode).setText(issuedCode())
        view.find<Button>(R.id.button_form_registered_covid).click()

        waitFor("completed") { activity.nav.currentDestination?.id == R.id.f_reg_completed_covid }
        assertEquals("八樓 疫苗注射室B", activity.text(R.id.lblRoomName_F_Text))
        // The booking note starts with the questionnaire answers, in the order of the four radio
        // buttons clicked above.
        assertTrue(activity.text(R.id.lblRegNote_Text).startsWith("已填寫12-18歲接種評估問卷（1是、2是、3否、4是）"))
    }

    @Test
    fun formChecksItsFieldsAndRefusesAWrongCaptcha() {
        // Checks the form's own validation first, then the server's answers: an unknown ID, a new
        // captcha picture and a refused code.
        val activity = openConfirmCovid("0807", LocalDate.now().plusDays(1), "E224680196", "1992-01-12")
        activity.nav.navigate(R.id.action_reg_confirm_to_form)
        val view = activity.waitForForm()
        val submit = view.find<Button>(R.id.button_form_registered_covid)
        submit.click()
        // With nothing chosen, the first check to fail is the choice between a first and a
        // returning visit.
        assertEquals("初診，複診沒有選擇", ShadowDialog.getLatestDialog().message())

        view.find<View>(R.id.radioButtonFirst).click()
        view.find<View>(R.id.radioButtonIDType1).click()
        view.find<EditText>(R.id.editTextID).setText("A123456789")
        view.find<Button>(R.id.button_bring_data).click()
        // The server answers an ID it holds no patient for with an alert.
        waitFor("no data alert") { ShadowDialog.getLatestDialog()?.message() == "查無您的資料，請自行填寫基本資料" }

        view.find<EditText>(R.id.editTextID).setText("E224680196")
        view.find<Button>(R.id.button_bring_data).click()
        waitFor("patient data") { view.find<EditText>(R.id.editTextPatName).text.toString() == "吳佩珊" }
        view.choose(R.id.spinnerVaccType, 2)
        waitFor("vaccine details") { view.find<Spinner>(R.id.spinnerVaccTypeDetail).count == 2 }
        view.choose(R.id.spinnerVaccTypeDetail, 1)
        // The old drawable is kept so that the wait can compare by identity until the reset
        // button's request replaces it.
        val picture = view.find<ImageView>(R.id.imageViewBase64).drawable
        view.find<ImageView>(R.id.buttonResetCode).click()
        waitFor("new picture") { view.find<ImageView>(R.id.imageViewBase64).drawable !== picture }
        view.find<EditText>(R.id.editTextCode).setText("%04d".format((issuedCode().toInt() + 1) % 10000))
        submit.click()
        waitFor("server refuses the code") { ShadowDialog.getLatestDialog().message() == "預約失敗:驗證碼不對或已失效，請重新取得驗證碼" }
        // A refused code keeps the form open for another try.
        assertEquals(R.id.f_reg_confirm_covid_form, activity.nav.currentDestination?.id)

        view.find<EditText>(R.id.editTextCode).setText(issuedCode())
        submit.click()
        waitFor("completed") { activity.nav.currentDestination?.id == R.id.f_reg_completed_covid }
        assertEquals("吳佩珊 E22****196", activity.text(R.id.lblPatInfo_Text))
    }

    /**
     * Empties the details of the seed's third vaccine type (index 2) before the form loads.
     * Choosing that type then leaves the detail spinner empty, and the server's refusal, not a
     * crash, ends the booking.
     */
    @Test
    fun formSendsAnEmptyVaccineDetailListWithoutCrashing() {
        (serverState("seed") as JSONObject).getJSONArray("vaccTypes").getJSONObject(2).put("details", JSONArray())
        val activity = openConfirmCovid("0807", LocalDate.now().plusDays(1))
        val view = activity.formWithPatientData()
        view.choose(R.id.spinnerVaccType, 2)
        waitFor("no vaccine details") { view.find<Spinner>(R.id.spinnerVaccTypeDetail).count == 0 }
        view.find<EditText>(R.id.editTextCode).setText(issuedCode())
        view.find<Button>(R.id.button_form_registered_covid).click()
        waitFor("refusal") { ShadowDialog.getLatestDialog()?.message() == "預約失敗:接種對象沒有選擇" }
    }

    @Test
    fun jn1FormAsksForTheNameAndBearsAnEmptyIdentityList() {
        (serverState("seed") as JSONObject).put("vaccJNTypes", JSONArray())
        val activity = openConfirmCovid("0807", LocalDate.now().plusDays(1))
        activity.nav.navigate(R.id.action_reg_confirm_to_form_2024jn1)
        idle()
        val view = activity.findViewById<View>(R.id.button_form_registered_covid).rootView
        // The seed's JN.1 identity list is empty, so waitForForm's check on the vaccine spinner
        // would not pass; only the towns and the captcha are awaited here.
        waitFor("towns and captcha") {
            view.find<Spinner>(R.id.spinnerLocDetail).count > 0 && view.find<ImageView>(R.id.imageViewBase64).drawable != null
        }
        for (id in listOf(R.id.radioButtonNotFirst, R.id.radioButtonIDType1, R.id.radioButtonMan)) view.find<View>(id).click()
        view.find<EditText>(R.id.editTextCode).setText(issuedCode())
        val submit = view.find<Button>(R.id.button_form_registered_covid)
        submit.click()
        // The form checks the name before the identity type, so each submit reports one missing
        // field.
        assertEquals("姓名沒有輸入", ShadowDialog.getLatestDialog().message())
        view.find<EditText>(R.id.editTextPatName).setText("林志遠")
        submit.click()
        assertEquals("身分別沒有選擇", ShadowDialog.getLatestDialog().message())
    }

    /** Stores what the tab's earlier steps store for a session of department 0800, then opens ConfirmCovid. */
    private fun openConfirmCovid(room: String, date: LocalDate, idNo: String = "F135724680",
                                 birthday: String = "1980-05-20"): AppCompatActivity {
        val activity = launch()
        signIn(idNo, birthday)
        // Room 0809 selects the morning session with its shift, period, doctor and room; any other
        // room gets the afternoon one.
        val morning = room == "0809"
        MyData(context).apply {
            putString("HospArea", "TP"); putString("HospName", "北城醫院")
            putString("DeptCode", "0800"); putString("DeptName", "疫苗接種門診")
            putString("OpdDate", date.toString()); putString("ShiftNo", if (morning) "1" else "2")
            putString("Period", if (morning) "上午" else "下午"); putString("DocCode", if (morning) "D0802" else "D0801")
            putString("DocName", if (morning) "蔡明哲" else "張安和"); putString("DeptRoom", room)
            putString("RoomDesc", if (morning) "八樓 疫苗注射室B" else "八樓 疫苗注射室A")
        }
        activity.selectTab(R.id.nav_registration)
        activity.nav.navigate(R.id.f_reg_confirm_covid)
        // Returns once the session details are shown or the server's alert is up, so a past date
        // does not time out here.
        waitFor("session details") { activity.text(R.id.confirm_registered_covid_info).isNotEmpty()
                || ShadowDialog.getLatestDialog() != null }
        return activity
    }

    /** Opens the form for a returning patient by ID card and brings in 林志遠's stored data. */
    private fun AppCompatActivity.formWithPatientData(): View {
        nav.navigate(R.id.action_reg_confirm_to_form)
        val view = waitForForm()
        // No ID is typed, yet the signed-in patient's name is expected back from bring-data.
        view.find<View>(R.id.radioButtonNotFirst).click()
        view.find<View>(R.id.radioButtonIDType1).click()
        view.find<Button>(R.id.button_bring_data).click()
        waitFor("patient data") { view.find<EditText>(R.id.editTextPatName).text.toString() == "林志遠" }
        return view
    }

    /** The form's view once its city, vaccine and captcha requests have answered. */
    private fun AppCompatActivity.waitForForm(): View {
        idle()
        // rootView is the window's root, so lookups through the returned view search the whole
        // screen, not only the form.
        val view = findViewById<View>(R.id.button_form_registered_covid).rootView
        // Four replies must land: cities, vaccine types, towns and the captcha picture.
        waitFor("form lists") {
            view.find<Spinner>(R.id.spinnerCity).count > 0 && view.find<Spinner>(R.id.spinnerVaccType).count > 0 &&
                view.find<Spinner>(R.id.spinnerLocDetail).count > 0 && view.find<ImageView>(R.id.imageViewBase64).drawable != null
        }
        return view
    }

    /** The captcha the stand-in issued last, as its picture shows it. */
    private fun issuedCode() = (serverState("codes") as List<*>).last() as String

    /** A field of the stand-in's state: its issued codes, or its seed data to change what it answers. */
    private fun serverState(field: String): Any? {
        // Reads HospitalServer's private static sharedState, then the named private field of it.
        // The object returned is live, so changes to it alter what the server answers.
        val state = HospitalServer::class.java.getDeclaredField("sharedState").apply { isAccessible = true }.get(null)
        return state.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(state)
    }

    /**
     * The type argument is inferred at each call, as in find<EditText>(...).
     */
    private fun <T : View> View.find(id: Int): T = findViewById(id)

    /** Picks a spinner item as a tap does: the spinner reports it once, on its next layout. */
    private fun View.choose(spinner: Int, position: Int) {
        find<Spinner>(spinner).setSelection(position, false)
        idle()
    }

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads AlertDialog's standard message view.
     */
    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Yields the view itself, then each subtree depth-first, in child order.
     */
    private fun View.all(): Sequence<View> = sequence {
        yield(this@all)
        if (this@all is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).all())
    }

    /**
     * Gives the first shown TextView whose text matches exactly, or null, and waitFor polls on
     * that null.
     */
    private fun AppCompatActivity.shownText(text: String): TextView? =
        window.decorView.all().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /** The list row holding the view. */
    private fun View.listRow(): View {
        var v = this
        // Climbs until the parent is the RecyclerView itself, so the row is its direct child. For
        // a view outside any RecyclerView the cast fails.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun View.ancestor(id: Int): View {
        var v = this
        // Starts with the view itself, so a view that has the id is returned as is. An id found
        // nowhere above makes the cast fail.
        while (v.id != id) v = v.parent as View
        return v
    }

    /**
     * Null while the period layout is missing or hidden, or when i is past the last tab.
     */
    private fun AppCompatActivity.periodTab(i: Int): TabLayout.Tab? =
        findViewById<TabLayout>(R.id.reg_by_date_page_period)?.takeIf { it.isShown }?.getTabAt(i)
}
