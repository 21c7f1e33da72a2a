/*
 * Shows a month-style calendar of the outpatient days for the department and doctor saved in
 * MyData, then the shifts of the chosen day. The fragment reads the saved hospital area,
 * department and doctor codes, asks the schedule DAO for the earliest and latest outpatient dates,
 * and widens that range to whole Sunday-to-Saturday weeks. DayAdapter draws one cell per day of
 * that range, marks days that have schedule rows, and when it binds the selected day it fills the
 * period list with a PeriodAdapter. Tapping another marked day swaps in a new DayAdapter for that
 * date. Tapping a bookable shift saves its details to MyData and navigates to a confirmation
 * screen.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyData
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ByDoctorSchedule : Fragment() {

    companion object{
        /**
         * Log tag. Inside the companion, this is the companion object, so the name is that of the
         * companion class.
         */
        val myTag = this::class.java.canonicalName
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")
        val db = AppDatabase.getInstance(requireActivity())
        // 更改標題、箭頭
        val activity = requireActivity()
        MainActivity.setActionBar(activity, "選擇日期", true)
        MainActivity.showClinicHoursButton(activity)
        val view = inflater.inflate(R.layout.reg_by_doctor_schedule, container, false)
        // 顯示科別、醫師
        val myData = MyData(activity)
        val deptName = myData.getString("DeptName", "")
        val docName = myData.getString("DocName", "")
        // Title reads as department, a full-width arrow, then doctor.
        view.findViewById<TextView>(R.id.reg_by_doctor_schedule_title).text = StringBuffer(deptName).append(" ＞ ").append(docName)
        // 最小、最大日期
        val hospArea = myData.getString("HospArea", "TP")
        val deptCode = myData.getString("DeptCode", "")
        val docCode = myData.getString("DocCode", "")
        // The earliest date becomes both the start of the grid and the initially selected day.
        val opdDate = db.scheduleDao().minOpdDateByDoctor(hospArea, deptCode, docCode)
        val maxDate = db.scheduleDao().maxOpdDateByDoctor(hospArea, deptCode, docCode)
        // 設定日期
        val cal = Calendar.getInstance()
        // Parsing with a ParsePosition returns null instead of throwing, so a missing or malformed
        // date yields null.
        var date = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).parse(opdDate ?: "", ParsePosition(0))
        // If parsing gives null (no schedule rows), the calendar starts from today.
        cal.time = date ?: Date()
        //星期日開始
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - cal.get(Calendar.DAY_OF_WEEK) + 1)
        val firstSunday = cal.time
        val month = SimpleDateFormat("yyyy - MM", Locale.TAIWAN).format(firstSunday)
        // Same parsing for the latest date. With no rows, both ends fall in the current week.
        date = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).parse(maxDate ?: "", ParsePosition(0))
        cal.time = date ?: Date()
        // Adding 7 instead of 1 lands on the Saturday that ends the latest date's week.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - cal.get(Calendar.DAY_OF_WEEK) + 7)
        // Counts whole weeks from Sunday to Saturday: 86400000 ms per day. For example, Sunday the
        // 7th to Saturday the 20th is 13 days, and (13 + 1) / 7 = 2 weeks.
        val weeks = (((cal.time.time - firstSunday.time) / 86400000).toInt() + 1) / 7
        // 日曆
        view.findViewById<TextView>(R.id.reg_by_doctor_schedule_month).text = month
        view.findViewById<RecyclerView>(R.id.reg_by_doctor_schedule_week).apply {
            adapter = WeekAdapter(activity)
            layoutManager = GridLayoutManager(activity, 7)
        }
        view.findViewById<RecyclerView>(R.id.reg_by_doctor_schedule_day).apply {
            // Passing the earliest date as the selection makes that day preselected and shows its
            // shifts on first display.
            adapter = DayAdapter(activity, view, db, opdDate ?: "", firstSunday, weeks)
            layoutManager = GridLayoutManager(activity, 7)
        }
        return view
    }

    /**
     * Seven fixed header cells taken from the week string array. Their order must match the
     * Sunday-first seven-column day grid below.
     */
    class WeekAdapter(val activity: Activity) : RecyclerView.Adapter<WeekAdapter.ViewHolder>() {

        private val week = activity.resources.getStringArray(R.array.week)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reg_item_day_of_week, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // 星期別
            holder.item.findViewById<TextView>(R.id.reg_item_day_of_week).text = week[position]
        }

        override fun getItemCount() = 7

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    }

    /**
     * opdDate is the selected day as yyyy-MM-dd, firstDay is the Sunday that starts the grid, and
     * weeks sets the row count. Re-created on every day tap rather than updated.
     */
    class DayAdapter(val activity: Activity, val view: View, val db: AppDatabase,
                     private val opdDate: String, private val firstDay: Date, private val weeks: Int) : RecyclerView.Adapter<DayAdapter.ViewHolder>() {

        /**
         * Re-reads the same MyData keys the fragment used, so both query the same doctor.
         */
        private val hospArea = MyData(activity).getString("HospArea", "TP")
        private val deptCode = MyData(activity).getString("DeptCode", "")
        private val doctorCode = MyData(activity).getString("DocCode", "")
        private val colorTextWhite = ContextCompat.getColor(activity, R.color.colorTextWhite)
        private val colorTextGreen = ContextCompat.getColor(activity, R.color.colorTextGreen)
        private val colorTextDark = ContextCompat.getColor(activity, R.color.colorTextDark)
        /**
         * Single drawable instances reused as the background of every marked cell.
         */
        private val circleOrange = activity.getDrawable(R.drawable.bg_circle_orange)
        private val circleGray = activity.getDrawable(R.drawable.bg_circle_gray)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reg_item_day, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // 使用 Calendar
            val cal = Calendar.getInstance()
            cal.time = firstDay
            // Each position is an offset in days from the first Sunday. Position 9 is the Tuesday
            // of the second week.
            cal.set(Calendar.DATE, cal.get(Calendar.DATE)+position)
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(cal.time)
            val month = SimpleDateFormat("yyyy - MM", Locale.TAIWAN).format(cal.time)
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(Date())
            // One DAO count per bound cell. A non-zero count means the doctor has at least one
            // shift that day.
            val cnt = db.scheduleDao().countByOpdDate(hospArea, deptCode, date, doctorCode)
            val day = holder.item.findViewById<TextView>(R.id.reg_item_day)
            // String comparison of yyyy-MM-dd values marks today in green. The selected-day branch
            // below overrides this with white.
            if (date == today)
                day.setTextColor(colorTextGreen)
            else
                day.setTextColor(colorTextDark)
            day.text = SimpleDateFormat("dd", Locale.TAIWAN).format(cal.time)
            if (cnt != 0) {
                day.background = circleGray
                // A tap replaces the whole adapter with this date selected. Rebinding then clears
                // the old highlight and, through the opdDate match, loads this day's shifts.
                day.setOnClickListener {
                    view.findViewById<TextView>(R.id.reg_by_doctor_schedule_month).text = month
                    day.background = circleOrange
                    day.setTextColor(colorTextWhite)
                    view.findViewById<RecyclerView>(R.id.reg_by_doctor_schedule_day).apply {
                        adapter = DayAdapter(activity, view, db, date, firstDay, weeks)
                        layoutManager = GridLayoutManager(activity, 7)
                    }
                }
                // Only the cell matching the selected date sets the month label and attaches the
                // period list, so the list follows the selection.
                if (date == opdDate) {
                    view.findViewById<TextView>(R.id.reg_by_doctor_schedule_month).text = month
                    day.background = circleOrange
                    day.setTextColor(colorTextWhite)
                    view.findViewById<RecyclerView>(R.id.reg_by_doctor_schedule_period).apply {
                        setHasFixedSize(true)
                        adapter = PeriodAdapter(activity, view, db, opdDate)
                    }
                }
            } else {
                // A recycled cell goes back to the layout's plain, unclickable look.
                day.background = null
                // Clears any listener left by a previous binding of this reused view.
                day.setOnClickListener(null)
                day.isClickable = false
            }
        }

        /**
         * Whole weeks only, so the grid always fills complete rows of seven.
         */
        override fun getItemCount() = weeks * 7

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    }

    /**
     * Lists every period for one outpatient date, one row per entry of the period string array,
     * each looked up by shift number.
     */
    class PeriodAdapter(val activity: Activity, val view: View, val db: AppDatabase,
                        private val opdDate: String) : RecyclerView.Adapter<PeriodAdapter.ViewHolder>() {

        private val hospArea = MyData(activity).getString("HospArea", "TP")
        private val deptCode = MyData(activity).getString("DeptCode", "")
        private val doctorCode = MyData(activity).getString("DocCode", "")
        private val colorTextGreen = ContextCompat.getColor(activity, R.color.colorTextGreen)
        private val colorTextOrange = ContextCompat.getColor(activity, R.color.colorTextOrange)
        private val colorTextLight = ContextCompat.getColor(activity, R.color.colorTextLight)
        /**
         * The array size sets the row count, and its order must match the shift numbering.
         */
        val period = activity.resources.getStringArray(R.array.period)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reg_by_doctor_schedule_item, parent, false))

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // 排班狀態
            val shiftNo = (position + 1).toString()
            val schedule = db.scheduleDao().get(hospArea, deptCode, opdDate, doctorCode, shiftNo)
            // The period label is set before any early return, so every row shows its period even
            // without a clinic.
            holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_period).text = period[position]
            // 無門診
            if (schedule == null) {
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_dept_room).text = "本時段無門診"
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_dept_room).setTextColor(colorTextLight)
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_status).text = ""
                holder.item.findViewById<ImageView>(R.id.reg_by_doctor_schedule_item_arrow).visibility = View.INVISIBLE
                // Returning here skips the room and status steps below.
                return
            }
            // 診間
            holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_dept_room).text = schedule.roomDesc
            // 颱風天停診
            if (schedule.typFlag == "Y") {
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_status).text = "颱風天停診"
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_status).setTextColor(colorTextOrange)
                holder.item.findViewById<ImageView>(R.id.reg_by_doctor_schedule_item_arrow).visibility = View.INVISIBLE
                return
            }
            // 可掛號
            if (schedule.nextnum.matches(Regex("\\d+"))) {
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_status).text = "可掛號"
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_status).setTextColor(colorTextGreen)
                holder.item.findViewById<ImageView>(R.id.reg_by_doctor_schedule_item_arrow).visibility = View.VISIBLE
                // The first four characters of deptRoom serve as the room code tested below.
                val roomCode = schedule.deptRoom.substring(0, 4)
                // 院區 TP/XD 且診間代碼 0807/0809 時導向 COVID 確認頁
                if ((schedule.hospArea == "TP" || schedule.hospArea == "XD") && (roomCode == "0807" || roomCode == "0809")) {
                    // Saves the chosen shift under the MyData keys used by the next screen, then
                    // navigates. The two branches differ only in the navigation action.
                    holder.item.findViewById<LinearLayout>(R.id.reg_by_doctor_schedule_item_row).setOnClickListener {
                        MyData(activity).apply {
                            putString("OpdDate", schedule.opdDate)
                            putString("ShiftNo", schedule.shiftNo)
                            putString("Period", schedule.period)
                            putString("DocCode", schedule.docCode)
                            putString("DocName", schedule.docName)
                            putString("DeptRoom", schedule.deptRoom)
                            putString("RoomDesc", schedule.roomDesc)
                        }
                        holder.item.findNavController().navigate(R.id.action_reg_choose_doctor_step2_to_confirm_covid)
                    }
                } else {
                    holder.item.findViewById<LinearLayout>(R.id.reg_by_doctor_schedule_item_row).setOnClickListener {
                        MyData(activity).apply {
                            putString("OpdDate", schedule.opdDate)
                            putString("ShiftNo", schedule.shiftNo)
                            putString("Period", schedule.period)
                            putString("DocCode", schedule.docCode)
                            putString("DocName", schedule.docName)
                            putString("DeptRoom", schedule.deptRoom)
                            putString("RoomDesc", schedule.roomDesc)
                        }
                        holder.item.findNavController().navigate(R.id.action_reg_choose_doctor_step2_to_confirm)
                    }
                }
            } else {
                // A non-numeric nextnum is shown as is, in orange, with no arrow.
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_status).text = schedule.nextnum
                holder.item.findViewById<TextView>(R.id.reg_by_doctor_schedule_item_status).setTextColor(colorTextOrange)
                holder.item.findViewById<ImageView>(R.id.reg_by_doctor_schedule_item_arrow).visibility = View.INVISIBLE
            }
        }

        /**
         * One row per period label, whether or not a schedule exists for it.
         */
        override fun getItemCount() = period.size

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    }
}
