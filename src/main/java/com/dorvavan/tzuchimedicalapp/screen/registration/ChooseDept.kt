/*
 * Lists the hospital's departments for registration from the local database, fetching them from
 * the server first when none are counted for the stored area and today. On a fetch,
 * Request.getDept posts to the server and GetDeptObserver replaces the area's rows and then calls
 * showData. Typing in the keyword box also calls showData, which re-queries and rebuilds the list.
 * Tapping a department saves its code and name to MyData and calls Request.getSchedule.
 * ScheduleObserver then stores the schedule and doctors for that department and navigates to the
 * next registration step.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.Dept
import com.dorvavan.tzuchimedicalapp.database.Doctor
import com.dorvavan.tzuchimedicalapp.database.Schedule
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

/*
 掛號-選擇科別
*/
class ChooseDept : Fragment() {

    companion object {
        /**
         * Inside the companion object, this is the companion itself, so the tag ends in
         * ".Companion". Request shares this tag; the observers set their own.
         */
        private val myTag = this.javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")

        // The activity!! calls throw if the fragment is not attached, so this setup assumes
        // onCreateView runs while attached.
        val db = AppDatabase.getInstance(activity!!)

        MainActivity.setActionBar(activity!!, "選擇科別", true)
        MainActivity.showClinicHoursButton(activity!!)

        val pageView = inflater.inflate(R.layout.reg_choose_dept, container, false)

        // Falls back to "TP" when no HospArea has been saved.
        val hospArea = MyData(activity!!).getString("HospArea", "TP")
        // Integer division drops the time of day, leaving the start of the current UTC day; for
        // example 90,000,000 ms becomes 86,400,000.
        val today = Date().time / 86400000 * 86400000
        val count = db.deptDao().count(hospArea, today)

        Log.d(myTag, "today:$today")
        Log.d(myTag, "count:$count")

        // A zero count takes the network path, and the list is filled later by GetDeptObserver;
        // any other count shows the stored rows at once.
        if (count == 0) {
            Request().getDept(activity!!, pageView, db, hospArea)
        } else {
            this.showData(activity!!, pageView, db, hospArea)
        }

        // Each edit queries the database again and installs a new adapter, so the list always
        // matches the current keyword.
        pageView.findViewById<EditText>(R.id.reg_choose_dept_keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                showData(activity!!, pageView, db, hospArea)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        return pageView
    }

    /**
     * Uses nothing from the fragment instance, which is why the observers can call it on a freshly
     * created ChooseDept.
     */
    private fun showData(activity: Activity, view: View, db: AppDatabase, hospArea: String) {
        val keyword = view.findViewById<EditText>(R.id.reg_choose_dept_keyword).text.toString().trim()
        // The trimmed keyword is wrapped as %keyword%, so an empty box gives "%%" and the query
        // runs with no text filter.
        val dataList = db.deptDao().getAllByKeyword(hospArea,"%$keyword%")

        view.findViewById<RecyclerView>(R.id.reg_choose_dept_list_of_department).run {
            this.setHasFixedSize(true)
            this.adapter = DeptAdapter(activity, view, db, dataList)
        }

        // 無資料，系統可能準備改版
        if (dataList.isEmpty() && keyword.isEmpty()) {
            // Only an empty result with no keyword counts as a failure; an empty result for a
            // typed keyword just means nothing matched.
            Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
            // Leaves the screen by clicking the activity's back button, the same exit used when
            // the network is unavailable.
            activity.findViewById<ImageButton>(R.id.btn_back).callOnClick()
        }
    }

    /**
     * Carries the activity, page view and database only so a tapped row can hand them on to
     * Request.getSchedule.
     */
    class DeptAdapter(val activity: Activity,
                      val view: View,
                      val db: AppDatabase,
                      private val dataList: List<Dept>) : RecyclerView.Adapter<DeptAdapter.ViewHolder>() {

        override fun getItemCount() = dataList.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val item = LayoutInflater.from(parent.context).inflate(R.layout.reg_choose_dept_item, parent, false)
            return ViewHolder(item)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = dataList[position]
            holder.item.findViewById<TextView>(R.id.reg_choose_dept_name).text = data.deptName
            // The memo line is visible when flag is set, which GetDeptObserver sets for any
            // non-empty RecentFlag value.
            holder.item.findViewById<TextView>(R.id.reg_choose_dept_memo).visibility = if (data.flag) View.VISIBLE else View.GONE
            holder.item.setOnClickListener {
                if (MyAPI.checkNetworkAvailable(activity, true)) {
                    MyData(activity).run {
                        // The code and name are saved before the request, so they are stored even
                        // if the schedule request later fails.
                        this.putString("DeptCode", data.deptCode)
                        this.putString("DeptName", data.deptName)
                    }
                    // Uses the area stored on the row rather than reading MyData again.
                    Request().getSchedule(activity, view, db, data.hospArea, data.deptCode)
                }
            }
        }

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    }

