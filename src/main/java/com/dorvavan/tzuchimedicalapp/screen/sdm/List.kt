/*
 * Shows the list screen for one SdmType. onCreateView picks a title from the stored SdmType,
 * inflates the layout, and calls Request.getSdmList both right away and from the action-bar
 * refresh button. getSdmList builds a JSON body of stored fields plus status and type codes, posts
 * it on an IO thread and passes the string result to SdmObserver on the main thread. SdmObserver
 * saves the Data array under the MyData key Sdm and always renders from that stored copy.
 * SDMAdapter binds each JSON entry to a row and, on tap, stores SdmTitle and SdmUrl before
 * navigating to the web view screen.
 */
package com.dorvavan.tzuchimedicalapp.screen.sdm

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

class List : Fragment() {

    companion object {
        private val myTag = this.javaClass.canonicalName
    }

    class Request {
        /**
         * Needs the inflated list view, because SdmObserver looks up the RecyclerView and the
         * no-data TextView inside it; the call returns at once and the result arrives later on the
         * main thread.
         */
        fun getSdmList(activity: Activity, view: View, db: AppDatabase) {
            if (!MyAPI.checkNetworkAvailable(activity, true)) {
                // Without a network the screen backs out by clicking the activity's back button,
                // and no request is made, so no observer ever runs.
                activity.findViewById<ImageButton>(R.id.btn_back).callOnClick()
                return
            } else {
                MyDialog.showLoading(activity, activity.getString(R.string.please_wait))
                val jBody = JSONObject()
                val myData = MyData(activity)
                myData.putStringToJSONObject(jBody, "IdNo", "IdNo")
                myData.putStringToJSONObject(jBody, "ChartNo", "ChartNo")
                myData.putStringToJSONObject(jBody, "Name", "Name")
                // Status codes are always 11 and 21, sent unchanged at array indices 0 and 1.
                val jSdmStatusCode = JSONArray()
                jSdmStatusCode.put(0, 11)
                jSdmStatusCode.put(1, 21)
                jBody.putOpt("SdmStatusCode", jSdmStatusCode)
                val jSdmTypeCode = JSONArray()
                val sdmType = myData.getInt("SdmType", 1)
                // Type codes follow the SdmType that Main stores before navigating here: 1 or a
                // missing value gives [31, 41], 2 gives [21], 3 gives [11], and any other number
                // sends an empty array.
                when (sdmType) {
                    1 -> {
                        jSdmTypeCode.put(0, 31)
                        jSdmTypeCode.put(1, 41)
                    }
                    2 -> {
                        jSdmTypeCode.put(0, 21)
                    }
                    3 -> {
                        jSdmTypeCode.put(0, 11)
                    }
                }
                jBody.putOpt("SdmTypeCode", jSdmTypeCode)
                Log.d(myTag, MyAPI.GET_SDM_LIST)
                Log.d(myTag, jBody.toString())
                // The request runs on Schedulers.io() and results are delivered on the main
                // thread, which SdmObserver needs because show changes views.
                Rx2AndroidNetworking.post(MyAPI.GET_SDM_LIST)
                    .addJSONObjectBody(jBody)
                    .build()
                    .stringObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SdmObserver(activity, view, db))
            }
        }
    }

    class SdmObserver (activity: Activity, val view: View, val db: AppDatabase) : MyObserver(activity) {

        override val myTag = this.javaClass.canonicalName ?: "MyDefaultTag"

        override val showMessage = false

        override fun success(jObject: JSONObject) {
            // A response without a Data array is stored as [], so the screen then shows the
            // no-data text and not the list from an earlier call.
            val jData = jObject.optJSONArray("Data") ?: JSONArray()
            MyData(activity).putString("Sdm", jData.toString())
            show()
        }

        override fun failure() {
            // Nothing is written on failure, so show renders whatever an earlier success stored
            // under Sdm, or "[]" when nothing was saved yet.
            show()
        }

        private fun show () {
            val jData = JSONArray(MyData(activity).getString("Sdm", "[]"))
            val sdmListData = view.findViewById<RecyclerView>(R.id.sdm_list_datalist)
            sdmListData.setHasFixedSize(true)
            sdmListData.adapter = SDMAdapter(activity, view, db, jData)
            val sdmListSize = jData.length()
            // With an empty list the no-data text is shown and filled in. Otherwise the list is
            // made visible and the no-data text hidden, which undoes the VISIBLE that onCreateView
            // sets before the response arrives.
            if (sdmListSize == 0) {
                view.findViewById<TextView>(R.id.sdm_list_no_data).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.sdm_list_no_data).text = "查無資料"
            } else {
                view.findViewById<RecyclerView>(R.id.sdm_list_datalist).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.sdm_list_no_data).visibility = View.GONE
            }
        }

        override fun onSubscribe(d: Disposable) { // 不必理會
        }
    }

    /**
     * Wraps the JSONArray as given. The item count is its length, and each position is read with
     * getJSONObject, so every element must be a JSON object.
     */
    class SDMAdapter (val activity: Activity, val view: View, val db: AppDatabase, private val jsonArray: JSONArray): RecyclerView.Adapter<SDMAdapter.ViewHolder>() {

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val item = LayoutInflater.from(parent.context).inflate(R.layout.sdm_list_item, parent, false)
            return ViewHolder(item)
        }
        override fun getItemCount() = jsonArray.length()

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val red =  ContextCompat.getColor(activity, R.color.colorTextOrange)
            val green =  ContextCompat.getColor(activity, R.color.colorTextGreen)
            val redDrawable = activity.getDrawable(R.drawable.bg_empty_orange)
            val greenDrawable = activity.getDrawable(R.drawable.bg_empty_green)
            val jListData = jsonArray.getJSONObject(position)
            holder.item.findViewById<TextView>(R.id.sdm_list_type_desc).text = jListData.optString("SdmTypeDesc", "")
            holder.item.findViewById<TextView>(R.id.sdm_list_status_desc).text = jListData.optString("SdmStatusDesc", "")
            // The status is compared as a string, so optString turns a numeric 11 into "11" and
            // numeric and string codes both match. Only 11 (orange) and 21 (green) set a text
            // colour and a background.
            when (jListData.optString("SdmStatusCode", "")) {
                "11" -> {
                    holder.item.findViewById<TextView>(R.id.sdm_list_status_desc).setTextColor(red)
                    holder.item.findViewById<TextView>(R.id.sdm_list_status_desc).background = redDrawable
                }
                "21" -> {
                    holder.item.findViewById<TextView>(R.id.sdm_list_status_desc).setTextColor(green)
                    holder.item.findViewById<TextView>(R.id.sdm_list_status_desc).background = greenDrawable
                }
            }
            holder.item.findViewById<TextView>(R.id.sdm_list_title).text = jListData.optString("SdmTitle", "")
            holder.item.findViewById<TextView>(R.id.sdm_list_dept_name).text = jListData.optString("DeptName", "")
            holder.item.findViewById<TextView>(R.id.sdm_list_doc_name).text = jListData.optString("DocName", "")
            holder.item.findViewById<TextView>(R.id.sdm_list_sdm_start_date).text = jListData.optString("SdmStartDate", "")

            // Title and URL are written to MyData before navigating, because Show reads SdmTitle
            // and SdmUrl in its onCreateView.
            holder.item.setOnClickListener {
                val myData = MyData(activity)
                myData.putString("SdmTitle", jListData.optString("SdmTitle", ""))
                myData.putString("SdmUrl", jListData.optString("SdmUrl", ""))
                holder.item.findNavController().navigate(R.id.action_sdm_list_to_web_view)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(myTag, "onCreateView...")
        val db = AppDatabase.getInstance(requireActivity())
        // SdmType 2 and 3 replace the default title; 1, a missing value or any other number keeps
        // it.
        val sdmType = MyData(requireActivity()).getInt("SdmType", 1)
        var title = "醫病共享"
        when (sdmType) {
            2 -> {
                title = "個人量表"
            }
            3 -> {
                title = "個人衛教"
            }
        }
        MainActivity.setActionBar(requireActivity(), title, true)
        val view = inflater.inflate(R.layout.sdm_list, container, false)
        // The refresh button reruns the same request against the same view, and the adapter is
        // replaced when the result comes in.
        MainActivity.showRefreshButton(requireActivity()) {
            Request().getSdmList(requireActivity(), view, db)
        }
        Request().getSdmList(requireActivity(), view, db)
        // Stays visible until show runs; show hides it again when the result has entries.
        view.findViewById<TextView>(R.id.sdm_list_no_data).visibility = View.VISIBLE
        return view
    }
}
