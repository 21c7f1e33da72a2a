/*
 * Shows the departments of the hospital area saved under "HospArea" so the user can pick one and
 * go on to its clinic progress screen. onCreateView reads the area and fills the header. It then
 * either shows rows already stored in the database or, when the DAO's count for today comes back
 * zero, calls Request.getDept. That request posts the area to the server and hands the reply to
 * GetDeptObserver, which replaces the area's stored rows and calls showData. showData binds
 * DeptAdapter, whose item clicks save the chosen department in MyData before navigating.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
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
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyHospital
import com.dorvavan.tzuchimedicalapp.utils.MyObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class ChooseDept : Fragment() {

    companion object {
        private val myTag = javaClass.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        Log.d(myTag, "onCreateView...")

        val db = AppDatabase.getInstance(activity!!)
        MainActivity.setActionBar(activity!!, "即時看診進度", true)

        val rootView = inflater.inflate(R.layout.info_choose_dept, container, false)

        val activity = this.activity!!
        val myData = MyData(activity)
        // "TP" is the fallback when no area was saved; MyHospital.get turns the code into the icon
        // and name shown in the header.
        val hospArea = myData.getString("HospArea", "TP")
        val hospital = MyHospital.get(hospArea)
        rootView.findViewById<ImageView>(R.id.info_choose_dept_hospital_icon).setImageResource(hospital.image)
        rootView.findViewById<TextView>(R.id.info_choose_dept_hospital_name).text = hospital.name

        // Integer division drops the time of day, giving midnight UTC of the current day in epoch
        // milliseconds. For example, 90,000,000 ms divides down to 1 whole day and multiplies back
        // to 86,400,000.
        val today = Date().time / 60 / 60 / 24 / 1000 * 24 * 60 * 60 * 1000
        val count = db.deptDao().count(hospArea, today)

        Log.d(myTag, "today:" + today)
        Log.d(myTag, "count:" + count)

        // Zero triggers a network fetch; any other count reuses the stored rows without a request.
        if (count == 0) {
            Request().getDept(activity, rootView, db, hospArea)
        } else {
            showData(activity, rootView, db, hospArea)
        }
        return rootView
    }

    /**
     * Reads the area's rows from the database and binds them. It uses only its parameters, which
     * is why the observer can call it on a freshly built ChooseDept that was never attached.
     */
    fun showData(activity: Activity, view: View, db: AppDatabase, hospArea: String) {

        val dataList = db.deptDao().getAll(hospArea)

        val recyclerView = view.findViewById<RecyclerView>(R.id.info_choose_dept_list)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = DeptAdapter(activity, view, db, dataList)

        // With nothing to list, the user is told to retry later and the activity's back button is
        // clicked programmatically to leave the screen.
        if (dataList.isEmpty()) {
            Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
            activity.findViewById<ImageButton>(R.id.btn_back).callOnClick()
        }
    }

    /**
     * Adapter over a fixed snapshot of departments; binding reads only the activity and the list.
     */
    class DeptAdapter(
        val activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val dataList: List<Dept>
    ) : RecyclerView.Adapter<DeptAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val item = view
        }

        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.info_choose_dept_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = dataList[position]
            val tvName = holder.item.findViewById<TextView>(R.id.info_choose_dept_name)
            val tvMemo = holder.item.findViewById<TextView>(R.id.info_choose_dept_memo)
            tvName.text = data.deptName
            // The memo line is shown only for departments whose flag was set from a non-empty
            // RecentFlag.
            tvMemo.visibility = if (data.flag) View.VISIBLE else View.GONE
            holder.item.setOnClickListener {
                // When the network check fails, nothing is saved and no navigation happens.
                if (!MyAPI.checkNetworkAvailable(activity, true)) {
                    return@setOnClickListener
                }
                val myData = MyData(activity)
                // The code and name are written to MyData before navigating, so they are already
                // in place when the destination opens.
                myData.putString("DeptCode", data.deptCode)
                myData.putString("DeptName", data.deptName)
                holder.item.findNavController().navigate(R.id.action_info_choose_dept_to_opd_status)
            }
        }
    }

    /**
     * Receives the department reply for one hospital area. It is created in Request.getDept with
     * the same activity, view and database the fragment used.
     */
    class GetDeptObserver constructor(
        activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val hospArea: String
    ) : MyObserver(activity) {

        override val myTag = this.javaClass.canonicalName ?: "MyDefaultTag"

        override val showMessage = false

        override fun success(jObject: JSONObject) {
            // Rows for this area are deleted before inserting, so a refetch replaces the list
            // instead of adding duplicates; rows of other areas stay.
            db.deptDao().deleteAll(hospArea)
            // A reply without "DeptList" becomes an empty array, leaving the area with no rows and
            // sending showData into its empty-list path.
            val dataList = jObject.optJSONArray("DeptList") ?: JSONArray()
            repeat(dataList.length()) {
                val data = dataList.getJSONObject(it)
                val dept = Dept()
                dept.hospArea = hospArea
                dept.deptName = data.optString("DeptName", "")
                dept.deptCode = data.optString("DeptCode", "")
                dept.recentFlag = data.optString("RecentFlag", "")
                // Any non-empty RecentFlag, whatever its text, turns flag on.
                dept.flag = dept.recentFlag.isNotEmpty()
                dept.dateAdded = Date().time
                db.deptDao().insert(dept)
            }
            val next = ChooseDept()
            next.showData(activity, view, db, hospArea)
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            // On failure the area's stored rows are also removed, so no stale list is kept, and
            // showData then runs on whatever getAll returns.
            db.deptDao().deleteAll(hospArea)
            val next = ChooseDept()
            next.showData(activity, view, db, hospArea)
        }
    }

    class Request {
        /**
         * Entry point for fetching. With no network it leaves the screen through the back button
         * instead of waiting.
         */
        fun getDept(activity: Activity, view: View, db: AppDatabase, hospArea: String) {
            if (!MyAPI.checkNetworkAvailable(activity, true)) {
                activity.findViewById<ImageButton>(R.id.btn_back).callOnClick()
                return
            }
            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))
            val content = JSONObject()
            content.put("HospArea", hospArea)
            Log.d(myTag, MyAPI.GET_DEPT)
            Log.d(myTag, content.toString())
            // The request runs on the IO scheduler and its result is observed on the main thread,
            // so the observer's database writes and RecyclerView updates happen there.
            Rx2AndroidNetworking.post(MyAPI.GET_DEPT)
                .addJSONObjectBody(content)
                .build()
                .stringObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetDeptObserver(activity, view, db, hospArea))
        }
    }

}
