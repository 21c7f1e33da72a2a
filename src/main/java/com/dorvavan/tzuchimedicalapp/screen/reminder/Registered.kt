/*
 * Shows the user's clinic registrations from the local database in a list and syncs them with the
 * server through Rx2AndroidNetworking POST calls. Request.getReg fetches the list, and
 * GetRegObserver replaces every stored Reg row with the response before calling showData to rebind
 * the screen. Each row offers check-in, cancel and query actions depending on today's date and the
 * check-in time. Check-in and cancel send their own requests, and their observers end by calling
 * getReg again, so the database and the list are refreshed after each action. The database, the
 * MyData preference keys and the MyDialog loading dialog are shared by all of these.
 */
package com.dorvavan.tzuchimedicalapp.screen.reminder

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.Reg
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyHospital
import com.dorvavan.tzuchimedicalapp.utils.MyObserver
import com.dorvavan.tzuchimedicalapp.utils.MyWiFi
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * In this code Registered is created only to call showData; its nested classes hold the adapter,
 * the requests and the response handlers.
 */
class Registered {

    /**
     * The adapter keeps the list it was given, so it changes only when showData builds a new
     * adapter. The view and db are passed on to each request so that the reload after an action
     * rebinds the same screen.
     */
    class MyRegAdapter(val activity: Activity, val view: View, val db: AppDatabase,
            private val dataList: List<Reg>) : RecyclerView.Adapter<MyRegAdapter.ViewHolder>() {

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * attachToRoot is false because the RecyclerView attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.remind_registered_item, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = dataList[position]
            // With roomDesc "A101" and typFlag "Y", the room line becomes "A101" plus a second
            // line with the closure note; any other typFlag leaves roomDesc unchanged.
            val roomDescText: String = data.roomDesc + (if (data.typFlag == "Y") "\n颱風天停診" else "")

            holder.item.findViewById<TextView>(R.id.remind_reg_opd_date).text = data.opdDate
            holder.item.findViewById<TextView>(R.id.remind_reg_hospital_name).text = data.hospName
            holder.item.findViewById<TextView>(R.id.remind_reg_opd_status).text = data.statusDesc
            holder.item.findViewById<TextView>(R.id.remind_reg_dept_name).text = data.deptName
            holder.item.findViewById<TextView>(R.id.remind_reg_doctor_name).text = data.docName
            holder.item.findViewById<TextView>(R.id.remind_reg_period).text = data.period
            holder.item.findViewById<TextView>(R.id.remind_reg_dept_room).text = roomDescText
            holder.item.findViewById<TextView>(R.id.remind_reg_max_seq_no).text = data.maxSeqNo
            holder.item.findViewById<TextView>(R.id.remind_reg_seq_no).text = data.seqNo

            // nowDate has the form yyyy-MM-dd. The checks against opdDate below are plain string
            // equality, so opdDate must use exactly this form to enable check-in or query.
            val nowDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(Date())
            // matches needs the whole string, so this is true only when checkInDate starts with
            // today's date, then "T" and at least one more character. The parser's default
            // "0001-01-01T00:00:00" never matches, so a missing time counts as not checked in.
            val isCheckIn: Boolean = Regex(nowDate + "T.+").matches(data.checkInDate)
            val colorTextGreen: Int = ContextCompat.getColor(activity, R.color.colorTextGreen)
            val colorTextDisabled: Int = ContextCompat.getColor(activity, R.color.colorTextDisabled)

            // 報到
            val tvCheckIn: TextView = holder.item.findViewById(R.id.remind_reg_check_in)

            // Check-in is offered only on the clinic day and only while not checked in. In every
            // other case the view has its layout color and no click listener, also when a row
            // bound to another registration is reused.
            tvCheckIn.setTextColor(colorTextDisabled)
            tvCheckIn.setOnClickListener(null)
            if (nowDate == data.opdDate) {
                if (!isCheckIn) {
                    tvCheckIn.setTextColor(colorTextGreen)
                    tvCheckIn.setOnClickListener {
                        // Check-in is sent only when MyWiFi.checkDorvavanWifi passes. Otherwise the
                        // click does nothing further.
                        if (!MyWiFi.checkDorvavanWifi(activity)) return@setOnClickListener

                        Request().checkIn(activity, view, db)
                    }
                }
            }

            // 取消
            val tvCancel: TextView = holder.item.findViewById(R.id.remind_reg_cancel)

            // Cancel, unlike check-in, is not limited to the clinic day. Because isCheckIn looks
            // only at today, a check-in time from another day leaves cancel enabled.
            tvCancel.setTextColor(colorTextDisabled)
            tvCancel.setOnClickListener(null)
            if (!isCheckIn) {
                tvCancel.setTextColor(colorTextGreen)
                tvCancel.setOnClickListener {
                    if (!MyAPI.checkNetworkAvailable(activity, true)) return@setOnClickListener
                    // The first button runs cancelReg for this row's id and closes the dialog; the
                    // second only closes it.
                    MyDialog.showDialog(activity, "確定要取消掛號？",
                            "${data.deptName}\n${data.docName}\n${data.period} ${data.roomDesc}",
                            "取消掛號", "保留",
                            { dialog, _ ->
                                Request().cancelReg(activity, view, db, data.id)
                                dialog.dismiss()
                            }, true,
                            { dialog, _ ->
                                dialog.dismiss()
                            })
                }
            }

            // 掛號查詢
            val tvQuery: TextView = holder.item.findViewById(R.id.remind_reg_query)

            // Query depends only on the clinic date and stays enabled after check-in.
            tvQuery.setTextColor(colorTextDisabled)
            tvQuery.setOnClickListener(null)
            if (nowDate == data.opdDate) {
                tvQuery.setTextColor(colorTextGreen)
                tvQuery.setOnClickListener {
                    // The four keys are written before navigate runs, so they are already stored
                    // when the query destination opens.
                    val myData = MyData(activity)

                    myData.putString("HospArea", data.hospArea)
                    myData.putString("OpdDate", data.opdDate)
                    myData.putString("ShiftNo", data.shiftNo)
                    myData.putString("DeptRoom", data.deptRoom)

                    holder.item.findNavController().navigate(R.id.action_remind_tabs_to_reg_query)
                }
            }
        }
    }

    /**
     * Runs after every getReg success or error. It reads the whole table, sets a fresh adapter,
     * writes the first tab's title from the row count and switches the no-data layout.
     */
    fun showData(activity: Activity, view: View, db: AppDatabase) {
        val registeredData: List<Reg> = db.regDao().getAll()
        val dataListView = view.findViewById<RecyclerView>(R.id.remind_main_datalist)
        // RecyclerView固定大小
        dataListView.setHasFixedSize(true)
        // 呼叫MyRegAdapter來處理內容
        dataListView.adapter = MyRegAdapter(activity, view, db, registeredData)
        // 掛號清單
        val remindTabs: TabLayout = activity.findViewById(R.id.remind_main_tabs)
        // Tab 0 is the registration list; getRemindTitle receives that index and the number of
        // rows.
        val registeredTab: TabLayout.Tab = remindTabs.getTabAt(0)!!
        registeredTab.text = Main().getRemindTitle(activity, 0, registeredData.size)
        // 無資料顯示
        val llNoData: LinearLayout = view.findViewById(R.id.remind_main_no_data)
        // With zero rows the no-data layout is shown; with one or more it is hidden.
        llNoData.visibility = if (registeredData.isNotEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Each call shows the loading dialog, runs the POST on the io scheduler and delivers the
     * result on the main thread, because the observers touch views and dialogs.
     */
    class Request {
        fun getReg(activity: Activity, view: View, db: AppDatabase) {
            // The network check comes before showLoading, so an offline call opens no dialog.
            if (!MyAPI.checkNetworkAvailable(activity, true)) return

            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val jsonObject = JSONObject()
            val myData = MyData(activity)

            // The identity fields in the body are copied from MyData through
            // putStringToJSONObject.
            myData.putStringToJSONObject(jsonObject, "IdChrNo", "IdNo")
            myData.putStringToJSONObject(jsonObject, "BirthDate", "Birthday")
            myData.putStringToJSONObject(jsonObject, "IdType", "IdType")

            Log.d(myTag, MyAPI.GET_REG)
            Log.d(myTag, jsonObject.toString())

            val observable: Observable<String> = Rx2AndroidNetworking
                    .post(MyAPI.GET_REG)
                    .addJSONObjectBody(jsonObject)
                    .build()
                    .stringObservable

            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(GetRegObserver(activity, view, db))
        }

        /**
         * This method has no network check of its own; the row's click handler checks only MyWiFi.
         * The stored IdNo and Birthday default to an empty string when they are missing, and the
         * other fields are fixed strings.
         */
        fun checkIn(activity: Activity, view: View, db: AppDatabase) {
            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val myData = MyData(activity)
            val idNo: String = myData.getString("IdNo", "")
            val birthday: String = myData.getString("Birthday", "")

            val jsonObject = JSONObject()

            jsonObject.put("hospitalid", "1131050515")
            jsonObject.put("language", "zh-tw")
            jsonObject.put("patnumber", idNo)
            jsonObject.put("birthday", birthday)
            jsonObject.put("ssid", "i_Dorvavan_Wifi")
            jsonObject.put("authkey", "YOUR_AUTH_KEY")
            jsonObject.put("useridtype", "2")

            // Only the URL is logged here, while getReg and cancelReg also log the body.
            Log.d(myTag, MyAPI.CHECK_IN)

            val observable: Observable<String> = Rx2AndroidNetworking
                    .post(MyAPI.CHECK_IN)
                    .addJSONObjectBody(jsonObject)
                    .build()
                    .stringObservable

            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CheckInObserver(activity, view, db))
        }

        /**
         * The body mixes fields saved by GetRegObserver on the stored row with the MyData identity
         * and the device's local IP. The cancel code is always "X".
         */
        fun cancelReg(activity: Activity, view: View, db: AppDatabase, regId: Long) {
            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val reg = db.regDao().get(regId)
            val myData = MyData(activity)

            val idNo: String = myData.getString("IdNo", "")
            val idType: String = myData.getString("IdType", "")

            val jsonObject = JSONObject()

            jsonObject.put("HospArea", reg.hospArea)
            jsonObject.put("EncounterNo", reg.encounterNo)
            jsonObject.put("IdType", idType)
            jsonObject.put("IdNo", idNo)
            jsonObject.put("ChartNo", reg.chartNo)
            jsonObject.put("RegIp", MyAPI.getLocalIpAddress())
            jsonObject.put("RegPass", reg.regPass)
            jsonObject.put("CnclCode", "X")
            jsonObject.put("ShiftNo", reg.shiftNo)
            jsonObject.put("DeptRoom", reg.deptRoom)
            jsonObject.put("DocCode", reg.docCode)

            Log.d(myTag, MyAPI.CANCEL_REG_COVID)
            Log.d(myTag, jsonObject.toString())

            val observable: Observable<String> = Rx2AndroidNetworking
                    .post(MyAPI.CANCEL_REG_COVID)
                    .addJSONObjectBody(jsonObject)
                    .build()
                    .stringObservable

            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CancelRegObserver(activity, view, db))
        }
    }

    /**
     * Extends MyObserver, which calls success with a JSON object. showMessage is false.
     */
    class GetRegObserver(activity: Activity, val view: View, val db: AppDatabase)
        : MyObserver(activity) {

        override val myTag: String = javaClass.canonicalName ?: "MyDefaultTag"
        override val showMessage: Boolean = false

        /**
         * The table is emptied first and then filled with each Data entry, so the stored rows
         * equal the response. For example, two Data entries leave exactly two rows. A missing Data
         * array leaves the table empty.
         */
        override fun success(jObject: JSONObject) {
            db.regDao().deleteAll()

            val periodStyles: Array<String> = activity.resources.getStringArray(R.array.period)
            val jArray: JSONArray = jObject.optJSONArray("Data") ?: JSONArray()

            for (i in 0 until jArray.length()) {
                val regJson: JSONObject = jArray.getJSONObject(i)

                val data = Reg()
                data.hospArea = regJson.optString("hospArea", "")
                // "XD" is stored as "TP" before the hospital lookup, so both share one MyHospital
                // entry, and a later cancel sends "TP" as HospArea.
                if (data.hospArea == "XD") {
                    data.hospArea = "TP"
                }
                data.hospName = MyHospital.get(data.hospArea).name
                data.opdDate = regJson.optString("opdDate", "")
                data.deptCode = regJson.optString("deptCode", "")
                data.deptName = regJson.optString("deptName", "")
                data.shiftNo = regJson.optString("shiftNo", "")

                // Shift "1" to "3" select entries 0 to 2 of the period array; any other value,
                // such as "4", is shown as it is.
                when (data.shiftNo) {
                    "1" -> data.period = periodStyles[0]
                    "2" -> data.period = periodStyles[1]
                    "3" -> data.period = periodStyles[2]
                    else -> data.period = data.shiftNo
                }

                data.docCode = regJson.optString("docCode", "")
                data.docName = regJson.optString("docName", "")
                data.deptRoom = regJson.optString("deptRoom", "")
                data.roomDesc = regJson.optString("roomDesc", "")
                // An absent maxSeqNo shows "0", while an absent seqNo shows empty text.
                data.maxSeqNo = regJson.optString("maxSeqNo", "0")
                data.seqNo = regJson.optString("seqNo", "")
                data.chartNo = regJson.optString("chartNo", "")
                data.idNo = regJson.optString("idNo", "")
                data.encounterNo = regJson.optString("encounterNo", "")
                data.cnclFlag = regJson.optString("cnclFlag", "N")
                data.buildDesc = regJson.optString("buildDesc", "")
                data.patName = regJson.optString("patName", "")
                data.errMsg = regJson.optString("errMsg", "")

                data.regPass = regJson.optString("regpass", "") // 掛號代號(取消用)
                data.sexType = regJson.optString("sexType", "")
                data.opdStatus = regJson.optString("opdStatus", "") // 掛號狀態
                data.checkInDate = regJson.optString("checkInDate", "0001-01-01T00:00:00") // 報到時間
                // org.json's optString turns a JSON null into the text "null", so these two fields
                // are reset to empty text.
                if (data.regPass == "null") {
                    data.regPass = ""
                }
                if (data.sexType == "null") {
                    data.sexType = ""
                }
                // A JSON null status becomes "- -"; an unlisted code, such as "4", is shown as it
                // is.
                data.statusDesc = when (data.opdStatus) {
                    "1" -> "預掛"
                    "2" -> "現掛"
                    "3" -> "看診中"
                    "5" -> "完成"
                    "9" -> "退掛"
                    "null" -> "- -"
                    else -> data.opdStatus
                }

                data.typFlag = regJson.optString("typFlag", "N") // 是否為颱風天停診（Y為颱風天停診）

                db.regDao().insert(data)
            }

            Registered().showData(activity, view, db)
        }

        /**
         * On error the stored rows are also removed, so the screen shows the empty state instead
         * of older data.
         */
        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            db.regDao().deleteAll()
            Registered().showData(activity, view, db)
        }
    }

    /**
     * Implements Observer directly and parses the raw response text itself.
     */
    class CheckInObserver(val activity: Activity, val view: View, val db: AppDatabase)
        : Observer<String> {

        private val myTag = javaClass.canonicalName

        override fun onSubscribe(d: Disposable) {}

        /**
         * The loading dialog is closed first, whatever the outcome. If isSuccess is "Y", success
         * runs. Otherwise resultlist is shown, or message if resultlist is empty. If both are
         * empty, the code throws so the catch path runs. Text that is not JSON also reaches the
         * catch.
         */
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)

            try {
                val jObject = JSONObject(s)
                val isSuccess: String = jObject.optString("isSuccess", "")
                val message: String = jObject.optString("message", "")
                val resultList: String = jObject.optString("resultlist", "")
                Log.d(myTag, "isSuccess : $isSuccess")
                Log.d(myTag, "message : $message")
                Log.d(myTag, "resultlist : $resultList")
                when (isSuccess) {
                    "Y" -> success(jObject)
                    else -> {
                        if ("" != resultList) {
                            MyDialog.showMessage(activity, "報到異常", resultList)
                        } else if ("" != message) {
                            MyDialog.showMessage(activity, "報到異常", message)
                        } else {
                            // This exception has no message, so the catch shows its fixed text.
                            throw Exception()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception without a message gets the fixed text; otherwise its own message is
                // shown, such as a JSONException's text for a body that is not JSON.
                if (e.message.isNullOrEmpty()) {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                // A caught error ends by reloading the list through getReg, which shows its own
                // loading dialog again.
                failure()
            }
        }

        /**
         * A network error shows a timeout message and still reloads the list.
         */
        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        /**
         * After the result dialog opens, getReg reads the rows again from the server.
         */
        private fun success(jObject: JSONObject) {
            MyDialog.showMessage(activity, "報到成功", jObject.optString("resultlist", ""))
            Request().getReg(activity, view, db)
        }

        private fun failure() {
            Request().getReg(activity, view, db)
        }
    }

    /**
     * Whether the cancel succeeds or fails, the list is reloaded through getReg.
     */
    class CancelRegObserver(activity: Activity, val view: View, val db: AppDatabase)
        : MyObserver(activity) {

        override val myTag: String = javaClass.canonicalName ?: "MyDefaultTag"
        override val showMessage: Boolean = false

        override fun success(jObject: JSONObject) {
            // An absent Message produces a toast with empty text.
            val message: String = jObject.optString("Message", "")
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            Request().getReg(activity, view, db)
        }

        override fun failure() {
            Request().getReg(activity, view, db)
        }
    }

    companion object {
        /**
         * In a companion object, javaClass is the companion's own class, so the Request logs use
         * that class name as their tag.
         */
        private val myTag: String = javaClass.canonicalName
    }
}
