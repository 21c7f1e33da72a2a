/*
 * Shows one week of a registration calendar, built from the arguments "firstSunday", "position"
 * and "weeks" plus the hospital area and department read from MyData. The fragment finds the
 * earliest day in that week that has clinics and lays out a weekday header row and a seven-column
 * day row. Days with doctors can be tapped. A tap swaps in a fresh DayAdapter whose opdDate is
 * that day, and binding the matching cell fills the period ViewPager2 and its TabLayout. Each
 * period page lists doctors through ScheduleAdapter, whose row click saves the chosen schedule to
 * MyData and navigates to a confirm screen. The fragment's root view is passed down to every
 * adapter so nested cells can update the month label, pager and tabs, and the TabLayout's tag
 * holds the current TabLayoutMediator.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.Schedule
import com.dorvavan.tzuchimedicalapp.utils.MyData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Fragment of day page */
class ByDatePage : Fragment() {

    /** Log cat */
    companion object {
        /**
         * Inside a companion object, javaClass is the companion's own class, so this tag is the
         * canonical name of ByDatePage.Companion.
         */
        private val myTag = javaClass.canonicalName
    }

    /** onCreateView */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Logged every time the view is created, so it fires again when the fragment's view is
        // recreated.
        Log.d(myTag, "onCreateView...")

        // 資料庫
        val db = AppDatabase.getInstance(requireActivity())

        // 佈局
        val view = inflater.inflate(R.layout.reg_by_date_page, container, false)

        // Hospital area defaults to "TP" and department code defaults to empty when nothing has
        // been stored yet. Both are used as filters in every schedule query below.
        val data = MyData(requireActivity())
        val hospArea = data.getString("HospArea", "TP")
        val deptCode = data.getString("DeptCode", "")

        // firstSunday is expected in yyyyMMdd form, position is this page's zero-based week index,
        // and weeks is the total page count used to decide whether the right arrow is shown.
        val firstSunday = requireArguments().getString("firstSunday", "")
        val position = requireArguments().getInt("position", 0)
        val weeks = requireArguments().getInt("weeks", 5)

        // 第一天
        val calendar = Calendar.getInstance()
        // This pattern must match the firstSunday argument exactly, because the parsed value is
        // the anchor for every date on the page.
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
        // A null parse result falls back to the current date, so the page is then built relative
        // to today.
        calendar.time = simpleDateFormat.parse(firstSunday) ?: Date()
        // Calendar is lenient by default, so overflowing the day of month rolls into the next
        // month. For example, day 28 of a 31-day month plus 7 for position 1 gives 35, which
        // becomes day 4 of the following month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + (7 * position))
        // The start of this page's week. It is passed to DayAdapter as the first cell's date,
        // while the calendar keeps moving to find the last day.
        val date = calendar.time

        // 第一天
        val firstDay = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(date)
        // 本月
        val month = SimpleDateFormat("yyyy - MM", Locale.TAIWAN).format(date)
        // 最後一天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 6)
        // Six more days gives an inclusive seven-day range from firstDay to lastDay. Both are
        // yyyy-MM-dd strings, the same format the schedule queries compare against.
        val lastDay = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(calendar.time)

        // The earliest clinic date in this week, or null if the week has none. A null becomes an
        // empty string when passed to DayAdapter, so no cell matches it and nothing is
        // preselected.
        val opdDate = db.scheduleDao().minOpdDateByDateRange(hospArea, deptCode, firstDay, lastDay)

