/*
 * Runs the registration tab end to end on a phone-sized screen: hospital, identity check,
 * department, method, slot and booking, with HospitalServer answering. Helpers move through the
 * steps in order (toValidate, toDepartments, toMethod), and each one waits for its destination or
 * list before the next step, because the replies arrive asynchronously. record() swaps in an
 * AndroidNetworking client that notes the last path segment of every request, so tests can count
 * how often an endpoint was called. Some tests rebind adapters by hand with made-up items to check
 * that reused row views drop the state of the item they showed before.
 */
package com.dorvavan.tzuchimedicalapp

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.Schedule
import com.dorvavan.tzuchimedicalapp.screen.registration.ByDatePage
import com.dorvavan.tzuchimedicalapp.screen.registration.ByDoctorSchedule
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.HospitalServer
import java.io.File
import java.util.Collections

/** The registration tab: hospital, identity, department, method, slot, booking (on a phone-sized screen). */
@Config(qualifiers = "w411dp-h891dp")
class RegistrationTest : AppTest() {

    /** The last path segments of the requests sent since record(). */
    private val sent: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Lets the app's requests go through a client that also notes them. */
    private fun record() {
        // newBuilder copies the current client's settings, so requests still go where they did;
        // the interceptor sees every request before it is sent, on network threads, hence the
        // synchronized list.
        AndroidNetworking.initialize(context, AndroidNetworking.getClient().newBuilder().addInterceptor { chain ->
            sent += chain.request().url().encodedPath().substringAfterLast('/')
            // The request is passed on unchanged, so recording does not alter the app's traffic.
            chain.proceed(chain.request())
        }.build())
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AppCompatActivity.text(id: Int) = window.decorView.text(id)

    /**
     * The id of the current destination, or null before a destination is set.
     */
    private val AppCompatActivity.at get() = nav.currentDestination?.id

    /** The rows a list shows. */
    private fun AppCompatActivity.rows(listId: Int): List<View> {
        // idle first, so a pending update has laid out the rows.
        idle()
        val list = findViewById<RecyclerView>(listId)
        // Only positions with a laid-out holder are returned, so rows off screen are left out,
        // which is why the screen size is fixed.
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Throws NoSuchElementException when no row shows that text.
     */
    private fun AppCompatActivity.row(listId: Int, textId: Int, text: String) =
        rows(listId).first { it.text(textId) == text }

    /** From the registration tab to the identity step of 北城醫院 (TP). */
    private fun AppCompatActivity.toValidate() {
        selectTab(R.id.nav_registration)
        // The first hospital leads to the in-app identity step.
        row(R.id.choose_hosp_list_of_hospital, R.id.choose_hosp_hospital_name, "北城醫院").click()
        assertEquals(R.id.f_reg_validate, at)
    }

    /** Sends the identity on screen and waits for the departments. */
    private fun AppCompatActivity.toDepartments() {
        // Next sends the identity, and the department list arrives later.
        findViewById<View>(R.id.reg_validate_next).click()
        // Both conditions are needed because the destination changes before its list is filled.
        waitFor("the departments") { at == R.id.f_reg_choose_dept && rows(R.id.reg_choose_dept_list_of_department).isNotEmpty() }
    }

    /** Signs 林志遠 in, launches the app and goes through his identity to 家庭醫學科's method screen. */
    private fun signedInAtFamilyMedicine(): AppCompatActivity {
        signIn()
        val activity = launch()
        activity.toValidate()
        activity.toDepartments()
        activity.toMethod("家庭醫學科")
        return activity
    }

    private fun AppCompatActivity.toMethod(dept: String) {
        row(R.id.reg_choose_dept_list_of_department, R.id.reg_choose_dept_name, dept).click()
        waitFor("the method") { at == R.id.f_reg_choose_method }
    }

    /** By date: the first day with sessions is selected and its morning shows first. */
    private fun AppCompatActivity.morningRow(doctor: String): View {
        // The by-date button opens the schedule, and the doctor's row is found among the morning
        // sessions.
        findViewById<View>(R.id.btn_registration_by_date).click()
        return row(R.id.reg_by_date_schedule, R.id.reg_by_date_schedule_item_doc_name, doctor)
    }

    private fun AppCompatActivity.typeIdentity(idNo: String, birthday: String) {
        findViewById<EditText>(R.id.reg_validate_id_no).setText(idNo)
        findViewById<EditText>(R.id.reg_validate_birthday).setText(birthday)
    }

    @Test
    fun bookingByDateShowsTheNumber() {
        // Signs in with an id, birthday and name before launch, so the identity step is filled in
        // from the stored user.
        signIn("E224680196", "1992-01-12", "吳佩珊")
        val activity = launch()
        activity.toValidate()
        // the signed-in user's identity is filled in
        assertEquals("北城醫院", activity.text(R.id.reg_validate_hospital_name))
        assertEquals("E224680196", activity.text(R.id.reg_validate_id_no))
        assertEquals("1992-01-12", activity.text(R.id.reg_validate_birthday))
        activity.toDepartments()
        activity.toMethod("家庭醫學科")
        waitFor("the notice") { activity.text(R.id.textView).contains("初診病人請攜帶健保卡及身分證件。") }
        // today: 林家安's morning session is open
        val row = activity.morningRow("林家安")
        assertEquals("上午診 (1)", activity.findViewById<TabLayout>(R.id.reg_by_date_page_period).getTabAt(0)!!.text)
        assertEquals("可掛號", row.text(R.id.reg_by_date_schedule_item_status))
        // Tapping an open session goes straight to the confirmation screen.
        row.findViewById<View>(R.id.reg_by_date_schedule_item_row).click()
        assertEquals(R.id.f_reg_confirm, activity.at)
        assertEquals("上午", activity.text(R.id.confirm_registered_period))

        // the bar's clinic-hours button opens MainActivity's dialog
        activity.findViewById<View>(R.id.btn_clinic_hours).click()
        // The dialog comes from MainActivity, so the bar button also works on this screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_clinic_hours).text.contains("上午診"))
        ShadowDialog.getLatestDialog().dismiss()

        activity.findViewById<View>(R.id.confirm_registered).click()
        waitFor("the number") { activity.at == R.id.f_reg_completed }
        // numbers 1 to 4 of today's morning are taken
        assertEquals("5", activity.text(R.id.completed_seq_no))
        // The completion screen also shows the note to bring along on the day.
        assertTrue(activity.text(R.id.completed_opd_note).startsWith("請於看診當日攜帶健保卡"))
    }

    @Test
    fun bookingByDoctorShowsTheNumber() {
        val activity = launch()
        activity.toValidate()
        // Not signed in, so the identity is typed by hand.
        activity.typeIdentity("E224680196", "1992-01-12")
        activity.toDepartments()
        activity.toMethod("家庭醫學科")
        activity.findViewById<View>(R.id.btn_registration_by_doctor).click()
        activity.row(R.id.reg_by_doctor_doctors, R.id.txt_doctor_name, "陳怡君").click()
        assertEquals(R.id.f_reg_choose_doctor_step2, activity.at)
        // her first day is selected; one of its periods is open
        activity.rows(R.id.reg_by_doctor_schedule_period)
            .first { it.text(R.id.reg_by_doctor_schedule_item_status) == "可掛號" }
            .findViewById<View>(R.id.reg_by_doctor_schedule_item_row).click()
        assertEquals(R.id.f_reg_confirm, activity.at)
        waitFor("the doctor's remark") { activity.text(R.id.textViewOptRemark) == "本診為教學門診，看診時間較長" }
        activity.findViewById<View>(R.id.confirm_registered).click()
        waitFor("the number") { activity.at == R.id.f_reg_completed }
        assertEquals("1", activity.text(R.id.completed_seq_no))
        // A successful booking stores the typed id in MyData.
        assertEquals("E224680196", MyData(context).getString("IdNo", ""))

        activity.findViewById<View>(R.id.completed_to_remind).click()
        // The completion screen's reminder button switches the bottom navigation to the reminders
        // tab.
        assertEquals(R.id.nav_reminders, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
    }

    @Test
    fun aRowReboundToAClosedSessionCannotBeBooked() {
        val activity = signedInAtFamilyMedicine()
        val row = activity.morningRow("林家安")
        // Takes the holder of the row shown, so it can be rebound by hand.
        val holder = (row.parent as RecyclerView).getChildViewHolder(row) as ByDatePage.ScheduleAdapter.ViewHolder
        // A session whose nextnum marks it as closed.
        val closed = Schedule().apply { docName = "周文彬"; nextnum = "停診" }
        // The closed session is bound into the holder that the open one used; the click must no
        // longer lead to confirmation.
        ByDatePage.ScheduleAdapter(activity, row, AppDatabase.getInstance(context), listOf(closed)).onBindViewHolder(holder, 0)
        row.findViewById<View>(R.id.reg_by_date_schedule_item_row).click()
        // The click is ignored and the by-date screen stays open.
        assertEquals(R.id.f_reg_choose_date_step1, activity.at)
    }

    @Test
    fun aDoctorsDaysRebindPlainAndNoSessionsOpenOnThisWeek() {
        val activity = signedInAtFamilyMedicine()
        activity.findViewById<View>(R.id.btn_registration_by_doctor).click()
        activity.row(R.id.reg_by_doctor_doctors, R.id.txt_doctor_name, "陳怡君").click()
        // her selected first day's cell, reused for that week's Saturday (no session), loses its look and click
        val grid = activity.findViewById<RecyclerView>(R.id.reg_by_doctor_schedule_day)
        // Positions 0 to 6 are the days of the first week; the clickable one is her selected first
        // day.
        val holder = (0 until 7).map { grid.findViewHolderForAdapterPosition(it) as ByDoctorSchedule.DayAdapter.ViewHolder }
            .first { it.item.findViewById<View>(R.id.reg_item_day).isClickable }
        (grid.adapter as ByDoctorSchedule.DayAdapter).onBindViewHolder(holder, 6)
        val day = holder.item.findViewById<TextView>(R.id.reg_item_day)
        assertFalse(day.isClickable)
        // The background is removed and the text colour reset, so nothing is left over from the
        // selected day.
        assertNull(day.background)
        assertEquals(ContextCompat.getColor(context, R.color.colorTextDark), day.currentTextColor)

        // with no stored sessions left, her calendar opens on this week
        activity.findViewById<View>(R.id.btn_back).click()
        // Deletes the stored sessions for area "TP" and department "0100".
        AppDatabase.getInstance(context).scheduleDao().deleteAll("TP", "0100")
        activity.row(R.id.reg_by_doctor_doctors, R.id.txt_doctor_name, "陳怡君").click()
        assertEquals(R.id.f_reg_choose_doctor_step2, activity.at)
        // Seven day cells: the calendar shows a single week.
        assertEquals(7, activity.rows(R.id.reg_by_doctor_schedule_day).size)
    }

    @Test
    fun aBadIdentityIsRefusedAndNothingIsStored() {
        val activity = launch()
        activity.toValidate()
        // The sign-in reminder is shown because no user is signed in.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reg_login_remind_title).visibility)
        // Recording starts after launch, so only this test's identity requests are counted.
        record()

        // a wrong check digit and an impossible date are refused on the screen
        activity.typeIdentity("A123456788", "1980-05-20")
        activity.findViewById<View>(R.id.reg_validate_next).click()
        // Each field has its own error view, so only the field at fault is marked.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reg_validate_id_no_error).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reg_validate_birthday_error).visibility)
        activity.typeIdentity("A123456789", "1980-02-30")
        activity.findViewById<View>(R.id.reg_validate_next).click()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reg_validate_id_no_error).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reg_validate_birthday_error).visibility)
        // Both refusals happened on the screen, so no request was sent.
        assertTrue("GetFirstOpd" !in sent)

        // a well-formed identity the hospital does not know is refused with its message
        activity.typeIdentity("A123456789", "1980-02-20")
        activity.findViewById<View>(R.id.reg_validate_next).click()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "查無病歷資料，請確認證號及出生日期，或洽掛號櫃台" }
        // Exactly one request reached the server.
        assertEquals(1, sent.count { it == "GetFirstOpd" })
        assertEquals(R.id.f_reg_validate, activity.at)
        // After a refusal IdNo keeps its empty default.
        assertEquals("", MyData(context).getString("IdNo", ""))
    }

    @Test
    fun aDuplicateBookingIsRefusedWithItsMessage() {
        // 林志遠 already holds number 3 of today's morning with 林家安
        val activity = signedInAtFamilyMedicine()
        // The doctor's morning session is open, so the tap reaches the confirmation screen.
        activity.morningRow("林家安").findViewById<View>(R.id.reg_by_date_schedule_item_row).click()
        activity.findViewById<View>(R.id.confirm_registered).click()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "您已掛號此時段（第 3 號），請勿重複掛號" }
        // The refusal keeps the user on the confirmation screen.
        assertEquals(R.id.f_reg_confirm, activity.at)
    }

    @Test
    fun departmentsAreKeptForTheDayAndSearchedByKeyword() {
        signIn()
        val activity = launch()
        activity.toValidate()
        // Recording starts before the departments are requested, so the first fetch is counted.
        record()
        activity.toDepartments()
        // The keyword keeps only department names that contain it.
        activity.findViewById<EditText>(R.id.reg_choose_dept_keyword).setText("內")
        assertEquals(listOf("內科"), activity.rows(R.id.reg_choose_dept_list_of_department).map { it.text(R.id.reg_choose_dept_name) })
        // a keyword that matches nothing leaves the list empty and the screen open
        activity.findViewById<EditText>(R.id.reg_choose_dept_keyword).setText("牙")
        assertEquals(R.id.f_reg_choose_dept, activity.at)
        // An empty result leaves the list with no rows and the screen open.
        assertTrue(activity.rows(R.id.reg_choose_dept_list_of_department).isEmpty())

        // back and on again: the list comes from the database
        activity.findViewById<View>(R.id.btn_back).click()
        assertEquals(R.id.f_reg_validate, activity.at)
        activity.toDepartments()
        assertEquals(listOf("家庭醫學科", "內科", "小兒科", "疫苗接種門診"),
            activity.rows(R.id.reg_choose_dept_list_of_department).map { it.text(R.id.reg_choose_dept_name) })
        // One GetDeptList request over both visits: the second list came from the database.
        assertEquals(1, sent.count { it == "GetDeptList" })
    }

    @Test
    fun aDepartmentWithoutSessionsShowsAnEmptyWeekAndNoDoctors() {
        // The seed is copied with an extra department that has no sessions and is served through
        // the stub.data property.
        val seed = JSONObject(File("stubs/server/data.json").readText())
        seed.getJSONArray("departments").put(JSONObject().put("hospArea", "TP").put("deptCode", "0900").put("deptName", "復健科"))
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        System.setProperty("stub.data", file.path)
        try {
            // reset() reloads the server from the copy the property now points at.
            HospitalServer.reset()
            signIn()
            val activity = launch()
            activity.toValidate()
            activity.toDepartments()
            activity.toMethod("復健科")
            activity.findViewById<View>(R.id.btn_registration_by_date).click()
            assertEquals(R.id.f_reg_choose_date_step1, activity.at)
            // The by-date screen still shows a full week of seven day cells, but no period tabs.
            assertEquals(7, activity.rows(R.id.reg_by_date_page_day).size)
            assertEquals(0, activity.findViewById<TabLayout>(R.id.reg_by_date_page_period).tabCount)
            activity.findViewById<View>(R.id.btn_back).click()
            activity.findViewById<View>(R.id.btn_registration_by_doctor).click()
            // By doctor shows its no-data view, since no doctor has sessions.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reg_by_doctor_no_data).visibility)
        } finally {
            System.clearProperty("stub.data")
        }
    }

    @Test
    fun aHospitalWithWebRegistrationOpensTheBrowserAndBecomesTheDefault() {
        val activity = launch()
        activity.selectTab(R.id.nav_registration)
        // Before any hospital is picked, the default card shows its unselected state.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.choose_hosp_def_hosp_unselected).visibility)
        activity.row(R.id.choose_hosp_list_of_hospital, R.id.choose_hosp_hospital_name, "中港醫院").click()
        // A hospital with web registration starts a view intent for its page and stays on the
        // choice screen.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.hospital.example/tc/registration", intent.dataString)
        assertEquals(R.id.f_reg_choose_hosp, activity.at)

        // the first hospital tapped is the default card from now on
        activity.selectTab(R.id.nav_info)
        activity.selectTab(R.id.nav_registration)
        // Leaving the tab and coming back shows the first hospital tapped as the default card.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.choose_hosp_def_hosp_unselected).visibility)
        assertEquals("中港醫院", activity.text(R.id.choose_hosp_def_hosp_name))
        // The default hospital is left out of the list below it.
        assertTrue(activity.rows(R.id.choose_hosp_list_of_hospital).none { it.text(R.id.choose_hosp_hospital_name) == "中港醫院" })

        // The card's setting button switches the bottom navigation to the user tab.
        activity.findViewById<View>(R.id.choose_hosp_setting).click()
        assertEquals(R.id.nav_user, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
    }
}
