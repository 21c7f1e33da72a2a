/*
 * Checks a patient's identity before booking. The form is prefilled for a signed-in user, and the
 * next button checks every field locally. Only when all fields pass does Request post IdType, IdNo
 * and BirthDate. ValidateObserver then saves those three values to MyData and moves on to choosing
 * a department.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/*
 掛號-身分驗證
*/
class Validate : Fragment() {

    companion object {
        /**
         * In a companion object, this.javaClass is the companion's class, so the tag names
         * Validate.Companion; Request also logs under it.
         */
        private val myTag = this.javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(myTag, "onCreateView...")

        MainActivity.setActionBar(activity!!, "身分驗證", true)
        MainActivity.showClinicHoursButton(activity!!)

        val view = inflater.inflate(R.layout.reg_validate, container, false)

        val data = MyData(activity!!)
        view.findViewById<TextView>(R.id.reg_validate_hospital_name).text = data.getString("HospName", "")

        // Codes are matched to labels by index: the n-th label of array_ID_type stands for the
        // n-th code here, and both the prefill and the button rely on this.
        val idTypeCodes = resources.getStringArray(R.array.array_ID_type_code)
        val idType = view.findViewById<AppCompatSpinner>(R.id.reg_validate_id_type)
        idType.adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(R.array.array_ID_type))
        val idNo = view.findViewById<EditText>(R.id.reg_validate_id_no)
        val birthday = view.findViewById<EditText>(R.id.reg_validate_birthday)

        // A signed-in user's identity is filled in; the reminder to sign in is shown only to others.
        if (data.getBoolean("LoginStatus", false)) {
            // An unknown stored code gives indexOf -1, which is raised to 0, so the first type is
            // shown.
            idType.setSelection(idTypeCodes.indexOf(data.getString("IdType", "1")).coerceAtLeast(0))
            idNo.setText(data.getString("IdNo", ""))
            birthday.setText(data.getString("Birthday", ""))
            view.findViewById<TextView>(R.id.reg_login_remind_title).visibility = View.GONE
        }

        view.findViewById<Button>(R.id.reg_validate_next).setOnClickListener {
            // With no item selected the position is -1, outside the codes, so the type is empty
            // and fails its check.
            val typeCode = if (idType.selectedItemPosition in idTypeCodes.indices) idTypeCodes[idType.selectedItemPosition] else ""
            // Locale.ROOT uppercases the same way on every device, so a typed lowercase letter
            // still matches.
            val no = idNo.text.toString().trim().uppercase(Locale.ROOT)
            val date = MyAPI.parseDate(birthday.text.toString().trim(), "yyyy-MM-dd")

            // Every field is checked, and each fault shows its own message; nothing is sent then.
            val typeOk = typeCode != ""
            // The national ID (code "1") has a check digit; other documents need only a number.
            val noOk = if (typeCode == "1") MyAPI.checkCardId(no) else no != ""
            // A birthday that MyAPI.parseDate cannot read comes back null and is refused.
            val dateOk = date != null
            view.findViewById<TextView>(R.id.reg_validate_id_type_error).visibility = if (typeOk) View.GONE else View.VISIBLE
            view.findViewById<TextView>(R.id.reg_validate_id_no_error).visibility = if (noOk) View.GONE else View.VISIBLE
            view.findViewById<TextView>(R.id.reg_validate_birthday_error).visibility = if (dateOk) View.GONE else View.VISIBLE
            // The parsed date is formatted again, so BirthDate is always sent as yyyy-MM-dd.
            if (typeOk && noOk && dateOk) {
                Request().validate(activity!!, view, typeCode, no,
                    SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(date!!))
            }
        }

        return view
    }

    class Request {
        fun validate(activity: Activity, view: View, idType: String, idNo: String, birthday: String) {
            // Returns before the loading dialog when checkNetworkAvailable reports no network.
            if (!MyAPI.checkNetworkAvailable(activity, true)) {
                return
            }

            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val jData = JSONObject().apply {
                this.put("IdType", idType)
                this.put("IdNo", idNo)
                this.put("BirthDate", birthday)
            }

            Log.d(myTag, MyAPI.VALIDATE)

            // The request runs on an io thread and the answer is observed on the main thread,
            // where ValidateObserver touches views and navigates.
            Rx2AndroidNetworking.post(MyAPI.VALIDATE).addJSONObjectBody(jData).build().getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ValidateObserver(activity, view, idType, idNo, birthday))
        }
    }

    /** A refusal shows its Message (MyObserver) and stays on this screen. */
    class ValidateObserver(activity: Activity,
                           val view: View,
                           private val idType: String,
                           private val idNo: String,
                           private val birthday: String) : MyObserver(activity) {

        /**
         * canonicalName can be null for local or anonymous classes, so a fallback keeps the tag
         * non-null.
         */
        override val myTag = this@ValidateObserver.javaClass.canonicalName ?: "MyDefaultTag"
        override val showMessage = false

        /**
         * The identity is stored only here, after the server accepts it, overwriting any earlier
         * IdType, IdNo and Birthday.
         */
        override fun success(jObject: JSONObject) {
            // Confirm sends these with the booking.
            MyData(activity).run {
                this.putString("IdType", idType)
                this.putString("IdNo", idNo)
                this.putString("Birthday", birthday)
            }
            // findNavController walks up from this view to the tab host's controller, whose graph
            // must hold this action.
            this.view.findNavController().navigate(R.id.action_reg_validate_to_f_choose_dept)
        }
    }
}
