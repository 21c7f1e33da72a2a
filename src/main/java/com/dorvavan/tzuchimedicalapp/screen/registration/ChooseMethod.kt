/*
 * Shows the hospital and department chosen in earlier steps, asks the server for that department's
 * record to display a registration reminder, and offers two buttons that lead to date-based or
 * doctor-based selection. The request body is built from the stored HospArea and DeptCode. Its raw
 * string response goes to RegisterObserverDeptRemark, which parses the JSON and fills the reminder
 * TextView. The buttons work whether or not that request has finished.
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
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

class ChooseMethod : Fragment() {

    companion object {
        private val myTag = this.javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(myTag, "onCreateView...")

        MainActivity.setActionBar(activity!!, "選擇查詢方式", true)
        MainActivity.showClinicHoursButton(activity!!)

        val view = inflater.inflate(R.layout.reg_choose_method, container, false)

        val data = MyData(activity!!)

        // Both values fall back to "" when the earlier steps saved nothing under these keys.
        view.findViewById<TextView>(R.id.choose_method_hospital_name).text =
            data.getString("HospName", "")
        view.findViewById<TextView>(R.id.choose_method_dept_name).text =
            data.getString("DeptName", "")

        // 查詢科別資料以顯示掛號提醒
        val jBody = JSONObject()
        jBody.put("HospArea", data.getString("HospArea", ""))
        jBody.put("DeptCode", data.getString("DeptCode", ""))
        jBody.put("WebDivSys", "%")
        // The request runs on the IO scheduler and results arrive on the main thread, which
        // RegisterObserverDeptRemark needs because it sets the TextView.
        Rx2AndroidNetworking.post(MyAPI.GET_COM_DEPTBAS_BY_SYS)
            .addJSONObjectBody(jBody)
            .build()
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RegisterObserverDeptRemark(
                    activity!!,
                    view.findViewById<TextView>(R.id.textView)
                )
            )

        view.findViewById<Button>(R.id.btn_registration_by_date).setOnClickListener {
            findNavController().navigate(R.id.action_reg_choose_method_to_choose_date)
        }
        view.findViewById<Button>(R.id.btn_registration_by_doctor).setOnClickListener {
            findNavController().navigate(R.id.action_reg_choose_method_to_choose_doctor)
        }

        return view
    }

    /**
     * Observer for the department lookup. It keeps the activity for toasts and dialogs and the
     * TextView that receives the reminder.
     */
    class RegisterObserverDeptRemark constructor(val activity: Activity, val textView: TextView) :
        Observer<String> {
        val myTag = this.javaClass.canonicalName

        override fun onSubscribe(d: Disposable) {
        }

        override fun onError(e: Throwable) {
            // Dismisses any MyDialog loading indicator before reporting the network error as a
            // long toast.
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {
        }

        /**
         * Parses the response leniently. A missing Data object or comDeptbasAllViewDTO array
         * becomes an empty one, so the reminder text is cleared instead of the parse failing.
         */
        override fun onNext(t: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, t)
            try {
                val jBase = JSONObject(t)
                val success = jBase.optBoolean("Success", false)
                val result = jBase.optString("Result", "")
                val message = jBase.optString("Message", "")
                val jData = jBase.optJSONObject("Data") ?: JSONObject()
                val comDeptbasAllViewDTO = jData.optJSONArray("comDeptbasAllViewDTO") ?: JSONArray()
                var deptRemark = ""
                if (comDeptbasAllViewDTO.length() > 0) {
                    // Only the first record's deptRemark is used. getJSONObject throws if that
                    // element is not an object, and the catch below reports it.
                    deptRemark = comDeptbasAllViewDTO.getJSONObject(0).optString("deptRemark", "")
                    if (deptRemark != "") {
                        // Carriage returns become <br/> so the remark's line breaks survive HTML
                        // rendering. For example, "A\rB" becomes "<h2>掛號提醒：</h2><br/>A<br/>B".
                        deptRemark = "<h2>掛號提醒：</h2><br/>" + deptRemark.replace("\r", "<br/>")

                        textView.text = HtmlCompat.fromHtml(deptRemark, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    } else {
                        textView.text = ""
                    }
                } else {
                    textView.text = ""
                }
                // When Success is false and no remark exists, the server Message is thrown and
                // shown by the catch as a toast. When a remark exists, it is shown in a dialog
                // instead.
                if (success) {
                    success(jBase)
                } else {
                    if (deptRemark == "") {
                        throw Exception(message)
                    } else {
                        MyDialog.showMessage(activity, "掛號異常", deptRemark)
                        failure()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // An empty message, as when the server sends no Message, is replaced by a generic
                // "try again later" text.
                if (e.message == "") {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        private fun success(jObject: JSONObject) {
        }

        private fun failure() {
        }
    }
}