    /**
     * Holds no state; each call builds its JSON body and hands the response to a new observer.
     */
    class Request {
        fun getDept(activity: Activity, view: View, db: AppDatabase, hospArea: String) {
            if (!MyAPI.checkNetworkAvailable(activity, true)) {
                // Without a network connection there is nothing to show, so the page backs out
                // instead of staying empty.
                activity.findViewById<ImageButton>(R.id.btn_back).callOnClick()
                return
            }

            // GetDeptObserver.onError cancels this dialog directly.
            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val jData = JSONObject().apply {
                this.put("HospArea", hospArea) // 院區
            }

            Log.d(myTag, MyAPI.GET_DEPT)
            Log.d(myTag, jData.toString())

            // The request runs on the IO scheduler, and results come back on the main thread so
            // the observers can update views; their database writes therefore run on the main
            // thread too.
            Rx2AndroidNetworking.post(MyAPI.GET_DEPT).addJSONObjectBody(jData).build().getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetDeptObserver(activity, view, db, hospArea))
        }

        fun getSchedule(activity: Activity, view: View, db: AppDatabase, hospArea: String, deptCode: String) {
            // Unlike getDept, the user stays on the department list when the network is
            // unavailable.
            if (!MyAPI.checkNetworkAvailable(activity, true)) {
                return
            }

            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val jData = JSONObject().apply {
                this.put("HospArea", hospArea)
                this.put("DeptCode", deptCode)
                // The start date is today in yyyy-MM-dd form; the end date is whatever
                // MyAPI.distanceDay returns for the same pattern and 35.
                this.put("OpdStDate", SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(Date()))
                this.put("OpdEdDate", MyAPI.distanceDay("yyyy-MM-dd", 35))
            }

            Log.d(myTag, MyAPI.GET_SCHEDULE)
            Log.d(myTag, jData.toString())

            Rx2AndroidNetworking.post(MyAPI.GET_SCHEDULE).addJSONObjectBody(jData).build().getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ScheduleObserver(activity, view, db, hospArea, deptCode))
        }
    }

    class GetDeptObserver(activity: Activity,
                          val view: View,
                          val db: AppDatabase,
                          private val hospArea: String) : MyObserver(activity) {

        /**
         * Replaces the shared tag with this class's own name, using "MyDefaultTag" if
         * canonicalName is null.
         */
        override val myTag = this@GetDeptObserver.javaClass.canonicalName ?: "MyDefaultTag"
        override val showMessage = false

        override fun success(jObject: JSONObject) {
            // Deleting first makes the stored rows match this response. A missing DeptList is
            // treated as an empty array, which leaves the area with no rows, so showData shows the
            // toast and backs out when the keyword is empty.
            db.deptDao().deleteAll(hospArea)

            val deptList = jObject.optJSONArray("DeptList") ?: JSONArray()
            for (i in 0 until deptList.length()) {
                deptList.getJSONObject(i).run {
                    db.deptDao().insert(Dept().apply {
                        this.hospArea = this@GetDeptObserver.hospArea
                        this.deptName = this@run.optString("DeptName", "")
                        this.deptCode = this@run.optString("DeptCode", "")
                        this.recentFlag = this@run.optString("RecentFlag", "")
                        // Any non-empty RecentFlag sets flag, whatever its text.
                        this.flag = this.recentFlag.isNotEmpty()
                        // dateAdded records the insert time in epoch milliseconds.
                        this.dateAdded = Date().time
                    })
                }
            }

            ChooseDept().showData(activity, view, db, hospArea)
        }

        /**
         * A failure clears the area's departments, so showData takes the same empty-list exit as
         * an empty response.
         */
        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            db.deptDao().deleteAll(hospArea)
            ChooseDept().showData(activity, view, db, hospArea)
        }

    }

    class ScheduleObserver(activity: Activity,
                           val view: View,
                           val db: AppDatabase,
                           private val hospArea: String,
                           private val deptCode: String) : MyObserver(activity) {

        override val myTag = this@ScheduleObserver.javaClass.canonicalName ?: "MyDefaultTag"
        override val showMessage = false

        override fun success(jObject: JSONObject) {
            // Both tables are cleared for this area and department before inserting, so rows left
            // from an earlier request for the same department do not mix with the new ones.
            db.scheduleDao().deleteAll(hospArea, deptCode)
            db.doctorDao().deleteAll(hospArea, deptCode)

            val dataList = jObject.optJSONArray("Data") ?: JSONArray()
            for (i in 0 until dataList.length()) {
                dataList.getJSONObject(i).run {
                    db.scheduleDao().insert(Schedule().apply {
                        this.hospArea = this@ScheduleObserver.hospArea
                        this.deptCode = this@ScheduleObserver.deptCode

                        this.opdDate = this@run.optString("OpdDate", "")
                        this.shiftNo = this@run.optString("ShiftNo", "")
                        // Shift codes "1" to "3" map to entries 0 to 2 of R.array.period; for
                        // example "2" stores the second entry. Any other code, including an empty
                        // one, is stored as the period unchanged.
                        when (this.shiftNo) {
                            "1" -> this.period = activity.resources.getStringArray(R.array.period)[0]
                            "2" -> this.period = activity.resources.getStringArray(R.array.period)[1]
                            "3" -> this.period = activity.resources.getStringArray(R.array.period)[2]
                            else -> {
                                // 其他時段以班別代碼顯示
                                this.period = this.shiftNo
                            }
                        }
                        this.docCode = this@run.optString("DocCode", "")
                        this.docName = this@run.optString("DocName", "")
                        this.deptRoom = this@run.optString("DeptRoom", "")
                        this.opdCnt = this@run.optString("OpdCnt", "")
                        this.nextnum = this@run.optString("Nextnum", "")

                        this.teachFlag = this@run.optString("TeachFlag", "N") // 教學號
                        // isTeach is true only for exactly "Y"; a missing TeachFlag defaults to
                        // "N" and gives false.
                        this.isTeach = this.teachFlag == "Y"
                        this.dateAdded = Date().time

                        this.typFlag = this@run.optString("TypFlag", "N") // 颱風天停診
                        // When TypFlag is "Y", the typhoon-closure text is appended to RoomDesc;
                        // for example "A" becomes "A颱風天停診".
                        this.roomDesc = this@run.optString("RoomDesc", "") + if (this.typFlag == "Y") "颱風天停診" else ""
                    })

                    // Several schedule rows can name the same doctor, so the doctor is inserted
                    // only when the lookup for this area, department and DocCode finds no row.
                    if (db.doctorDao().getAll(hospArea, deptCode, this@run.optString("DocCode", "")).isEmpty()) {
                        Log.d(myTag, "新增 醫生 :" + this@run.optString("DocName", ""))
                        db.doctorDao().insert(Doctor().apply {
                            this.hospArea = this@ScheduleObserver.hospArea
                            this.deptCode = this@ScheduleObserver.deptCode
                            this.docCode = this@run.optString("DocCode", "")
                            this.docName = this@run.optString("DocName", "")
                            this.dateAdded = Date().time
                        })
                    }
                }
            }

            // Navigation follows all the inserts and happens even when Data is empty or missing.
            this.view.findNavController().navigate(R.id.action_reg_choose_dept_to_choose_method)
        }

    }
}
