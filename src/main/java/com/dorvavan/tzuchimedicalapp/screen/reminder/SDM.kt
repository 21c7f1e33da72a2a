/*
 * Lists the patient's SDM reminders in tab 1 of the reminder screen. Request.getSdmList posts
 * IdNo, ChartNo and Name from MyData, with a status filter of [11], to GET_SDM_LIST. SdmObserver
 * then writes the reply's Data array to MyData under "Sdm" and calls showData. showData reads that
 * key back, binds MySDMAdapter, sets the tab title from the count and toggles the no-data panel.
 * Tapping a row stores its title and URL in MyData before it navigates to the SDM web view
 * destination.
 */
package com.dorvavan.tzuchimedicalapp.screen.reminder

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

/**
 * SDM reminder tab. The list is always drawn from the copy cached in MyData under "Sdm", both
 * after a fetch and after a request error.
 */
class SDM {
    companion object {
        private val myTag = Companion::class.java.canonicalName
    }

    /**
     * This reads only the MyData cache, so it can redraw without a fetch. A missing "Sdm" key
     * parses as "[]", which gives zero rows, a title built from count 0 and a visible no-data
     * panel.
     */
    fun showData(activity: Activity, view: View, db: AppDatabase) {
        val data = MyData(activity)
        val sdmJson = data.getString("Sdm", "[]")
        val sdmArray = JSONArray(sdmJson)

        val dataList = view.findViewById<RecyclerView>(R.id.remind_main_datalist)
        dataList.setHasFixedSize(true)
        dataList.adapter = MySDMAdapter(activity, view, db, sdmArray)

        val tabs = activity.findViewById<TabLayout>(R.id.remind_main_tabs)
        val tab = tabs.getTabAt(1)
        // The TabLayout must have at least two tabs, or getTabAt(1) returns null and the !!
        // throws.
        tab!!.text = Main().getRemindTitle(activity, 1, sdmArray.length())

        view.findViewById<LinearLayout>(R.id.remind_main_no_data).visibility = if (sdmArray.length() == 0) View.VISIBLE else View.GONE
    }

    class MySDMAdapter (
            val activity: Activity,
            val view: View,
            val db: AppDatabase,
            private val jsonArray: JSONArray
    ) : RecyclerView.Adapter<MySDMAdapter.ViewHolder>() {

        // row總數
        override fun getItemCount(): Int = jsonArray.length()

        // 將XML轉變成VIEW
        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val item = LayoutInflater.from(parent.context).inflate(R.layout.remind_sdm_item, parent, false)
            return ViewHolder(item)
        }

        // 將json內容, 顯示在view上
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // The orange colour and background are looked up on every bind, even for rows that do
            // not use them.
            val color: Int = ContextCompat.getColor(activity, R.color.colorTextOrange)
            val background: Drawable? = AppCompatResources.getDrawable(activity, R.drawable.bg_empty_orange)

            val item = jsonArray.getJSONObject(position)

            holder.item.findViewById<TextView>(R.id.remind_sdm_type_desc).text = item.optString("SdmTypeDesc", "")
            holder.item.findViewById<TextView>(R.id.remind_sdm_status_desc).text = item.optString("SdmStatusDesc", "")
            // Only status code "11" gets the orange text and background; other codes keep what the
            // layout defines.
            if (item.optString("SdmStatusCode", "") == "11") {
                holder.item.findViewById<TextView>(R.id.remind_sdm_status_desc).setTextColor(color)
                holder.item.findViewById<TextView>(R.id.remind_sdm_status_desc).background = background
            }

            holder.item.findViewById<TextView>(R.id.remind_sdm_title).text = item.optString("SdmTitle", "")
            holder.item.findViewById<TextView>(R.id.remind_sdm_dept_name).text = item.optString("DeptName", "")
            // The listener captures the JSON object bound at this position, so a tap always stores
            // that row's title and URL.
            holder.item.setOnClickListener {
                val myData = MyData(activity)
                myData.putString("SdmTitle", item.optString("SdmTitle", ""))
                myData.putString("SdmUrl", item.optString("SdmUrl", ""))

                // The two putString calls run before navigate, so the values are already in MyData
                // when the web view destination opens.
                holder.item.findNavController().navigate(R.id.action_remind_tabs_to_sdm_web_view)
            }
        }
    }

    class Request {
        fun getSdmList(activity: Activity, view: View, db: AppDatabase) {
            if (!MyAPI.checkNetworkAvailable(activity, true)) return

            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val body = JSONObject()
            val myData = MyData(activity)
            myData.putStringToJSONObject(body, "IdNo", "IdNo")
            myData.putStringToJSONObject(body, "ChartNo", "ChartNo")
            myData.putStringToJSONObject(body, "Name", "Name")

            val statusCodeArray = JSONArray()
            // This puts the integer 11 at index 0, so the body carries "SdmStatusCode":[11].
            statusCodeArray.put(0, 11)
            body.putOpt("SdmStatusCode", statusCodeArray)

            Log.d(myTag, MyAPI.GET_SDM_LIST)
            Log.d(myTag, body.toString())

            Rx2AndroidNetworking.post(MyAPI.GET_SDM_LIST)
                    .addJSONObjectBody(body)
                    .build().stringObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SdmObserver(activity, view, db))

        }

    }

    class SdmObserver(activity: Activity, val view: View, val db: AppDatabase):
            MyObserver(activity) {
        override val myTag = javaClass.canonicalName ?: "MyDefaultTag"
        override val showMessage: Boolean = false

        override fun success(jObject: JSONObject) {
            // A reply without "Data" caches "[]", so showData then shows the empty state.
            val dataArray = jObject.optJSONArray("Data") ?: JSONArray()
            MyData(activity).putString("Sdm", dataArray.toString())

            SDM().showData(activity, view, db)
        }

        /**
         * On error the loading dialog is closed and the cached list is removed. showData then
         * reads the "[]" default and shows no rows with the no-data panel.
         */
        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            MyData(activity).remove("Sdm")

            SDM().showData(activity, view, db)
        }
    }
}
