/*
 * Drives the confirm step of a clinic registration. When the view is created it fills the summary
 * labels from MyData and posts a one-day query to GET_OPD_REMIND. RegisterObserverOpdRemind
 * handles that reply and may replace the room text and fill a remark label for the stored ShiftNo.
 * The confirm button runs Request.register, which builds a body from MyData and posts it to
 * REGISTER; RegisterObserver then closes the loading dialog and either stores reply fields and
 * navigates to the completed screen or shows a dialog or toast. Both calls run on the IO scheduler
 * and report on the main thread, which the observers need because they touch views and show
 * toasts.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

class Confirm : Fragment() {

    companion object {
        /**
         * Because it sits in the companion, the tag names the companion's class; Request.register
         * can use it because nested classes can read the outer companion's private members.
         */
        private val myTag: String = this::class.java.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(myTag, "onCreateView...")

        // The database instance is only handed on to Request and RegisterObserver; nothing in this
        // method reads it.
        val db = AppDatabase.getInstance(activity!!)
        MainActivity.setActionBar(activity!!, "掛號", true)
        MainActivity.showClinicHoursButton(activity!!)
        val view = inflater.inflate(R.layout.reg_confirm, container, false)

        val data = MyData(activity!!)
        view.findViewById<TextView>(R.id.confirm_registered_hosp_name).text = data.getString("HospName", "")
        view.findViewById<TextView>(R.id.confirm_registered_dept_name).text = data.getString("DeptName", "")
        view.findViewById<TextView>(R.id.confirm_registered_doctor_name).text = data.getString("DocName", "")
        view.findViewById<TextView>(R.id.confirm_registered_opd_date).text = data.getString("OpdDate", "")
        view.findViewById<TextView>(R.id.confirm_registered_period).text = data.getString("Period", "")
        view.findViewById<TextView>(R.id.confirm_registered_dept_room).text = data.getString("RoomDesc", "")
        
        // A new Request is created on each click and keeps no state, so repeated clicks each send
        // a separate registration.
        view.findViewById<Button>(R.id.confirm_registered).setOnClickListener { Request().register(activity!!, view, db) }
        // Start and end dates are both the stored OpdDate, so the query covers a single day;
        // DeptCode and HospCode are sent empty.
        val jsonBody = JSONObject()
        jsonBody.put("HospArea", data.getString("HospArea", ""))
        jsonBody.put("DeptCode", "")
        jsonBody.put("OpdStDate", data.getString("OpdDate", ""))
        jsonBody.put("OpdEdDate", data.getString("OpdDate", ""))
        jsonBody.put("HospCode", "")
        jsonBody.put("DocCode", data.getString("DocCode", ""))
        val textViewOptRemark: TextView = view.findViewById(R.id.textViewOptRemark)
        val roomdesc: TextView = view.findViewById(R.id.confirm_registered_dept_room)
        // Sent on every view creation, independent of the confirm button; the stored ShiftNo is
        // read now and kept by the observer to pick the matching entry.
        Rx2AndroidNetworking.post(MyAPI.GET_OPD_REMIND)
            .addJSONObjectBody(jsonBody)
            .build()
            .getStringObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RegisterObserverOpdRemind(activity!!,textViewOptRemark,roomdesc,data.getString("ShiftNo", "")))


        return view
    }

    class Request {

        fun register(activity: Activity, view: View, db: AppDatabase) {
            // Returns before the loading dialog is shown, so without a network there is no dialog
            // left open; the true argument is passed through to MyAPI.
            if (!MyAPI.checkNetworkAvailable(activity, true)) {
                return
            }
            // The dialog stays up until RegisterObserver cancels it in onNext or onError.
            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val jsonBody = JSONObject()
            val data = MyData(activity)
            // Each call pairs two names; most repeat the same name, while IdNo and Birthday are
            // paired with Data and BirthDate, and only HospArea passes a fourth argument, TP.
            data.putStringToJSONObject(jsonBody, "HospArea", "HospArea", "TP")
            data.putStringToJSONObject(jsonBody, "IdType", "IdType")
            data.putStringToJSONObject(jsonBody, "Data", "IdNo")
            data.putStringToJSONObject(jsonBody, "BirthDate", "Birthday")
            data.putStringToJSONObject(jsonBody, "OpdDate", "OpdDate")
            data.putStringToJSONObject(jsonBody, "DeptCode", "DeptCode")
            data.putStringToJSONObject(jsonBody, "ShiftNo", "ShiftNo")
            data.putStringToJSONObject(jsonBody, "DeptRoom", "DeptRoom")
            data.putStringToJSONObject(jsonBody, "DocCode", "DocCode")
            // These four fields are set directly rather than read from MyData; RegIp is taken from
            // MyAPI.getLocalIpAddress at send time.
            jsonBody.put("Password", "")
            jsonBody.put("RegIp", MyAPI.getLocalIpAddress())
            jsonBody.put("RegWay", "X")
            jsonBody.put("HospCode", "")

            Log.d(myTag, MyAPI.REGISTER)
            Log.d(myTag, jsonBody.toString())

            Rx2AndroidNetworking.post(MyAPI.REGISTER)
                .addJSONObjectBody(jsonBody)
                .build()
                .getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegisterObserver(activity, view, db))
        }



    }

    /**
     * Handles the single string reply of the registration post; it shows toasts and dialogs and
     * navigates, so it relies on the main-thread observeOn.
     */
    class RegisterObserver(val activity: Activity, val view: View, val db: AppDatabase) : Observer<String> {

        /**
         * An instance property, so this::class is the observer's own class, unlike the
         * companion-based tags.
         */
        val myTag: String = this::class.java.canonicalName

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: String) {
            // Cancelled first, so the dialog closes on every reply, including one that fails to
            // parse.
            MyDialog.cancelLoading()
            Log.d(myTag, t)

            try {
                // A body that is not valid JSON throws here and goes to the catch. Otherwise there
                // are three outcomes: Success true stores the reply and navigates, Success false
                // with a non-empty OpdNote shows it in a dialog, and any other case throws Message
                // to the catch. A missing Success field counts as false.
                val jObject = JSONObject(t)

                val success = jObject.optBoolean("Success", false)
                val result = jObject.optString("Result", "")
                val message = jObject.optString("Message", "")
                val opdNote = jObject.optString("OpdNote", "")

                Log.d(myTag, "success : " + success)
                Log.d(myTag, "result : " + result)
                Log.d(myTag, "message : " + message)
                Log.d(myTag, "opdNote : " + opdNote)


                if (success) {
                    success(jObject)
                } else if (opdNote != "") {
                    // opdNote != ""
                    MyDialog.showMessage(activity, "掛號異常", opdNote)
                    failure()
                } else {
                    // success == false
                    // opdNote == ""
                    // jump into catch
                    throw Exception(message)
                }
            } catch (e: Exception) {
                // When the body was not JSON, the toast shows the parser's message. An empty
                // message, such as a failed reply with no Message field (optString gives ""), gets
                // the fixed fallback text instead.
                e.printStackTrace()

                when (e.message) {
                    "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            // Network and HTTP failures arrive here instead of onNext; the dialog is cancelled and
            // the same fixed timeout text is shown for any error.
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {
        }

        /**
         * Writes four reply fields back to MyData before navigating, with HospArea again given TP
         * as a fourth argument. The navigation uses the action from confirm to completed, so it
         * assumes the confirm screen is the current destination.
         */
        private fun success(jObject: JSONObject) {
            val data = MyData(activity)
            data.putStringFromJSONObject(jObject, "HospArea", "HospArea", "TP")
            data.putStringFromJSONObject(jObject, "SeqNo", "SeqNo")
            data.putStringFromJSONObject(jObject, "RegMsg", "RegMsg")
            data.putStringFromJSONObject(jObject, "OpdNote", "OpdNote")
            MainActivity.navigateTo(activity, R.id.action_reg_confirm_to_completed)
        }

        private fun failure() {

        }




    }
    /**
     * textView receives the remark, roomDescTextView receives the room, and shiftNo is the booked
     * shift used to select one entry of the reply.
     */
    class RegisterObserverOpdRemind(val activity: Activity, val textView: TextView,val roomDescTextView: TextView, var shiftNo: String) : Observer<String> {
        val myTag: String = this::class.java.canonicalName

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * No loading dialog belongs to this request, so nothing is cancelled here.
         */
        override fun onNext(t: String) {
            Log.d(myTag, t)

            try {
                val jObject = JSONObject(t)

                val success = jObject.optBoolean("Success", false)
                val result = jObject.optString("Result", "")
                val message = jObject.optString("Message", "")
                // keeps the last item's webDocDesc when no shift matches
                var optKind = ""

                // A missing Data object or regSchebasicDAO array falls back to an empty container,
                // so an absent list takes the else branch and only clears the remark.
                val data = jObject.optJSONObject("Data") ?: JSONObject()
                val regSchebasicDao = data.optJSONArray("regSchebasicDAO") ?: JSONArray()
                if (regSchebasicDao.length() > 0) {
                    // Cleared before the loop, so a reply with no matching entry leaves the remark
                    // empty. Example: with entries for shiftNo 1 and 2 and booked shift 2, entry 0
                    // sets optKind and is skipped; entry 1 sets optKind, writes its roomDesc and,
                    // if non-empty, its webDocDesc, then breaks.
                    textView.text = ""
                    for (i in 0..(regSchebasicDao.length()-1)) {
                        // getJSONObject throws if an element is not an object, which lands in the
                        // catch and shows a toast.
                        val item =  regSchebasicDao.getJSONObject(i)
                        optKind = item.optString("webDocDesc", "")
                        val shift_no = item.optString("shiftNo", "")
                        // Only the first entry for the booked shiftNo sets the labels. Its
                        // roomDesc replaces the room text even when empty.
                        if(shift_no == shiftNo){
                            val room_desc = item.optString("roomDesc", "") //診間
                            roomDescTextView.text = room_desc
                            if (optKind != "") {
                                textView.text = optKind
                            }
                            break
                        }
                    }
                }
                else textView.text = ""


                // With Success false, a non-empty optKind from the loop is shown in a dialog; an
                // empty one, including the empty-list case, sends Message to the catch.
                if (success) {
                    success(jObject)
                } else {

                    if (optKind != "") {
                        // optKind != ""
                        MyDialog.showMessage(activity, "掛號異常", optKind)
                        failure()
                    } else {
                        // success == false
                        // optKind == ""
                        // jump into catch
                        throw Exception(message)
                    }
                }
            } catch (e: Exception) {
                // Parse errors and the thrown Message both end here; any room or remark text
                // already set before the failure stays on screen.
                e.printStackTrace()

                when (e.message) {
                    "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            // A failed remind query shows the same timeout toast on the confirm screen, while the
            // labels keep the values set from MyData.
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {
        }

        private fun success(jObject: JSONObject) {

        }

        private fun failure() {

        }
    }
}
