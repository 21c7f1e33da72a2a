package com.dorvavan.tzuchimedicalapp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.Dept
import com.dorvavan.tzuchimedicalapp.database.Doctor
import com.dorvavan.tzuchimedicalapp.database.Schedule
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.net.NetworkInterface

/** The rules the start rests on: the tabs' back stacks, MyData's JSON copying, the DAO queries, the utils' IP and dialogs. */
class StartRulesTest : AppTest() {
    @Test
    fun eachTabKeepsItsBackStackWhileAnotherIsShown() {
        val activity = launch()
        activity.selectTab(R.id.nav_user)
        activity.findViewById<View>(R.id.btn_schedule).click()
        assertEquals(R.id.f_user_schedule, activity.nav.currentDestination?.id)

        activity.selectTab(R.id.nav_info)
        assertEquals(R.id.f_info_choose_hosp_info, activity.nav.currentDestination?.id)
        activity.selectTab(R.id.nav_user)
        assertEquals(R.id.f_user_schedule, activity.nav.currentDestination?.id)
        assertTrue(activity.findViewById<View>(R.id.btn_time_of_breakfast).isShown)

        activity.findViewById<View>(R.id.btn_back).click()
        assertEquals(R.id.f_user_profile, activity.nav.currentDestination?.id)
        assertTrue(activity.findViewById<View>(R.id.btn_schedule).isShown)
    }

    @Test
    fun myDataCopiesBetweenJsonFieldsAndStoredKeysWithDefaults() {
        val data = MyData(context)
        data.putString("IdNo", "F135724680")
        val body = JSONObject()
        data.putStringToJSONObject(body, "IdChrNo", "IdNo")
        data.putStringToJSONObject(body, "HospArea", "HospArea", "TP")
        data.putStringToJSONObject(body, "BirthDate", "Birthday")
        assertEquals("""{"IdChrNo":"F135724680","HospArea":"TP","BirthDate":""}""", body.toString())

        val reply = JSONObject("""{"Name":"林志遠"}""")
        data.putStringFromJSONObject(reply, "Name", "Name")
        data.putStringFromJSONObject(reply, "Mobile", "Mobile", "- -")
        data.putStringFromJSONObject(reply, "Email", "Email")
        assertEquals(listOf("林志遠", "- -", ""), listOf("Name", "Mobile", "Email").map { data.getString(it, "?") })
    }

    @Test
    fun deptQueriesCountTodaysRowsOfTheAreaAndMatchKeywords() {
        val dao = AppDatabase.getInstance(context).deptDao()
        val today = 1_700_000_000_000L / 86400000 * 86400000
        fun dept(area: String, name: String, added: Long) =
            dao.insert(Dept().apply { hospArea = area; deptCode = name; deptName = name; dateAdded = added })
        dept("TP", "家庭醫學科", today - 1)   // yesterday's fetch
        dept("TP", "內科", today + 5000)
        dept("TP", "小兒內科", today + 5000)
        dept("TC", "內科", today + 5000)

        assertEquals(2, dao.count("TP", today))
        assertEquals(listOf("內科", "小兒內科"), dao.getAllByKeyword("TP", "%內%").map { it.deptName })
        assertEquals(3, dao.getAllByKeyword("TP", "%%").size)
        dao.deleteAll("TP")
        assertEquals(listOf("內科"), dao.getAll("TC").map { it.deptName })
    }

    @Test
    fun scheduleAndDoctorQueriesKeepToTheAreaDepartmentAndDoctor() {
        val db = AppDatabase.getInstance(context)
        val dao = db.scheduleDao()
        fun session(area: String, date: String, doc: String, shift: String) = dao.insert(Schedule().apply {
            hospArea = area; deptCode = "0100"; opdDate = date; docCode = doc; shiftNo = shift; docName = doc
        })
        session("TP", "2030-01-02", "D1", "1")
        session("TP", "2030-01-02", "D2", "2")
        session("TP", "2030-01-05", "D1", "1")
        session("TP", "2030-01-09", "D2", "1")
        session("TC", "2030-01-01", "D1", "1")

        assertEquals("2030-01-02" to "2030-01-09", dao.minOpdDate("TP", "0100") to dao.maxOpdDate("TP", "0100"))
        assertEquals("2030-01-05", dao.minOpdDateByDateRange("TP", "0100", "2030-01-03", "2030-01-31"))
        assertNull(dao.minOpdDateByDateRange("TP", "0100", "2030-02-01", "2030-02-28"))
        assertEquals("2030-01-02" to "2030-01-05", dao.minOpdDateByDoctor("TP", "0100", "D1") to dao.maxOpdDateByDoctor("TP", "0100", "D1"))
        assertEquals(listOf(2, 1, 1), listOf(dao.countByOpdDate("TP", "0100", "2030-01-02"),
            dao.countByOpdDate("TP", "0100", "2030-01-02", "D2"), dao.countByShiftNo("TP", "0100", "2030-01-02", "1")))
        assertEquals(listOf("D1"), dao.getAllByShiftNo("TP", "0100", "2030-01-02", "1").map { it.docCode })
        assertEquals("D2", dao.get("TP", "0100", "2030-01-09", "D2", "1")?.docCode)
        assertNull(dao.get("TP", "0100", "2030-01-09", "D2", "2"))
        dao.deleteAll("TP", "0100")
        assertNull(dao.minOpdDate("TP", "0100"))
        assertEquals("2030-01-01", dao.minOpdDate("TC", "0100"))

        val doctors = db.doctorDao()
        for ((area, doc) in listOf("TP" to "D1", "TP" to "D2", "TC" to "D1"))
            doctors.insert(Doctor().apply { hospArea = area; deptCode = "0100"; docCode = doc; docName = doc })
        assertEquals(listOf("D1", "D2"), doctors.getAll("TP", "0100").map { it.docCode })
        assertEquals(1, doctors.getAll("TP", "0100", "D2").size)
        doctors.deleteAll("TP", "0100")
        assertEquals(listOf("D1"), doctors.getAll("TC", "0100").map { it.docCode })
    }

    @Test
    fun localIpIsTheFirstNonLoopbackAddressAsText() {
        val addresses = NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
        assertEquals(addresses.firstOrNull { !it.isLoopbackAddress }?.hostAddress, MyAPI.getLocalIpAddress())
    }

    @Test
    fun aDialogGivenACancelActionHasACancelButtonThatRunsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var cancelled = false
        val dialog = MyDialog.showDialog(activity, "", "", null, DialogInterface.OnClickListener { _, _ -> cancelled = true })
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).click()
        assertTrue(cancelled)
    }
}
