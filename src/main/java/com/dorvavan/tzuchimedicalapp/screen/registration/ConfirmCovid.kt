/*
 * Loads and shows the details of a registration booking from the server. When the view is created,
 * the fragment reads the booking choices saved in MyData and posts them as JSON to
 * MyAPI.GET_INIT_COVID19. The reply goes to RegisterObserverInitCovid19 on the main thread. That
 * observer fills the layout's text fields, saves the returned values back into MyData, and enables
 * the confirm button only when the reply reports success. The confirm button writes a title and
 * URL into MyData and then navigates to a web-view destination. The request's Disposable is kept
 * so that destroying the view cancels it.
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
import org.json.JSONObject

class ConfirmCovid : Fragment() {

    companion object {
        private val myTag = this.javaClass.canonicalName
    }

    /**
     * Set by doOnSubscribe when the request is subscribed. It stays null until then, so the safe
     * call in onDestroyView does nothing if no request was made.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(myTag, "onCreateView...")
        AppDatabase.getInstance(activity!!)
        val myActivity = activity!!

        MainActivity.setActionBar(myActivity, "掛號", true)
        MainActivity.showClinicHoursButton(myActivity)

        val view = inflater.inflate(R.layout.reg_confirm_covid, container, false)

        val myData = MyData(myActivity)
        // On each click, a new MyData writes the title and URL under the keys InfoWebViewTitle and
        // InfoWebViewUrl before navigateTo is called, so both are stored by the time navigation
        // starts.
        view.findViewById<Button>(R.id.button_confirm_registered_covid).setOnClickListener {
            val myData1 = MyData(activity!!)
            myData1.putString("InfoWebViewTitle", "Covid19 接種意願 JN.1")
            myData1.putString("InfoWebViewUrl", "https://registration.example/hw/HIS5OpdReg/OpdTimeShow?Pass=XD;0021")
            MainActivity.navigateTo(activity!!, R.id.action_reg_confirm_to_form_2024jn1_webview)
        }

        val bodyJson = JSONObject()
        // A HospArea of "TP" is sent as Hospital "XD". Any other value, including the empty
        // default, is sent unchanged.
        if (myData.getString("HospArea", "") == "TP") {
            bodyJson.put("Hospital", "XD")
        } else {
            bodyJson.put("Hospital", myData.getString("HospArea", ""))
        }
        // Each field falls back to an empty string when MyData has no value, so the request is
        // still sent when a selection is missing.
        bodyJson.put("deptRoom", myData.getString("DeptRoom", ""))
        bodyJson.put("deptCode", myData.getString("DeptCode", ""))
        bodyJson.put("docCode", myData.getString("DocCode", ""))
        bodyJson.put("OpdDate", myData.getString("OpdDate", ""))
        bodyJson.put("shiftNo", myData.getString("ShiftNo", ""))
        bodyJson.put("roomDesc", myData.getString("RoomDesc", ""))

        // The network call runs on the io scheduler and the result is delivered on the main
        // thread, which lets the observer touch views. The Disposable is captured through
        // doOnSubscribe because the observer's own onSubscribe ignores it.
        Rx2AndroidNetworking.post(MyAPI.GET_INIT_COVID19)
            .addJSONObjectBody(bodyJson)
            .build()
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable = it }
            .subscribe(RegisterObserverInitCovid19(myActivity, view, view.findViewById(R.id.confirm_registered_dept_room), myData.getString("ShiftNo","")))
        return view
    }

    override fun onDestroyView() {
        // Disposing here stops a late reply from writing into a view that has already been torn
        // down.
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Receives the raw response string and updates pageView. Every text field is looked up by id
     * on each reply.
     */
    class RegisterObserverInitCovid19(val activity: Activity, val pageView: View, val roomDescTextView: TextView, var shiftNo: String) : Observer<String> {

        val myTag = javaClass.canonicalName

        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, t)
            try {
                // Text that is not valid JSON throws here. The catch block below then shows the
                // parser's message in a toast.
                val responseJson = JSONObject(t)
                //顯示掛號資料
                val myData = MyData(activity)
                // optString with an empty default leaves a label blank when the response lacks its
                // key, rather than throwing.
                pageView.findViewById<TextView>(R.id.confirm_registered_hosp_name).setText(myData.getString("HospName", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_dept_name).setText(responseJson.optString("lblSec_C_Text", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_doctor_name).setText(responseJson.optString("lblDocName_C_Text", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_opd_date).setText(responseJson.optString("lblDate_C_Text", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_period).setText(responseJson.optString("lblPNC_C_Text", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_dept_room).setText(responseJson.optString("lblRoomName_C_Text", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_RegNum).setText(responseJson.optString("lblRegNum_C_Text", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_covid_info).setText(responseJson.optString("lblVaccData_Text", ""))
                pageView.findViewById<TextView>(R.id.confirm_registered_covid_notice).setText(responseJson.optString("tbxWaring_C_Text", ""))

                // The displayed values, plus vaccType, vaccOrder and the additional-show flag, are
                // stored in MyData under the same names as the response keys. The one exception is
                // the flag, which is stored as VaccAdditionalShowFlag with a capital V.
                val lblVaccData = responseJson.optString("lblVaccData_Text", "")
                myData.putString("lblVaccData_Text", lblVaccData)
                val lblDate_C_Text = responseJson.optString("lblDate_C_Text", "")
                myData.putString("lblDate_C_Text", lblDate_C_Text)
                val lblPNC_C_Text = responseJson.optString("lblPNC_C_Text", "")
                myData.putString("lblPNC_C_Text", lblPNC_C_Text)
                val lblSec_C_Text = responseJson.optString("lblSec_C_Text", "")
                myData.putString("lblSec_C_Text", lblSec_C_Text)
                val lblRoomName_C_Text = responseJson.optString("lblRoomName_C_Text", "")
                myData.putString("lblRoomName_C_Text", lblRoomName_C_Text)
                val lblDocName_C_Text = responseJson.optString("lblDocName_C_Text", "")
                myData.putString("lblDocName_C_Text", lblDocName_C_Text)
                val vaccType = responseJson.optString("vaccType", "")
                myData.putString("vaccType", vaccType)
                val vaccOrder = responseJson.optString("vaccOrder", "")
                myData.putString("vaccOrder", vaccOrder)
                val vaccAdditionalShowFlag = responseJson.optBoolean("vaccAdditionalShowFlag", false)
                myData.putBoolean("VaccAdditionalShowFlag", vaccAdditionalShowFlag)

                // A missing or non-boolean "Success" counts as false, which disables the confirm
                // button.
                val valueSuccess = responseJson.optBoolean("Success", false)
                var msg = ""
                if (!valueSuccess) {
                    msg = responseJson.optString("lblAlert_C_Text", "")
                    pageView.findViewById<Button>(R.id.button_confirm_registered_covid).setEnabled(false)
                } else {
                    pageView.findViewById<Button>(R.id.button_confirm_registered_covid).setEnabled(true)
                }
                // There are three outcomes. Success calls success(). A failure with no
                // lblAlert_C_Text throws an exception with an empty message. A failure with alert
                // text shows it in a dialog.
                if(valueSuccess) {
                    success(responseJson)
                }else if(msg == ""){
                    throw Exception("")
                } else {
                    MyDialog.showMessage(activity, "掛號異常", msg)
                    failure()
                }
            }catch (e: Exception) {
                e.printStackTrace()
                // An empty message comes from the throw above and gets the fixed notice. Any other
                // exception, such as a JSON parse error, has its own message shown.
                if(e.message == "") {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }else {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        /**
         * Called for network or HTTP errors from the request. It always shows the same
         * connection-timeout toast, whatever the cause.
         */
        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        private fun failure(){
        }

        private fun success(jObject: JSONObject){

        }

        override fun onComplete() {}
    }
}
