/*
 * Shows live queue progress for one clinic session. It reads the hospital area, date, shift and
 * room stored in MyData, posts them to GET_OPD_SEQ_NO, and draws the reply into the layout
 * inflated in onCreateView. That same view is passed from the fragment through Request to
 * OpdSeqNoObserver and SeqNoAdapter, so every stage writes into one layout. On the main thread,
 * the observer fills the summary fields and the time of the update, then keeps and colours the
 * sequence numbers. It hands the kept numbers to SeqNoAdapter in a five-column grid and only then
 * makes the grid visible.
 */
package com.dorvavan.tzuchimedicalapp.screen.reminder

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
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
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class RegQuery : Fragment() {
    companion object {
        private val myTag = Companion::class.java.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(myTag, "onCreateView...")

        val db = AppDatabase.getInstance(requireActivity())
        MainActivity.setActionBar(requireActivity(), "詳細看診進度", true)
        val view = inflater.inflate(R.layout.remind_reg_query, container, false)

        // Each refresh tap builds a new Request on the same view and database, so every successful
        // reply replaces the grid's adapter instead of adding to it.
        MainActivity.showRefreshButton(requireActivity()) {
            val request = Request()
            request.getOpdSeqNo(requireActivity(), view, db)
        }

        // The grid stays hidden until OpdSeqNoObserver.success sets it visible, so no empty grid
        // shows while the first request is in flight.
        view.findViewById<RecyclerView>(R.id.remind_reg_query_seq).visibility = View.GONE
        val request = Request()
        request.getOpdSeqNo(requireActivity(), view, db)

        return view
    }

    class Request {
        fun getOpdSeqNo(activity: Activity, view: View, db: AppDatabase) {
            // When there is no network, the method returns before the loading dialog is shown and
            // no request is made.
            if (!MyAPI.checkNetworkAvailable(activity, true)) return

            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val data = MyData(activity)
            // Only HospArea has a real fallback ("TP"); the other three keys are sent as empty
            // strings if MyData holds nothing for them.
            val hospArea = data.getString("HospArea", "TP")
            val opdDate = data.getString("OpdDate", "")
            val shiftNo = data.getString("ShiftNo", "")
            val deptRoom = data.getString("DeptRoom", "")

            val body = JSONObject()
            body.put("HospArea", hospArea)
            body.put("OpdDate", opdDate)
            body.put("ShiftNo", shiftNo)
            body.put("DeptRoom", deptRoom)

            Log.d(myTag, MyAPI.GET_OPD_SEQ_NO)
            Log.d(myTag, body.toString())

            Rx2AndroidNetworking.post(MyAPI.GET_OPD_SEQ_NO)
                .addJSONObjectBody(body)
                .build().stringObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OpdSeqNoObserver(activity, view, db))
        }
    }

    class OpdSeqNoObserver(activity: Activity, val view: View, val db: AppDatabase):
        MyObserver(activity) {
        override val myTag = javaClass.canonicalName ?: "MyDefaultTag"
        override val showMessage: Boolean = false

        override fun success(jObject: JSONObject) {
            // A reply without "Data" or "result" falls back to empty objects, so the loop below
            // runs zero times. The update time is still written and an empty grid is made visible.
            val dataObject = jObject.optJSONObject("Data") ?: JSONObject()
            val resultObject = dataObject.optJSONObject("result") ?: JSONObject()
            val currentTime = SimpleDateFormat("HH:mm:ss", Locale.TAIWAN).format(Date())
            view.findViewById<TextView>(R.id.remind_reg_query_time).text = currentTime

            val regWebbasicArray = resultObject.optJSONArray("regWebbasicDTO") ?: JSONArray()
            val showArray = JSONArray()
            val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(Date())
            // The summary fields are filled from index 0 before the seqNo check, so they come from
            // the first entry even when that entry is later skipped.
            for (i in 0 until regWebbasicArray.length()) {
                val regWebbasicObject = regWebbasicArray.getJSONObject(i)
                if (i == 0) {
                    view.findViewById<TextView>(R.id.remind_reg_query_max_count).text = regWebbasicObject.optString("maxCount", "---")
                    view.findViewById<TextView>(R.id.remind_reg_query_max_opd_count).text = regWebbasicObject.optString("maxopdCnt", "---")
                    view.findViewById<TextView>(R.id.remind_reg_query_avg_time).text = regWebbasicObject.optString("avgTime", "---")
                }

                val seqNo = regWebbasicObject.optString("seqNo", "")
                val opdStatus = regWebbasicObject.optString("opdStatus", "9")
                val maxSeqNo = regWebbasicObject.optString("maxSeqNo", "null")
                val checkInDate = regWebbasicObject.optString("checkInDate", "0001-01-01T00:00:00")

                // Entries without a seqNo are never shown.
                if (seqNo == "") continue

                // The order of the checks sets the colour. Both numbers are parsed as integers, so
                // maxSeqNo "012" matches seqNo "12" and shows orange, even when opdStatus is 5 or
                // 9. Any other entry with status 5 or 9 is dropped. A checkInDate that starts with
                // today's yyyy-MM-dd followed by "T" shows green. The default
                // "0001-01-01T00:00:00" never matches today, so it falls through to gray.
                if (maxSeqNo != "null" && maxSeqNo.toInt() == seqNo.toInt()) {
                    /**正在看診*/
                    regWebbasicObject.put("background", R.drawable.bg_circle_orange)
                } else if (opdStatus == "5" || opdStatus == "9") {
                    /**異常, 或看診完成*/
                    continue
                } else if (Regex(currentDate + "T.+").matches(checkInDate)) {
                    /**已報到*/
                    regWebbasicObject.put("background", R.drawable.bg_circle_green)
                } else {
                    /**尚未報到*/
                    regWebbasicObject.put("background", R.drawable.bg_circle_gray2)
                }
                // The chosen drawable resource id is stored inside the entry itself, and
                // SeqNoAdapter reads it back under "background".
                showArray.put(regWebbasicObject)
            }

            val regQuerySeq = view.findViewById<RecyclerView>(R.id.remind_reg_query_seq)
            regQuerySeq.setHasFixedSize(true)
            regQuerySeq.adapter = SeqNoAdapter(activity, view, db, showArray)
            // Five sequence numbers per row.
            regQuerySeq.layoutManager = GridLayoutManager(activity, 5)
            regQuerySeq.visibility = View.VISIBLE
        }
    }

    class SeqNoAdapter(
            val activity: Activity,
            val view: View,
            val db: AppDatabase,
            private val dataList: JSONArray
    ) : RecyclerView.Adapter<SeqNoAdapter.ViewHolder>() {

        // row總數
        override fun getItemCount(): Int = dataList.length()

        // 將XML轉變成VIEW
        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val item = LayoutInflater.from(parent.context).inflate(R.layout.remind_reg_query_item, parent, false)
            return ViewHolder(item)
        }

        // 將json內容, 顯示在view上
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val jObject = dataList.getJSONObject(position)

            val seqNo = jObject.optString("seqNo", "")
            // Every entry the observer keeps already carries "background", so the gray default
            // applies only to arrays built some other way.
            val background = jObject.optInt("background", R.drawable.bg_circle_gray2)

            holder.item.findViewById<TextView>(R.id.remind_reg_query_seq_no).text = seqNo
            holder.item.findViewById<TextView>(R.id.remind_reg_query_seq_no).background = AppCompatResources.getDrawable(activity, background)
        }
    }
}
