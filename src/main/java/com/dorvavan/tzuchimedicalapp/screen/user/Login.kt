/*
 * Validates the login form on each tap, then posts the ID type, ID number and birthday as a JSON
 * body to MyAPI.LOGIN. The request runs on an IO thread, and the reply reaches LoginObserver on
 * the main thread through Rx2AndroidNetworking and MyObserver, whose success hook it overrides. On
 * success the observer writes the typed values and the reply's patient fields into MyData, sets
 * LoginStatus and navigates up. Profile reads the same keys to decide what to show.
 */
package com.dorvavan.tzuchimedicalapp.screen.user

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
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
 個人設定-登入
*/
class Login : Fragment() {

    companion object {
        private val myTag = this::class.java.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(myTag, "onCreateView...")
        MainActivity.setActionBar(requireActivity(), "登入", true)
        val view = inflater.inflate(R.layout.user_login, container, false)

        // The spinner's entries are R.array.array_ID_type; the code sent is the same position in
        // R.array.array_ID_type_code ("1" is the national ID number).
        val codes = resources.getStringArray(R.array.array_ID_type_code)
        // Every tap re-reads all fields and sets all three error views before deciding. Each fault
        // therefore shows at once, and the error of a field that was fixed is hidden again.
        view.findViewById<Button>(R.id.user_login_login).setOnClickListener {
            val idType = codes[view.findViewById<Spinner>(R.id.user_login_id_type).selectedItemPosition]
            val idNo = view.findViewById<EditText>(R.id.user_login_id_no).text.toString().trim().uppercase()
            val birthdayText = view.findViewById<EditText>(R.id.user_login_birthday).text.toString().trim()

            // For ID types other than code "1", any non-empty number passes; only the national ID
            // goes through checkCardId. Because the number was upper-cased first, a lower-case
            // leading letter is checked, sent and stored in upper case.
            val idNoOk = idNo.isNotEmpty() && (idType != "1" || MyAPI.checkCardId(idNo))
            val birthDate = MyAPI.parseDate(birthdayText, "yyyy-MM-dd")
            // A date that parses but does not start with a four-digit year (e.g. 69-05-20) is a
            // year of the Republic era, not the Western year asked for.
            val yearOk = birthDate == null || Regex("\\d{4}-.*").matches(birthdayText)
            // A date that fails to parse counts as year-ok, so it raises only the general birthday
            // error, never both.
            view.findViewById<View>(R.id.user_login_id_no_error).visibility = if (idNoOk) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.user_login_birthday_error).visibility = if (birthDate != null) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.user_login_birthday_yyyy_error).visibility = if (yearOk) View.GONE else View.VISIBLE
            if (!idNoOk || birthDate == null || !yearOk) return@setOnClickListener

            // Formatting the parsed Date again sends a zero-padded yyyy-MM-dd, whatever form
            // parseDate accepted.
            val birthday = SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(birthDate)
            Request().login(requireActivity(), view, idType, idNo, birthday)
        }
        return view
    }

    class Request {
        fun login(activity: Activity, view: View, idType: String, idNo: String, birthday: String) {
            // Returning here comes before the loading dialog, so when the network check fails no
            // dialog opens and nothing is sent.
            if (!MyAPI.checkNetworkAvailable(activity, true)) return

            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))

            val jData = JSONObject().apply {
                this.put("IdType", idType)
                this.put("IdNo", idNo)
                this.put("BirthDate", birthday)
            }

            Log.d(myTag, MyAPI.LOGIN)

            // The POST runs on an IO thread, and observeOn moves the callbacks to the main thread,
            // where LoginObserver stores data and navigates.
            Rx2AndroidNetworking.post(MyAPI.LOGIN).addJSONObjectBody(jData).build().getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginObserver(activity, view, idType, idNo, birthday))
        }
    }

    /** Stores the patient's data and returns to the profile; a refusal stores nothing. */
    class LoginObserver(activity: Activity,
                        val view: View,
                        private val idType: String,
                        private val idNo: String,
                        private val birthday: String) : MyObserver(activity) {

        override val myTag: String = javaClass.canonicalName ?: "LoginObserver"

        /**
         * A reply without a Data object is treated as an empty one, so each patient field below is
         * stored as an empty string and replaces any earlier value.
         */
        override fun success(jObject: JSONObject) {
            val jData = jObject.optJSONObject("Data") ?: JSONObject()
            MyData(activity).run {
                this.putString("IdType", idType)
                this.putString("IdNo", idNo)
                this.putString("Birthday", birthday)
                for (key in listOf("ChartNo", "Name", "Telephone", "Mobile", "Email", "Gender", "FirstOpd")) {
                    this.putStringFromJSONObject(jData, key, key)
                }
                // The typed ID type, number and birthday are stored only here, after the server
                // accepted them, and LoginStatus is written after all the fields.
                this.putBoolean("LoginStatus", true)
            }
            view.findNavController().navigateUp()
        }
    }
}
