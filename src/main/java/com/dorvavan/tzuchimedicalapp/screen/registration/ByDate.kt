/*
 * Builds the by-date registration screen, headed by the hospital and department names stored in
 * MyData. It reads the earliest and latest clinic dates for the stored area and department from
 * the schedule table. It widens that range to whole Sunday-to-Saturday weeks and gives a
 * ViewPager2 one ByDatePage per week through WeekAdapter. The previous and next labels move the
 * pager one page either way.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/*************************************************************************
 * 檔案說明：依日期選擇掛號的畫面
 *************************************************************************/

class ByDate : Fragment() {
    companion object {
        private val myTag : String = this::class.java.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")

        val db = AppDatabase.getInstance(requireActivity())

        // 設定 ActionBar
        MainActivity.setActionBar(requireActivity(), "選擇日期", true)

        // 顯示掛號、看診進度表連結按鈕
        MainActivity.showClinicHoursButton(requireActivity())

        // 執行資料的初始化
        val v = inflater.inflate(
            R.layout.reg_by_date,
            container,
            false
        )

        // 開始設定各資料的顯示方式
        val title = v.findViewById<TextView>(R.id.reg_by_date_title)
        val myData = MyData(requireActivity())
        val hospName = myData.getString("HospName", "")
        val deptName = myData.getString("DeptName", "")
        title.text = StringBuffer(hospName).append(" ＞ ").append(deptName)

        // 設定 ViewPager
        // 取得可掛號的起訖日
        val hospArea = myData.getString("HospArea", "TP")
        val deptCode = myData.getString("DeptCode", "")
        // With no schedule rows, the start comes from MyAPI.distanceDay with offset 0 and the end
        // falls back to the start, which gives a single week.
        var minDate = db.scheduleDao().minOpdDate(hospArea, deptCode) ?: MyAPI.distanceDay("yyyy-MM-dd", 0)
        var maxDate = db.scheduleDao().maxOpdDate(hospArea, deptCode) ?: minDate
        var startDate = Calendar.getInstance()
        startDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).parse(minDate) ?: Date()
        // Moves back to the Sunday of that week, since DAY_OF_WEEK counts Sunday as 1: Wednesday
        // the 10th (DAY_OF_WEEK 4) becomes 10 - 4 + 1 = 7. A result below 1 rolls into the
        // previous month, because Calendar is lenient by default.
        startDate.set(
            Calendar.DAY_OF_MONTH,
            startDate.get(Calendar.DAY_OF_MONTH) - startDate.get(Calendar.DAY_OF_WEEK) + 1
        )
        var endDate = Calendar.getInstance()
        endDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).parse(maxDate) ?: Date()
        // Moves forward to the Saturday that closes that week: Tuesday the 23rd (DAY_OF_WEEK 3)
        // becomes 23 - 3 + 7 = 27.
        endDate.set(
            Calendar.DAY_OF_MONTH,
            endDate.get(Calendar.DAY_OF_MONTH) - endDate.get(Calendar.DAY_OF_WEEK) + 7
        )

        // Both ends fall on week boundaries, so the inclusive day count divides evenly by 7:
        // Sunday the 7th to Saturday the 27th is 20 days apart, plus 1 gives 21, which makes 3
        // pages.
        val days = ((endDate.time.time - startDate.time.time) / (1000 * 60 * 60 * 24)).toInt() + 1
        val viewPager = v.findViewById<ViewPager2>(R.id.reg_by_date_week)
        viewPager.adapter = WeekAdapter(this, startDate.time, days / 7)
        // 設定導航按鈕
        v.findViewById<TextView>(R.id.reg_by_date_pre_week).setOnClickListener {
            val currentIndex = v.findViewById<ViewPager2>(R.id.reg_by_date_week).currentItem
            // ViewPager2 clamps the index to the adapter's range, so previous on the first week,
            // or next on the last, leaves the page unchanged.
            v.findViewById<ViewPager2>(R.id.reg_by_date_week).setCurrentItem(currentIndex - 1)
        }
        v.findViewById<TextView>(R.id.reg_by_date_next_week).setOnClickListener {
            val currentIndex = v.findViewById<ViewPager2>(R.id.reg_by_date_week).currentItem
            v.findViewById<ViewPager2>(R.id.reg_by_date_week).setCurrentItem(currentIndex + 1)
        }

        return v
    }

    class WeekAdapter(fragment: Fragment, private val firstSunday: Date, private val weeks: Int) : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            val fragment = ByDatePage()
            val bundle = Bundle()
            // Every page receives the same first Sunday as yyyyMMdd and the same week count, and
            // the pages differ only in position.
            bundle.putString(
                "firstSunday",
                SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(firstSunday)
            )
            bundle.putInt("weeks", weeks)
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }

        override fun getItemCount(): Int {
            return weeks
        }
    }
}
