package com.dorvavan.tzuchimedicalapp

import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UserTabTest : AppTest() {
    private val personalKeys = listOf("IdType", "IdNo", "Birthday", "ChartNo", "Name", "Telephone", "Mobile",
        "Email", "Gender", "FirstOpd")

    /** From the user tab's profile to the login screen, where it fills in the form and taps 登入. */
    private fun AppCompatActivity.signInWith(idNo: String, birthday: String) {
        selectTab(R.id.nav_user)
        findViewById<View>(R.id.btn_go_to_login).click()
        assertEquals(R.id.f_user_login, nav.currentDestination?.id)
        findViewById<EditText>(R.id.user_login_id_no).setText(idNo)
        findViewById<EditText>(R.id.user_login_birthday).setText(birthday)
        findViewById<View>(R.id.user_login_login).click()
    }

    private fun AppCompatActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun latestAlert() = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun signingInStoresThePatientAndTheProfileShowsThem() {
        val activity = launch()
        activity.signInWith("f135724680", "1980-5-20")
        waitFor("the profile") { activity.nav.currentDestination?.id == R.id.f_user_profile }

        val data = MyData(context)
        assertEquals(listOf("1", "F135724680", "1980-05-20", "0012345", "林志遠", "02-27001234", "0912345678",
            "zhiyuan.lin@example.com", "M", "2015-03-02"), personalKeys.map { data.getString(it, "") })
        assertTrue(data.getBoolean("LoginStatus", false))
        assertEquals("林志遠", activity.findViewById<TextView>(R.id.txt_user_name).text.toString())
        assertEquals("0912345678", activity.findViewById<TextView>(R.id.txt_user_mobile_phone).text.toString())
        assertFalse(activity.visible(R.id.not_login_container))
        assertTrue(activity.visible(R.id.btn_logout))
    }

    @Test
    fun aWrongIdNumberOrBirthdayIsRefusedBeforeAnyRequest() {
        val activity = launch()
        activity.signInWith("F135724681", "1980-02-30")   // check digit off by one; no 30 February
        assertTrue(activity.visible(R.id.user_login_id_no_error))
        assertTrue(activity.visible(R.id.user_login_birthday_error))

        activity.findViewById<EditText>(R.id.user_login_id_no).setText("F135724680")
        activity.findViewById<EditText>(R.id.user_login_birthday).setText("69-05-20")   // not a Western year
        activity.findViewById<View>(R.id.user_login_login).click()
        assertFalse(activity.visible(R.id.user_login_id_no_error))
        assertFalse(activity.visible(R.id.user_login_birthday_error))
        assertTrue(activity.visible(R.id.user_login_birthday_yyyy_error))

        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog })
        assertEquals(R.id.f_user_login, activity.nav.currentDestination?.id)
        assertFalse(MyData(context).getBoolean("LoginStatus", false))
    }

    @Test
    fun anUnknownPatientIsRefusedByTheServerAndNothingIsStored() {
        val activity = launch()
        activity.signInWith("E224680196", "1992-01-13")   // the patient's birthday is 1992-01-12
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("查無病歷資料"))
        assertEquals(R.id.f_user_login, activity.nav.currentDestination?.id)
        val data = MyData(context)
        assertTrue(personalKeys.all { data.getString(it, "-") == "-" })
        assertFalse(data.getBoolean("LoginStatus", false))
    }

    @Test
    fun signingOutRemovesThePersonalDataAndGatesTheFeaturesAgain() {
        signIn()
        val activity = launch()
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        activity.selectTab(R.id.nav_user)
        activity.findViewById<View>(R.id.btn_logout).click()
        assertEquals("確認要登出嗎？", shadowOf(latestAlert()).title)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).click()

        val data = MyData(context)
        assertTrue(personalKeys.all { data.getString(it, "-") == "-" })
        assertFalse(data.getBoolean("LoginStatus", true))
        assertEquals("Android", data.getString("DeviceOS", ""))
        assertEquals(R.id.nav_info, bottomNav.selectedItemId)

        // the reminders are gated: "立即登入" opens the user tab, "回首頁" the info tab
        activity.selectTab(R.id.nav_reminders)
        assertEquals("尚未登入", shadowOf(latestAlert()).title)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals(R.id.nav_user, bottomNav.selectedItemId)
        assertTrue(activity.visible(R.id.not_login_container))
        activity.selectTab(R.id.nav_reminders)
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).click()
        assertEquals(R.id.nav_info, bottomNav.selectedItemId)
    }

    @Test
    fun aPickedScheduleTimeIsStoredShownAndThePickerStartsAtIt() {
        val activity = launch()
        activity.selectTab(R.id.nav_user)
        activity.findViewById<View>(R.id.btn_schedule).click()
        val shown = activity.findViewById<TextView>(R.id.txt_time_of_breakfast)
        assertEquals("- - - -", shown.text.toString())

        activity.findViewById<View>(R.id.btn_time_of_breakfast).click()
        var picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertEquals(8 to 0, shadowOf(picker).hourOfDay to shadowOf(picker).minute)   // the default 08:00
        picker.updateTime(7, 45)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals("07:45", MyData(context).getString("TimeOfBreakfast", ""))
        assertEquals("07:45", shown.text.toString())

        activity.findViewById<View>(R.id.btn_time_of_breakfast).click()
        picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertEquals(7 to 45, shadowOf(picker).hourOfDay to shadowOf(picker).minute)
    }
}