        // 箭頭
        val arrow = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_play_arrow_green)
        // 前一頁箭頭
        if (position != 0) view.findViewById<ImageView>(R.id.reg_by_date_page_left_arrow).setImageDrawable(arrow)
        // 後一頁箭頭
        if (position != weeks - 1) view.findViewById<ImageView>(R.id.reg_by_date_page_right_arrow).setImageDrawable(arrow)

        // 本月
        view.findViewById<TextView>(R.id.reg_by_date_page_month).text = month

        // 標題列
        view.findViewById<RecyclerView>(R.id.reg_by_date_page_week).apply {
            // Seven weekday labels in a seven-column grid, which puts each label above its day
            // column.
            adapter = WeekAdapter(requireActivity())
            layoutManager = GridLayoutManager(activity, 7)
        }

        // 天列
        view.findViewById<RecyclerView>(R.id.reg_by_date_page_day).apply {
            // weeks is 1 here, so the grid holds exactly the seven days that start at date. The
            // earliest clinic date is what DayAdapter highlights first.
            adapter = DayAdapter(requireActivity(), view, db, opdDate ?: "", date, 1)
            layoutManager = GridLayoutManager(activity, 7)
        }

        // 回傳佈局
        return view
    }

    /** DayAdapter */
    class DayAdapter(
        val activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val opdDate: String,
        private val firstDay: Date,
        private val weeks: Int
    ) : RecyclerView.Adapter<DayAdapter.ViewHolder>() {
        // 院區
        private val hospArea = MyData(activity).getString("HospArea", "TP")
        // 科別代號
        private val deptCode = MyData(activity).getString("DeptCode", "")

        // 額外用物件
        private val colorTextWhite = ContextCompat.getColor(activity, R.color.colorTextWhite)
        /**
         * Colours and circle drawables are resolved once per adapter and reused for every cell it
         * binds.
         */
        private val colorTextGreen = ContextCompat.getColor(activity, R.color.colorTextGreen)
        private val circleOrange = AppCompatResources.getDrawable(activity, R.drawable.bg_circle_orange)
        private val circleGray = AppCompatResources.getDrawable(activity, R.drawable.bg_circle_gray)

        /** getItemCount */
        override fun getItemCount(): Int {
            // Seven cells per week. With weeks set to 1, this is a single row.
            return 7 * weeks
        }

        /** onCreateViewHolder */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflates a plain day cell. Every decoration is applied in onBindViewHolder.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.reg_item_day, parent, false)
            return ViewHolder(itemView)
        }

        /** onBindViewHolder */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Each cell's date is firstDay plus position days, with the same lenient month
            // rollover as the page header.
            val calendar = Calendar.getInstance()
            calendar.time = firstDay
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + position)
            // 當天時間
            val date = calendar.time
            // 掛號日
            val regDate = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(date)
            // 本月
            val month = SimpleDateFormat("yyyy - MM", Locale.TAIWAN).format(date)
            // 今天日期
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(Date())

            /// 醫生數量
            val amount = db.scheduleDao().countByOpdDate(hospArea, deptCode, regDate)

            // 本日
            val day = holder.item.findViewById<TextView>(R.id.reg_item_day)

            // Today is found by comparing yyyy-MM-dd strings, so only the calendar day matters and
            // the time of day is ignored.
            if (regDate == today) day.setTextColor(colorTextGreen)

            // 當天
            day.text = SimpleDateFormat("dd", Locale.TAIWAN).format(date)
            // The count comes from scheduleDao on every bind. Only days with at least one
            // scheduled doctor get the gray circle, a click listener and the chance to be
            // highlighted.
            if (amount != 0) {
                day.background = circleGray
                // The selection lives only in the adapter's opdDate. A click colours this cell
                // straight away, then replaces the whole day adapter so the old highlight
                // disappears. The rebind takes the regDate == opdDate branch below and rebuilds
                // the period pager for the new day.
                day.setOnClickListener {
                    // 本月
                    view.findViewById<TextView>(R.id.reg_by_date_page_month).text = month
                    // 選到的天加圈
                    day.background = circleOrange
                    // 選到的天設定字色
                    day.setTextColor(colorTextWhite)
                    // 選到的天更新
                    view.findViewById<RecyclerView>(R.id.reg_by_date_page_day).apply {
                        // A new adapter with the same firstDay and weeks but this day as opdDate.
                        // The month label follows whichever day was tapped, which can differ from
                        // the first day's month when the week crosses into a new month.
                        adapter = DayAdapter(activity, view, db, regDate, firstDay, weeks)
                        layoutManager = GridLayoutManager(activity, 7)
                    }
                }
                // 第一個圈上色
                if (regDate == opdDate) {
                    // 本月
                    view.findViewById<TextView>(R.id.reg_by_date_page_month).text = month
                    // 選到的天加圈
                    day.background = circleOrange
                    // 選到的天設定字色
                    day.setTextColor(colorTextWhite)
                    // 門診時段
                    val array = activity.resources.getStringArray(R.array.period)
                    // 最早有資料那天的各時段
                    view.findViewById<ViewPager2>(R.id.reg_by_date_page_schedule).adapter = PeriodAdapter(activity, view, db, opdDate, array)
                    // 時段 TabLayout
                    // The previous selection's mediator is detached first, so listeners do not pile up.
                    (view.findViewById<TabLayout>(R.id.reg_by_date_page_period).tag as? TabLayoutMediator)?.detach()
                    // autoRefresh is true, so tabs are recreated when the pager adapter's data
                    // changes. Tab i maps to shift number i + 1, so tab 0 queries shift "1".
                    val tabLayoutMediator = TabLayoutMediator(view.findViewById<TabLayout>(R.id.reg_by_date_page_period), view.findViewById<ViewPager2>(R.id.reg_by_date_page_schedule), true) { tab, i ->
                        val shiftNo = (i + 1).toString()
                        // One count query per tab. The count is shown in brackets after the period
                        // name and the "診" suffix.
                        val counts = db.scheduleDao().countByShiftNo(hospArea, deptCode, opdDate, shiftNo)
                        tab.text = "${array[i]}診 ($counts)"
                    }
                    // The mediator is attached before it is stored on the tag, so the next
                    // selection can find it and detach it.
                    tabLayoutMediator.attach()
                    view.findViewById<TabLayout>(R.id.reg_by_date_page_period).tag = tabLayoutMediator
                }
            }
        }

        /** ItemView */
        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    }

    /** 時段 */
    class PeriodAdapter(val activity: Activity, val view: View, val db: AppDatabase, private val opdDate: String, private val dataList: Array<String>) : RecyclerView.Adapter<PeriodAdapter.EventViewHolder>() {

        // 院區
        private val hospArea = MyData(activity).getString("HospArea", "TP")
        // 科別代號
        private val deptCode = MyData(activity).getString("DeptCode", "")

        /** getItemCount */
        override fun getItemCount(): Int {
            // One page per entry in the period string array. Page position + 1 is the shift number
            // queried in onBindViewHolder.
            return dataList.size
        }

        /** onCreateViewHolder */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            // Each page holds its own doctor RecyclerView and a no-data label, filled when the
            // page is bound.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.reg_by_date_schedule, parent, false)
            return EventViewHolder(view)
        }

        /** onBindViewHolder */
        override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
            // 院區 科別 日期 時段
            val shiftNo = (position + 1).toString()

            // 醫生
            val data = db.scheduleDao().getAllByShiftNo(hospArea, deptCode, opdDate, shiftNo)
            // 醫生清單
            holder.view.findViewById<RecyclerView>(R.id.reg_by_date_schedule).apply {
                // 項目固定大小
                setHasFixedSize(true)
                // 設定適配器
                adapter = ScheduleAdapter(activity, holder.view, db, data)
            }

            // 時段 無資料則顯示
            holder.view.findViewById<TextView>(R.id.reg_by_date_schedule_no_data).visibility =
                if (data.isEmpty()) View.VISIBLE
                else View.GONE
        }

        /** EventViewHolder */
        class EventViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    }

    /** 醫生 */
    class ScheduleAdapter(val activity: Activity, val view: View, val db: AppDatabase, private val dataList: List<Schedule>) : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {

        // 綠色
        private val colorTextGreen = ContextCompat.getColor(activity, R.color.colorTextGreen)
        // 橘色
        private val colorTextOrange = ContextCompat.getColor(activity, R.color.colorTextOrange)

        /** itemCount */
        override fun getItemCount(): Int {
            // One row per Schedule row returned for the selected date and shift.
            return dataList.size
        }

        /** RecyclerView.ViewHolder */
        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        /** onCreateViewHolder */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            /**
             * Rows are recycled, so each branch in onBindViewHolder resets the status text,
             * colour, arrow and clickability it depends on.
             */
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.reg_by_date_schedule_item, parent, false)
            return ViewHolder(itemView)
        }

        /** bindViewHolder */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // 當筆資料
            val data = dataList[position]
            // 醫生姓名
            holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_doc_name).text = data.docName
            // 科別診間
            holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_dept_room).text = data.roomDesc

            // 是否颱風天停診
            if (data.typFlag == "Y") {
                // A typFlag of "Y" is checked before nextnum, so a typhoon closure overrides any
                // bookable number. The listener is cleared and clickability switched off because a
                // recycled holder may still carry a listener from a bookable row.
                holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_status).text = "颱風天停診"
                holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_status).setTextColor(colorTextOrange)
                holder.item.findViewById<ImageView>(R.id.reg_by_date_schedule_item_arrow).visibility = View.INVISIBLE
                holder.item.findViewById<LinearLayout>(R.id.reg_by_date_schedule_item_row).setOnClickListener(null)
                holder.item.findViewById<LinearLayout>(R.id.reg_by_date_schedule_item_row).isClickable = false
            } else {
                // 判斷可掛號還是停診
                if (Regex("\\d+").matches(data.nextnum)) {
                    // 可掛號
                    holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_status).text = "可掛號"
                    // A nextnum made only of digits means the slot can be booked. Any other text
                    // is shown as the status instead.
                    holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_status).setTextColor(colorTextGreen)
                    holder.item.findViewById<ImageView>(R.id.reg_by_date_schedule_item_arrow).visibility = View.VISIBLE

                    // 設定點擊監聽器
                    val roomCode = data.deptRoom.substring(0, 4)
                    // The room code is the first four characters of deptRoom, which must therefore
                    // be at least four characters long or substring throws. Areas TP or XD
                    // combined with rooms 0807 or 0809 take the COVID confirmation action; every
                    // other bookable row takes the plain confirm action.
                    if ((data.hospArea == "TP" || data.hospArea == "XD") && (roomCode == "0807" || roomCode == "0809")) {
                        // 院區 TP/XD 且診間 0807/0809
                        // 導到 COVID 確認頁面
                        holder.item.findViewById<LinearLayout>(R.id.reg_by_date_schedule_item_row).setOnClickListener {
                            // 紀錄關鍵資訊
                            MyData(activity).apply {
                                // The selected schedule's fields are written to MyData under fixed
                                // keys before navigate is called. The following screen has no
                                // other arguments passed to it.
                                putString("OpdDate", data.opdDate)
                                putString("ShiftNo", data.shiftNo)
                                putString("Period", data.period)
                                putString("DocCode", data.docCode)
                                putString("DocName", data.docName)
                                putString("DeptRoom", data.deptRoom)
                                putString("RoomDesc", data.roomDesc)
                            }
                            // The navigation action comes from the nav graph of the controller
                            // that owns this row's view.
                            holder.item.findNavController().navigate(R.id.action_reg_choose_date_step1_to_confirm_covid)
                        }
                    } else {
                        // 導到確認資訊頁面
                        holder.item.findViewById<LinearLayout>(R.id.reg_by_date_schedule_item_row).setOnClickListener {
                            // 紀錄關鍵資訊
                            MyData(activity).apply {
                                // The same seven keys as the COVID branch, so both destinations
                                // receive identical stored fields.
                                putString("OpdDate", data.opdDate)
                                putString("ShiftNo", data.shiftNo)
                                putString("Period", data.period)
                                putString("DocCode", data.docCode)
                                putString("DocName", data.docName)
                                putString("DeptRoom", data.deptRoom)
                                putString("RoomDesc", data.roomDesc)
                            }
                            // The plain confirm action, used for every bookable row outside the
                            // TP/XD 0807/0809 case.
                            holder.item.findNavController().navigate(R.id.action_reg_choose_date_step1_to_confirm)
                        }
                    }
                } else {
                    // 停診
                    holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_status).text = data.nextnum
                    // A non-numeric nextnum is displayed as-is, in orange, as the stopped-clinic
                    // status.
                    holder.item.findViewById<TextView>(R.id.reg_by_date_schedule_item_status).setTextColor(colorTextOrange)
                    holder.item.findViewById<ImageView>(R.id.reg_by_date_schedule_item_arrow).visibility = View.INVISIBLE
                    // The listener is cleared here as well, so a recycled row that was bookable
                    // before stops navigating.
                    holder.item.findViewById<LinearLayout>(R.id.reg_by_date_schedule_item_row).setOnClickListener(null)
                    holder.item.findViewById<LinearLayout>(R.id.reg_by_date_schedule_item_row).isClickable = false
                }
            }
        }
    }

    /** 星期 */
    class WeekAdapter(val activity: Activity) : RecyclerView.Adapter<WeekAdapter.ViewHolder>() {

        /**
         * Weekday labels come from a string resource array, which needs at least seven entries for
         * positions 0 to 6.
         */
        private val week = activity.resources.getStringArray(R.array.week)

        /** ItemView */
        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        /** onCreateViewHolder */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.reg_item_day_of_week, parent, false)
            return ViewHolder(itemView)
        }

        /** onBindViewHolder */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The position indexes the label array directly, so the header order follows the array
            // order.
            holder.item.findViewById<TextView>(R.id.reg_item_day_of_week).text = week[position]
        }

        /** getItemCount */
        override fun getItemCount(): Int {
            // Always exactly seven header cells, matching the seven grid columns.
            return 7
        }
    }
}
