/*
 * Shows today's outpatient call progress for the hospital area and department stored in MyData,
 * with one tab per period. On view creation it first draws whatever CallNo rows are cached in the
 * local database. Request then deletes that department's rows and posts one request for each shift
 * number from 1 to 3. Each response reaches an OpdStatusObserver, which inserts the returned rows
 * and calls showData again on the same root view, rebuilding the tabs and their pages. An error
 * clears the department's rows and redraws the screen with the resulting empty tabs.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.CallNo
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class OpdStatus : Fragment() {
    companion object {
        private val myTag = javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")
        val db = AppDatabase.getInstance(requireActivity())
        val title = "即時看診進度"
        MainActivity.setActionBar(requireActivity(), title, true)
        val view = inflater.inflate(R.layout.info_opd_status, container, false)
        val data = MyData(requireActivity())

        // Action-bar breadcrumb in the form "HospName ＞ DeptName"; either side is empty when its
        // MyData key is unset.
        val bar = (data.getString("HospName", ""))
            .plus(" ＞ ")
            .plus(data.getString("DeptName", ""))

        view.findViewById<TextView>(R.id.info_opd_status_title).text = bar
        // Draws cached rows straight away, so the screen is not blank while the network requests
        // are pending.
        showData(requireActivity(), view, db)

        // Starts the refresh; its responses redraw this same view through OpdStatusObserver.
        val request = Request()
        request.getAllOpdStatus(requireActivity(), view, db)

        // 刷新按鈕: 重新取得看診進度
        MainActivity.showRefreshButton(requireActivity()) {
            // Repeats the full refresh (delete, then three requests) with the same view and
            // database.
            val request = Request()
            request.getAllOpdStatus(requireActivity(), view, db)
        }

        return view
    }

    /**
     * Builds the pager and tabs entirely from its arguments and MyData, never from fragment state,
     * so observers can call it on a fresh unattached OpdStatus. It runs once on creation and again
     * after every response, so up to four times per refresh.
     */
    fun showData(
        activity: Activity,
        view: View,
        db: AppDatabase) {
        val data = MyData(activity)
        val hospArea = data.getString("HospArea", "TP")
        val deptCode = data.getString("DeptCode", "")
        // The length of this array sets the page count, and page index i stands for shift number i
        // + 1.
        val array = activity.resources.getStringArray(R.array.period)

        view.findViewById<ViewPager2>(R.id.info_opd_status_page_of_period)
            .adapter = PeriodAdapter(activity, view, db, array)

        // Each tab label is computed from the database when the mediator is attached. For example,
        // position 0 with five rows for shift "1" becomes the first period name plus "診 (5)".
        TabLayoutMediator(
            view.findViewById(R.id.info_opd_status_tabs),
            view.findViewById(R.id.info_opd_status_page_of_period),
            true) { tab, position ->
            val count = db.callNoDao().countByShiftNo(
                hospArea,
                deptCode,
                (position + 1).toString()
            )

            tab.text = array.get(position)
                .plus("診")
                .plus(" (").plus(count).plus(")")
        }.attach()
    }

    // ViewPage2 Adapter
    class PeriodAdapter(
        val activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val dataList: Array<String>) :
        RecyclerView.Adapter<PeriodAdapter.EventViewHolder>() {

        /**
         * One page per period name, whether or not that period has rows.
         */
        override fun getItemCount(): Int {
            return dataList.size
        }

        class EventViewHolder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.info_opd_status_page_period, parent, false)
            return EventViewHolder(view)
        }

        /**
         * Reads the rows for this page's shift while binding, so every page rebinds from the
         * current database contents.
         */
        override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
            val data = MyData(activity)
            val hospArea = data.getString("HospArea", "TP")
            val deptCode = data.getString("DeptCode", "")

            val shiftNo = (position + 1).toString()
            // Shadows the constructor's period names: those only count the pages, while this list
            // holds the CallNo rows shown on the page.
            val dataList = db.callNoDao().getAllByShiftNo(hospArea, deptCode, shiftNo)

            // 診別列表
            val listOfDoctor = holder.view.findViewById<RecyclerView>(R.id.info_opd_status_list_of_doctor)
            listOfDoctor.setHasFixedSize(true)
            listOfDoctor.adapter = OpdStatusAdapter(activity, holder.view, db, dataList)

            // 如果沒有資料則顯示提示訊息,反之則隱藏之
            val noData = holder.view.findViewById<LinearLayout>(R.id.info_opd_status_no_data)
            // The hint shows for a null list as well as an empty one.
            if (dataList.isNullOrEmpty()) {
                noData.visibility = View.VISIBLE
            } else {
                noData.visibility = View.GONE
            }
        }
    }

    // RecyclerView Adapter
    class OpdStatusAdapter(
        val activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val dataList: List<CallNo>) :
        RecyclerView.Adapter<OpdStatusAdapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return dataList.size
        }

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.info_opd_status_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * Fills one row from a CallNo. The counts are shown as stored, as strings, with their
         * label prepended.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val info = dataList[position]

            holder.item.findViewById<TextView>(R.id.info_opd_status_period).text = info.period
            holder.item.findViewById<TextView>(R.id.info_opd_status_dept_room).text = info.roomDesc
            holder.item.findViewById<TextView>(R.id.info_opd_status_doctor_name).text = info.docName
            holder.item.findViewById<TextView>(R.id.info_opd_status_max_opd_cnt).text =
                "已看人數 ".plus(info.maxOpdCnt)
            holder.item.findViewById<TextView>(R.id.info_opd_status_max_count).text =
                "掛號人數 ".plus(info.maxCount)
            holder.item.findViewById<TextView>(R.id.info_opd_status_max_seq_no).text = info.maxSeqNo

            // Dash-separated date, unlike the compact yyyyMMdd form that Request sends to the
            // server.
            val opdDate = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(Date())

            val color = ContextCompat.getColor(activity, R.color.colorTextGreen)
            val remind = holder.item.findViewById<TextView>(R.id.remind_reg_query_opd_status)
            remind.setTextColor(color)
            // Saves the row's area, today's date, shift and room into MyData and only then
            // navigates, so the values are stored before the next screen opens. A failure is
            // logged and the click does nothing.
            remind.setOnClickListener {
                try {
                    val data = MyData(activity)
                    data.putString("HospArea", info.hospArea)
                    data.putString("OpdDate", opdDate)
                    data.putString("ShiftNo", info.shiftNo)
                    data.putString("DeptRoom", info.deptRoom)

                    holder.item.findNavController()
                        .navigate(R.id.action_f_info_opd_status_to_f_info_query_opdstatus2)
                } catch (exception: Exception) {
                    Log.d(myTag, "error message..." + exception.message)
                    exception.printStackTrace()
                }
            }
        }
    }

    class Request {
        fun getAllOpdStatus(
            activity: Activity,
            view: View,
            db: AppDatabase
        ) {
            // With no network it triggers the back button and returns before anything is deleted,
            // so cached rows survive.
            if (!MyAPI.checkNetworkAvailable(activity, true)) {
                activity.findViewById<ImageButton>(R.id.btn_back).callOnClick()
                return
            }

            // The loading dialog opens here. Of the code shown, only onError cancels it.
            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val data = MyData(activity)
            val hospArea = data.getString("HospArea", "TP")
            val deptCode = data.getString("DeptCode", "")
            // Clearing first keeps the old snapshot from mixing with new rows. Until the responses
            // arrive, the department has no rows in the database.
            db.callNoDao().deleteAll(hospArea, deptCode)

            // Three independent asynchronous calls. Their responses can arrive in any order, and
            // each one redraws the screen with whatever has been inserted so far.
            getOpdStatus(activity, view, db, "1")
            getOpdStatus(activity, view, db, "2")
            getOpdStatus(activity, view, db, "3")
        }

        fun getOpdStatus(
            activity: Activity,
            view: View,
            db: AppDatabase,
            shiftNo: String
        ) {
            val data = MyData(activity)
            val hospArea = data.getString("HospArea", "TP")
            val deptCode = data.getString("DeptCode", "")
            // Today's date in the device's default locale, for example in the form yyyyMMdd.
            val opdDate = SimpleDateFormat("yyyyMMdd").format(Date())

            val body = JSONObject()
            body.put("HospArea", hospArea)
            body.put("DeptCode", deptCode)
            body.put("OpdDate", opdDate)
            body.put("ShiftNo", shiftNo)
            body.put("DeptRoom", "%")
            body.put("DocCode", "%")

            Log.d(myTag, MyAPI.GET_ONE_DEPT_CALL_NO)
            Log.d(myTag, body.toString())

            // The request runs on the IO scheduler, and the observer is called back on the Android
            // main thread, where it writes to the database and updates the views.
            Rx2AndroidNetworking
                .post(MyAPI.GET_ONE_DEPT_CALL_NO)
                .addJSONObjectBody(body)
                .build()
                .stringObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    OpdStatusObserver(
                    activity,
                    view,
                    db,
                    hospArea,
                    deptCode)
                )
        }
    }

    /**
     * Takes hospArea and deptCode as they were when the request was built, so the inserted rows
     * keep those keys even if MyData changes before the response.
     */
    class OpdStatusObserver(
        activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val hospArea: String,
        private val deptCode: String) :
        MyObserver(activity) {

        override val showMessage = false
        override val myTag = javaClass.canonicalName ?: "MyDefaultTag"

        /**
         * Reads Data.result.regWebbasicDTO. If Data is missing, nothing is inserted or redrawn. A
         * missing array is treated as empty, which still causes a redraw.
         */
        override fun success(jObject: JSONObject) {
            val array = activity.resources.getStringArray(R.array.period)
            val obj = jObject.optJSONObject("Data")

            obj?.let {
                val result = it.optJSONObject("result")
                val data = result.optJSONArray("regWebbasicDTO")
                    ?: JSONArray()

                (0 until data.length()).forEach{ i ->
                    val info = data.getJSONObject(i)
                    val item = CallNo()
                    item.hospArea = hospArea
                    item.deptCode = deptCode
                    item.shiftNo = info.optString("shiftNo", "")
                    // Maps the shift code to a period name; "2" becomes the second array entry.
                    // Any other code, such as "4", is shown as the raw code.
                    when (item.shiftNo) {
                        "1"  -> item.period = array.get(0)
                        "2"  -> item.period = array.get(1)
                        "3"  -> item.period = array.get(2)
                        else -> item.period = item.shiftNo
                    }
                    item.docName = info.optString("docName","")
                    item.deptRoom = info.optString("deptRoom", "")
                    item.roomDesc = info.optString("roomDesc", "")
                    item.maxSeqNo = info.optString("maxSeqNo", "")
                    item.maxCount = info.optString("maxCount", "")
                    item.maxOpdCnt = info.optString("maxOpdCnt", "")
                    // Insert time in epoch milliseconds.
                    item.dateAdded = Date().time
                    db.callNoDao().insert(item)
                }
                // Redraws through a new OpdStatus, relying on showData using only the captured
                // view and database.
                val opdStatus = OpdStatus()
                opdStatus.showData(activity, view, db)
            }
        }

        // 例外發生時, 清除紀錄
        override fun onError(e: Throwable) {
            // Deletes every row for the area and department, including rows already inserted by
            // the other shifts' successful responses, then redraws with what remains.
            MyDialog.cancelLoading()
            db.callNoDao().deleteAll(hospArea, deptCode)
            val opdStatus = OpdStatus()
            opdStatus.showData(activity, view, db)
        }
    }
}
