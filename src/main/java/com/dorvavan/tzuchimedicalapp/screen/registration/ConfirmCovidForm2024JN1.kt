/*
 * Drives a vaccination registration form screen. onCreateView inflates the layout, prefills
 * identity fields from MyData and decides which optional sections to show. It then fires four
 * independent POST requests (city list, additional-vaccine list, identity types, verification
 * image) whose responses can arrive in any order. Each response is handled on the main thread by a
 * nested Observer that parses the JSON and fills one part of the page. The companion object holds
 * lists and a flag shared between those observers and the click handlers, so the submit handler
 * depends on the identity-type response having arrived first. Submitting builds one JSON request
 * and, on success, stores the result labels in MyData and navigates onward.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.os.Bundle

import androidx.appcompat.widget.AppCompatSpinner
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

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.ArrayList
import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every network call here follows the same shape: build a JSONObject, post it with
 * Rx2AndroidNetworking on the io scheduler, and observe the string body on the main thread so the
 * observers can touch views directly.
 */
class ConfirmCovidForm2024JN1 : Fragment() {

    /**
     * Reads patient and appointment values saved earlier in MyData, so that storage must already
     * hold Birthday and OpdDate when the screen opens. Click handlers and observers all receive
     * contentView itself rather than looking views up through the fragment, so they work against
     * the view tree created here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")
        AppDatabase.getInstance(activity!!)
        MainActivity.setActionBar(activity!!, "掛號", true)
        MainActivity.showClinicHoursButton(activity!!)

        val contentView = inflater.inflate(R.layout.reg_confirm_covid_form_2024_jn1, container, false)

        val myData = MyData(activity!!)

        contentView.findViewById<EditText>(R.id.editTextID).setText(myData.getString("IdNo", ""))

        // Dashes are removed so a stored value like 1981-07-09 becomes 19810709. That matches the
        // eight-digit format the user is asked to type and the yyyyMMdd pattern used for the age
        // check below.
        val birthday = myData.getString("Birthday","").replace("-","")
        contentView.findViewById<EditText>(R.id.editTextBirthday).setText(birthday)

        // Read once here. The same local value is captured by the submit handler, so the promise
        // check there follows the flag as it was when the view was created.
        val vaccAdditionalShowFlag  = myData.getBoolean("VaccAdditionalShowFlag",false)
        if (vaccAdditionalShowFlag) {
            // Position 0 of this array acts as the unselected state: the submit handler rejects
            // position 0 while this spinner is shown.
            val spinnerPromiseAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.promise))
            contentView.findViewById<View>(R.id.spinnerPromise).visibility = View.VISIBLE
            contentView.findViewById<AppCompatSpinner>(R.id.spinnerPromise).adapter = spinnerPromiseAdapter
        } else {
            contentView.findViewById<View>(R.id.spinnerPromise).visibility = View.GONE
        }

        // vaccOrder == B2 的時候跳出來
        val vaccOrder = myData.getString("vaccOrder","")
        // Only shows or hides the spinner; its entries come from the additional-vaccine response.
        // When it is hidden, submit sends additive_rsn as "0" whatever the spinner position.
        if (vaccOrder == "B2") {
            contentView.findViewById<View>(R.id.spinnerFourthVacc).visibility = View.VISIBLE
        } else {
            contentView.findViewById<View>(R.id.spinnerFourthVacc).visibility = View.GONE
        }

        // 以出生日期與看診日期相差年數判斷是否為 12-18歲
        val dtf = DateTimeFormatter.ofPattern("yyyyMMdd")
        // OpdDate goes through the same dash removal. Both strings must be exactly yyyyMMdd after
        // that, or LocalDate.parse throws DateTimeParseException and view creation stops.
        val opdDate = myData.getString("OpdDate","").replace("-","")
        val birthdayLocalDate = LocalDate.parse(birthday, dtf)
        val opdLocalDate = LocalDate.parse(opdDate, dtf)

        // YEARS.between counts only completed years. Birthday 20080710 and visit 20250709 give 16,
        // because the 17th birthday falls the day after the visit.
        val ageYears = ChronoUnit.YEARS.between(birthdayLocalDate, opdLocalDate)

        // The window is 12 inclusive to 18 exclusive, so a patient whose 18th birthday is the
        // visit day gets 18 and the extra questions are hidden. sendJNQA lives in the companion
        // object and decides at submit time whether the four answers are read or sent as false.
        if (ageYears >= 12 && ageYears < 18){
            sendJNQA = true
            contentView.findViewById<View>(R.id.confirm_registered_row_18_covid).visibility = View.VISIBLE
        } else {
            sendJNQA = false
            contentView.findViewById<View>(R.id.confirm_registered_row_18_covid).visibility = View.GONE
        }

        // 重新取得驗證碼
        contentView.findViewById<ImageButton>(R.id.buttonResetCode).setOnClickListener{
            val req = JSONObject()
            req.put("NoName", "無名的詩")
            // Reuses the same observer as the initial load, so a refresh simply replaces the image
            // shown in imageViewBase64.
            Rx2AndroidNetworking.post(MyAPI.GENERATE_CODE_AND_IMAGE)
                .addJSONObjectBody(req)
                .build()
                .stringObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegisterObserverGenerateCodeAndImage(activity!!, contentView))
        }

        // 帶入之前所填資訊
        contentView.findViewById<Button>(R.id.button_bring_data).setOnClickListener {
            // Looks up earlier patient details from the server using the first-visit choice, ID
            // type, ID number and birthday. RegisterObserverGetPData applies the response to the
            // form.
            val req = JSONObject()

            val rbtIsFirst = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst).checkedRadioButtonId
            val rbtIdType = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType).checkedRadioButtonId
            val tbxBirthDate = contentView.findViewById<EditText>(R.id.editTextBirthday).text.toString()
            val tbxIdNo = contentView.findViewById<EditText>(R.id.editTextID).text.toString()

            // The eight-character rule checks length only, so any eight characters pass here. When
            // a field is missing, the else branch reports just the first missing one, in the order
            // first-visit choice, ID type, ID number, birthday.
            if (rbtIsFirst != -1 && rbtIdType != -1 && tbxBirthDate != "" && tbxIdNo != ""){
                if (tbxBirthDate.length != 8) {
                    MyDialog.showMessage(activity, "掛號提示", "生日格式錯誤，請輸入西元出生年月日，如19810709，即8碼。")
                    return@setOnClickListener
                }

                // The checked id is resolved back to its RadioButton so the request carries the
                // button's visible label text rather than its resource id. Changing the label
                // strings in the layout therefore changes what is sent.
                val selectedRbtIsFirstRadioButton = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst)
                    .findViewById<View>(rbtIsFirst)
                val radioIsFirstIndex = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst)
                    .indexOfChild(selectedRbtIsFirstRadioButton)
                val rbtIsFirstSelectedValue = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst)
                    .getChildAt(radioIsFirstIndex) as RadioButton
                val isFirstText = rbtIsFirstSelectedValue.text.toString()

                val selectedRbtIdTypeRadioButton = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType)
                    .findViewById<View>(rbtIdType)
                val radioIdTypeIndex = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType)
                    .indexOfChild(selectedRbtIdTypeRadioButton)
                val rbtIdTypeSelectedValue = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType)
                    .getChildAt(radioIdTypeIndex) as RadioButton
                val idTypeText = rbtIdTypeSelectedValue.text.toString()

                // Hospital is the raw HospArea here, without the TP substitution the submit
                // handler applies.
                req.put("Hospital", myData.getString("HospArea", ""))
                req.put("rbtIsFirst_SelectedValue", isFirstText)
                req.put("rbtIdType_SelectedValue", idTypeText)
                req.put("tbxIdNo_C_Text", tbxIdNo)
                req.put("tbxBirthDate_C_Text", tbxBirthDate)

                Rx2AndroidNetworking.post(MyAPI.GET_PDATA)
                    .addJSONObjectBody(req)
                    .build()
                    .stringObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RegisterObserverGetPData(activity!!, contentView))
            } else{
                if (rbtIsFirst == -1) {
                    MyDialog.showMessage(activity, "掛號提示", "初診，複診沒有選擇")
                } else if (rbtIdType == -1) {
                    MyDialog.showMessage(activity, "掛號提示", "證號類型沒有選擇")
                } else if (tbxIdNo == "") {
                    MyDialog.showMessage(activity, "掛號提示", "證號沒有輸入")
                } else if (tbxBirthDate == ""){
                    MyDialog.showMessage(activity, "掛號提示", "生日沒有輸入")
                }
            }
        }

        // Submit validates in a fixed order: the promise spinner, then the required fields, then
        // the identity-type spinner, and only then posts to REGISTER_COVID_2024JN1. Every failed
        // check shows a dialog and returns without sending anything.
        contentView.findViewById<Button>(R.id.button_form_registered_covid).setOnClickListener {
            var rbtJNA1 = false
            var rbtJNA2 = false
            var rbtJNA3 = false
            var rbtJNA4 = false

            // When the age row is hidden all four answers stay false, so the request always
            // carries the four keys with boolean values.
            if(sendJNQA){
                 rbtJNA1 = contentView.findViewById<RadioButton>(R.id.radioButton1218_1_Y).isChecked
                 rbtJNA2 = contentView.findViewById<RadioButton>(R.id.radioButton1218_2_Y).isChecked
                 rbtJNA3 = contentView.findViewById<RadioButton>(R.id.radioButton1218_3_Y).isChecked
                 rbtJNA4 = contentView.findViewById<RadioButton>(R.id.radioButton1218_4_Y).isChecked
            }

            // 額外選項
            if (vaccAdditionalShowFlag && contentView.findViewById<AppCompatSpinner>(R.id.spinnerPromise).selectedItemPosition == 0){
                // When the promise spinner is shown but still on position 0, the dialog message is
                // that entry's own text from the promise array.
                val promiseText = contentView.findViewById<AppCompatSpinner>(R.id.spinnerPromise).selectedItem.toString()
                MyDialog.showMessage(activity, "情況沒選擇", promiseText)
                return@setOnClickListener
            }

            // Values are read again here rather than reused from the bring-data handler, because
            // the user can change them in between.
            val rbtIsFirst = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst).checkedRadioButtonId
            val rbtIdType = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType).checkedRadioButtonId
            val rbtSex = contentView.findViewById<RadioGroup>(R.id.radioGroupSex).checkedRadioButtonId
            val promisePosition = contentView.findViewById<AppCompatSpinner>(R.id.spinnerPromise).selectedItemPosition
            val fourthVaccPosition = contentView.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc).selectedItemPosition
            val tbxBirthDate = contentView.findViewById<EditText>(R.id.editTextBirthday).text.toString()
            val tbxPatName = contentView.findViewById<EditText>(R.id.editTextPatName).text.toString()
            val tbxIdNo = contentView.findViewById<EditText>(R.id.editTextID).text.toString()
            val code = contentView.findViewById<EditText>(R.id.editTextCode).text.toString()

            // The verification code is checked only once all other required fields are present.
            // The else branch names the first missing field, in the order first-visit choice, ID
            // type, ID number, birthday, sex, name.
            if (rbtIsFirst != -1 && rbtIdType != -1  && rbtSex != -1 &&
                tbxBirthDate != "" && tbxIdNo != "" &&
                tbxPatName != ""
            ) {
                if (tbxPatName == ""){
                    MyDialog.showMessage(activity, "掛號提示", "姓名沒有輸入")
                    return@setOnClickListener
                }else if (tbxBirthDate.length != 8) {
                    MyDialog.showMessage(activity, "掛號提示", "生日格式錯誤，請輸入西元出生年月日，如19810709，即8碼。")
                    return@setOnClickListener
                }else if (code == "") {
                    MyDialog.showMessage(activity, "掛號提示", "驗證碼沒有輸入")
                    return@setOnClickListener
                }
            }else{
                if (rbtIsFirst == -1) {
                    MyDialog.showMessage(activity, "掛號提示", "初診，複診沒有選擇")
                    return@setOnClickListener
                } else if (rbtIdType == -1) {
                    MyDialog.showMessage(activity, "掛號提示", "證號類型沒有選擇")
                    return@setOnClickListener
                } else if (tbxIdNo == "") {
                    MyDialog.showMessage(activity, "掛號提示", "證號沒有輸入")
                    return@setOnClickListener
                } else if (tbxBirthDate == ""){
                    MyDialog.showMessage(activity, "掛號提示", "生日沒有輸入")
                    return@setOnClickListener
                } else if (rbtSex == -1) {
                    MyDialog.showMessage(activity, "掛號提示", "性別沒有選擇")
                    return@setOnClickListener
                } else if (tbxPatName == "") {
                    MyDialog.showMessage(activity, "掛號提示", "姓名沒有輸入")
                    return@setOnClickListener
                }
            }

            // Hidden spinners are reported as position 0, so their leftover selections are not
            // sent. Example: a visible promise spinner at position 2 later sends
            // radPromiseType_SelectedValue "2", while a hidden fourth-vaccine spinner sends
            // additive_rsn "0".
            val selectedPromisePosition = if (contentView.findViewById<View>(R.id.spinnerPromise).visibility == View.VISIBLE) { promisePosition } else  0
            val selectedFourthVaccPosition = if (contentView.findViewById<View>(R.id.spinnerFourthVacc).visibility == View.VISIBLE) { fourthVaccPosition } else  0

            // Same label lookup as in the bring-data handler; these texts become t_IsFirst and
            // t_IdType.
            val selectedRbtIsFirstRadioButton = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst)
                .findViewById<View>(rbtIsFirst)
            val radioIsFirstIndex = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst)
                .indexOfChild(selectedRbtIsFirstRadioButton)
            val rbtIsFirstSelectedValue = contentView.findViewById<RadioGroup>(R.id.radioGroupFirst)
                .getChildAt(radioIsFirstIndex) as RadioButton
            val isFirstText = rbtIsFirstSelectedValue.text.toString()

            val selectedRbtIdTypeRadioButton = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType)
                .findViewById<View>(rbtIdType)
            val radioIdTypeIndex = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType)
                .indexOfChild(selectedRbtIdTypeRadioButton)
            val rbtIdTypeSelectedValue = contentView.findViewById<RadioGroup>(R.id.radioGroupIDType)
                .getChildAt(radioIdTypeIndex) as RadioButton
            val idTypeText = rbtIdTypeSelectedValue.text.toString()

            val req = JSONObject()

            // Requests from the TP area are sent with Hospital "XD"; every other area sends its
            // HospArea value unchanged.
            if (myData.getString("HospArea", "") == "TP") {
                // 北市XD專用通道
                req.put("Hospital", "XD")
            } else {
                req.put("Hospital", myData.getString("HospArea", ""))
            }

            // Appointment details are copied from MyData as stored. Only OpdDate has its dashes
            // removed, and SecNo and deptCode both carry DeptCode.
            req.put("OpdDate", myData.getString("OpdDate", "").replace("-",""))
            req.put("shiftNo", myData.getString("ShiftNo", ""))
            req.put("deptRoom", myData.getString("DeptRoom", ""))

            req.put("SecNo", myData.getString("DeptCode", ""))
            req.put("docCode", myData.getString("DocCode", ""))
            req.put("deptCode", myData.getString("DeptCode", ""))

            req.put("vaccType", myData.getString("vaccType", ""))
            req.put("vaccOrder", myData.getString("vaccOrder", ""))

            req.put("t_IsFirst", isFirstText)
            req.put("t_IdType", idTypeText)
            req.put("t_IdNo", tbxIdNo)
            req.put("t_BirthDate", tbxBirthDate)
            req.put("t_Name", tbxPatName)

            // Put as booleans rather than strings, so the JSON holds true or false.
            req.put("rbtJNA1", rbtJNA1)
            req.put("rbtJNA2", rbtJNA2)
            req.put("rbtJNA3", rbtJNA3)
            req.put("rbtJNA4", rbtJNA4)

            // 選中的RadioButton重新獲取一次
            val selectedRbtSexRadioButton = contentView.findViewById<RadioGroup>(R.id.radioGroupSex)
                .findViewById<View>(rbtSex)
            val radioSexIndex = contentView.findViewById<RadioGroup>(R.id.radioGroupSex)
                .indexOfChild(selectedRbtSexRadioButton)
            val rbtSexSelectedValue = contentView.findViewById<RadioGroup>(R.id.radioGroupSex)
                .getChildAt(radioSexIndex) as RadioButton
            val sexText = rbtSexSelectedValue.text.toString()
            // Only the two labels for the male and female choices map to M and F; any other label
            // sends an empty t_SexType. RegisterObserverGetPData uses the same letters in the
            // opposite direction when prefilling.
            val value = when (sexText) {
                "男" -> "M"
                "女" -> "F"
                // 其他選項
                else -> ""
            }
            req.put("t_SexType", value)

            val t_Mobile = contentView.findViewById<EditText>(R.id.editTextPhone).text.toString()
            req.put("t_Mobile", t_Mobile)

            // selectedItem is null when the spinner has no adapter or no items, for example before
            // the city response arrives. orEmpty then sends an empty string.
            val t_City = contentView.findViewById<AppCompatSpinner>(R.id.spinnerCity).selectedItem?.toString().orEmpty()
            req.put("t_City", t_City)

            val t_Town = contentView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).selectedItem?.toString().orEmpty()
            req.put("t_Town", t_Town)

            val t_Road= contentView.findViewById<EditText>(R.id.editTextRoad).text.toString()
            req.put("t_Road",t_Road)

            // Position 0 is treated as nothing chosen, so the first entry the server lists in
            // ddlVaccType_C_ds can never be submitted. This check runs after most of the request
            // is built, but nothing is sent when it fails.
            val position = contentView.findViewById<AppCompatSpinner>(R.id.spinnerVaccType).selectedItemPosition
            if (position <= 0){
                MyDialog.showMessage(activity, "掛號提醒", "身分別沒有選擇")
                return@setOnClickListener
            }
            // The spinner adapter was built from itemList in the same order, so the position
            // indexes straight into it. Example: entries [prompt, A, B] with position 2 send B's
            // itemValue. This relies on itemList keeping the order shown in the spinner.
            val itemValue = itemList[position].itemValue

            req.put("t_VaccType", itemValue)

            // Sends the device's first non-loopback IPv4 address, or an empty string when none is
            // found.
            req.put("RegIP",getIpv4HostAddress())
            req.put("CheckCode", code)

            // These label texts are passed through from MyData unchanged.
            req.put("lblVaccData_Text",myData.getString("lblVaccData_Text",""))
            req.put("lblDate_C_Text",myData.getString("lblDate_C_Text",""))
            req.put("lblPNC_C_Text",myData.getString("lblPNC_C_Text",""))
            req.put("lblSec_C_Text",myData.getString("lblSec_C_Text",""))
            req.put("lblRoomName_C_Text",myData.getString("lblRoomName_C_Text",""))
            req.put("lblDocName_C_Text",myData.getString("lblDocName_C_Text",""))

            req.put("vaccAdditionalShowFlag", myData.getBoolean("VaccAdditionalShowFlag", false))

            req.put("radPromiseType_SelectedValue", selectedPromisePosition.toString())
            req.put("additive_rsn", selectedFourthVaccPosition.toString())

            // RegisterObserverRegisterCovid handles the result and navigates away only on success.
            Rx2AndroidNetworking.post(MyAPI.REGISTER_COVID_2024JN1)
                .addJSONObjectBody(req)
                .build()
                .stringObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegisterObserverRegisterCovid(activity!!, contentView))
        }


        // 縣市變更
        contentView.findViewById<AppCompatSpinner>(R.id.spinnerCity).onItemSelectedListener = CityItemSelectedListener(contentView,this)
        // 身分別變更
        contentView.findViewById<AppCompatSpinner>(R.id.spinnerVaccType).onItemSelectedListener = VaccTypeItemSelectedListener()

        // 額外選項
        contentView.findViewById<AppCompatSpinner>(R.id.spinnerPromise).onItemSelectedListener = PromiseItemSelectedListener(contentView, this)

        // 1.處理縣市列表
        val reqLoadCoVidCity = JSONObject()

        // The four requests below are fired back to back without waiting on each other, so no
        // observer may assume another has finished. The city list must arrive before
        // RegisterObserverGetPData can preselect a city, because that observer searches
        // listAreaName.
        reqLoadCoVidCity.put("NoName", "無名的詩")
        Rx2AndroidNetworking.post(MyAPI.GET_COVID_CITY)
            .addJSONObjectBody(reqLoadCoVidCity)
            .build()
            .stringObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RegisterObserverCity(activity!!, contentView))

        // 2.處理追加疫苗

        val reqFourthVacc = JSONObject()

        reqFourthVacc.put("Hospital", myData.getString("HospArea", ""))
        // Sent for every visit, even when vaccOrder hides the spinner it fills.
        Rx2AndroidNetworking.post(MyAPI.GET_FOURTH_VACC)
            .addJSONObjectBody(reqFourthVacc)
            .build()
            .stringObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RegisterObserverFourthVacc(activity!!, contentView))

        // 3.處理身分別

        val reqGetVacc = JSONObject()

        reqGetVacc.put("Hospital", myData.getString("HospArea", ""))
        // Fills spinnerVaccType and itemList, which the submit handler indexes by spinner
        // position.
        Rx2AndroidNetworking.post(MyAPI.GET_VACC_JN_TYPE)
            .addJSONObjectBody(reqGetVacc)
            .build()
            .stringObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RegisterObserverGetVaccType(activity!!, contentView))

        // 4.取出驗證碼
        val reqLoadCode = JSONObject()

        reqLoadCode.put("NoName", "無名的詩")
        // Loads the first verification image; the refresh button repeats this same request.
        Rx2AndroidNetworking.post(MyAPI.GENERATE_CODE_AND_IMAGE)
            .addJSONObjectBody(reqLoadCode)
            .build()
            .stringObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RegisterObserverGenerateCodeAndImage(activity!!, contentView))

        return contentView
    }

    // 取內網ip位址
    @Throws(SocketException::class)
    fun getIpv4HostAddress(): String {
        // getNetworkInterfaces can return null when the device has no interfaces. That case
        // returns an empty string instead of throwing.
        val networkInterfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
        // Addresses from all interfaces are flattened in enumeration order, and the first IPv4
        // address that is not loopback wins. On a device with several active interfaces, the
        // result therefore depends on that order. IPv6 addresses are skipped, and hostAddress
        // gives the dotted form such as 192.168.1.5.
        return Collections.list(networkInterfaces)
            .flatMap { networkInterface -> Collections.list(networkInterface.inetAddresses) }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
            ?.hostAddress ?: ""
    }

    /**
     * Fills the city spinner from ddlCity_C_ds. The names go into the shared listAreaName so that
     * RegisterObserverGetPData can later map a city name back to a spinner position.
     */
    class RegisterObserverCity(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        /**
         * All observers share this pattern. A missing or false Success leaves alertText empty,
         * which throws an Exception with an empty message, and the catch block turns that empty
         * message into the generic toast. A JSON parse failure instead carries its own message,
         * which is shown as it is.
         */
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                var success = false
                var alertText = ""
                if (jObject.optBoolean("Success", false)) {
                    success = true
                    alertText = ""

                    // A missing array is treated as empty, which leaves the city spinner with no
                    // items.
                    val listCity = jObject.optJSONArray("ddlCity_C_ds") ?: JSONArray()
                    // Cleared before refilling so a repeated response does not append duplicate
                    // city names.
                    listAreaName.clear()
                    if (listCity.length() > 0) {
                        for (index in 0..listCity.length() - 1) {
                            val city = listCity.getJSONObject(index)
                            listAreaName.add(city.optString("Area", ""))
                        }
                    }

                    // The adapter is built over listAreaName itself, so spinner positions and list
                    // indexes line up.
                    val areaAdapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listAreaName)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerCity).adapter = areaAdapter
                }
                // In this observer alertText is never set to a non-empty value, so a failed
                // response always ends in the generic toast rather than a dialog.
                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                // Only the empty-message exception thrown above reaches the generic text; parse
                // errors show their own message.
                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        /**
         * Any error raised by the request stream, such as a timeout or a failed connection, ends
         * here. The user sees the same connection message whatever the cause, and loading is
         * cancelled first, just as in onNext.
         */
        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        /**
         * Hook called after a successful response. Here, and in most observers below, it does no
         * further work.
         */
        private fun success(jObject: JSONObject) {
        }

        private fun failure() {
        }
    }

    /**
     * Refills spinnerLocDetail from ddlLocDetail_C_ds and keeps the previously chosen town when it
     * still appears in the new list.
     */
    class RegisterObserverCityChanged(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                var success = false
                var alertText = ""
                if (jObject.optBoolean("Success", false)) {
                    success = true
                    alertText = ""
                    val listDetail = jObject.optJSONArray("ddlLocDetail_C_ds") ?: JSONArray()
                    var locItem = mutableListOf<String>()

                    if(listDetail.length() > 0) {
                        for (index in 0..listDetail.length() - 1) {
                            locItem.add(listDetail.getJSONObject(index).optString("Loc", ""))
                        }
                    }
                    // The current town is read before the adapter is replaced, so the old choice
                    // can be looked up in the new list.
                    val town = pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).selectedItem
                    val itemAdapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, locItem)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).adapter = itemAdapter
                    // indexOf returns -1 when the old town is absent or null, and maxOf clamps
                    // that to the first entry. Example: an old town at index 3 of the new list
                    // selects 3; a town not in the new list selects 0.
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).setSelection(maxOf(0, locItem.indexOf(town)))
                }

                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        private fun success(jObject: JSONObject) {
        }

        private fun failure() {
        }
    }


    /**
     * Pairs the text shown in spinnerVaccType with the value sent as t_VaccType at submit.
     */
    data class Item(val itemText: String, val itemValue: String)

    /**
     * Builds itemList from the ITEM and VALUE pairs in ddlVaccType_C_ds and shows only the ITEM
     * texts. Both are kept in the same order, so the submit handler can translate a spinner
     * position into a VALUE.
     */
    class RegisterObserverGetVaccType(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                var success = false
                var alertText = ""
                if (jObject.optBoolean("Success", false)) {
                    success = true
                    alertText = ""

                    val listType = jObject.optJSONArray("ddlVaccType_C_ds") ?: JSONArray()
                    // Cleared first so a repeated response replaces the list rather than extending
                    // it.
                    itemList.clear()
                    if (listType.length() > 0) {
                        for (index in 0..listType.length() - 1) {
                            val vaccTypeItem = listType.getJSONObject(index)
                            itemList.add(Item(vaccTypeItem.optString("ITEM", ""),vaccTypeItem.optString("VALUE","")))
                        }
                    }
                    val dropdownAdapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, itemList.map { it.itemText })
                    dropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerVaccType).adapter = dropdownAdapter
                }

                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        private fun success(jObject: JSONObject) {

        }

        private fun failure() {
        }
    }

    /**
     * Unlike the other observers, success here means the numeric status field is 0, and a response
     * without status counts as 0. The boolean result then shows or hides the age-question row.
     */
    class RegisterObserverCheckYear(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                var success = false
                var alertText = ""
                if (jObject.optInt("status", 0) == 0) {
                    success = true
                    alertText = ""
                    // A missing result counts as false and hides the row.
                    val inAgeRange = jObject.optBoolean("result", false)
                    if(inAgeRange) {
                        pageView.findViewById<View>(R.id.confirm_registered_row_18_covid).visibility = View.VISIBLE
                    } else {
                        pageView.findViewById<View>(R.id.confirm_registered_row_18_covid).visibility = View.GONE
                    }
                }
                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        private fun success(jObject: JSONObject) {
        }

        private fun failure() {
        }
    }

    /**
     * Applies earlier patient details returned by GET_PDATA to the form. Both the success flag and
     * the failure text come from the response, so a failed lookup shows the server's AlertText.
     * Only a failure with an empty AlertText falls through to the generic toast.
     */
    class RegisterObserverGetPData(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                val success = jObject.optBoolean("Success", false)
                val alertTitle = jObject.optString("AlertTitle")
                var alertText = jObject.optString("AlertText")

                if (success) {
                    val tbxPatName_C_Text = jObject.optString("tbxPatName_C_Text")
                    pageView.findViewById<EditText>(R.id.editTextPatName).setText(tbxPatName_C_Text)

                    val rbtSex_C_SelectedValue = jObject.optString("rbtSex_C_SelectedValue")
                    // Any value other than M or F leaves the sex group as it was.
                    if(rbtSex_C_SelectedValue == "M"){
                        pageView.findViewById<RadioGroup>(R.id.radioGroupSex).check(R.id.radioButtonMan)
                    } else if (rbtSex_C_SelectedValue == "F"){
                        pageView.findViewById<RadioGroup>(R.id.radioGroupSex).check(R.id.radioButtonFemale)
                    }

                    val tbxPhone_C_Text = jObject.optString("tbxPhone_C_Text")
                    pageView.findViewById<EditText>(R.id.editTextPhone).setText(tbxPhone_C_Text)

                    // 預先選擇縣市
                    var ddlCity_C_SelectedValue = jObject.optString("ddlCity_C_SelectedValue")
                    if (ddlCity_C_SelectedValue == null) {
                        ddlCity_C_SelectedValue = ""
                    }

                    // The city is looked up by name in listAreaName. It is preselected only if the
                    // city list has already arrived and contains that exact name; otherwise the
                    // spinner is left alone.
                    var areaPosition = -1
                    for ((index, area) in listAreaName.withIndex()) {
                        if (area == ddlCity_C_SelectedValue) {
                            areaPosition = index
                            break
                        }
                    }

                    if (areaPosition != -1) {
                        pageView.findViewById<AppCompatSpinner>(R.id.spinnerCity).setSelection(areaPosition)
                    }

                    val tbxRoad_C_Text = jObject.optString("tbxRoad_C_Text")
                    pageView.findViewById<EditText>(R.id.editTextRoad).setText(tbxRoad_C_Text)

                    // 預先選擇鄉鎮區
                    val listDetail = jObject.optJSONArray("ddlLocDetail_C_ds") ?: JSONArray()
                    // The town list arrives with this response, so the spinner is rebuilt here
                    // instead of waiting for a city change. If several entries match the chosen
                    // town, the last match wins because the loop does not stop.
                    val ddlLocDetail_C_SelectedValue = jObject.optString("ddlLocDetail_C_SelectedValue")
                    val locItem = mutableListOf<String>()
                    var locPosition = -1

                    if(listDetail.length() > 0) {
                        for (index in 0..listDetail.length() - 1) {
                            val loc = listDetail.getJSONObject(index).optString("Loc", "")
                            locItem.add(loc)

                            if (loc == ddlLocDetail_C_SelectedValue) {
                                locPosition = index
                            }
                        }
                    }

                    val itemAdapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, locItem)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).adapter = itemAdapter

                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).setSelection(locPosition)

                    alertText = ""
                }

                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        private fun success(jObject: JSONObject) {
        }

        private fun failure() {
        }
    }

    // 驗證碼
    class RegisterObserverGenerateCodeAndImage(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                var success = false
                var alertText = ""
                if (jObject.optBoolean("Success", false)) {
                    success = true
                    alertText = ""
                    // Base64 text that does not decode to an image makes decodeByteArray return
                    // null, which clears the ImageView instead of failing. Invalid Base64 throws
                    // IllegalArgumentException, which is caught below and shown as a toast.
                    val base64String = jObject.optString("base64")
                    val imageByteArray = Base64.decode(base64String, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.size)
                    pageView.findViewById<ImageView>(R.id.imageViewBase64).setImageBitmap(bitmap)
                }

                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        private fun success(jObject: JSONObject) {
        }

        private fun failure() {
        }
    }

    // 登記
    class RegisterObserverRegisterCovid(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        /**
         * Handles the registration result: it stores the result labels and navigates on success,
         * and shows the server's error on failure.
         */
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                val success = jObject.optBoolean("Success", false)
                var alertText = ""
                val errTitle = jObject.optString("ErrTitle")
                val errMsg = jObject.optString("ErrMsg")

                // On failure alertText becomes ErrTitle, a colon, then ErrMsg, so it is never
                // empty. Even with both fields missing it is ":", so the dialog path is taken
                // rather than the generic toast.
                if (!success) {
                    alertText = errTitle + ":" + errMsg
                }
                else {
                    val lblDate_F_Text = jObject.optString("lblDate_F_Text")
                    val lblPNC_F_Text = jObject.optString("lblPNC_F_Text")
                    val lblSec_F_Text = jObject.optString("lblSec_F_Text")
                    val lblRoomName_F_Text = jObject.optString("lblRoomName_F_Text")
                    val lblDocName_F_Text = jObject.optString("lblDocName_F_Text")
                    val lbl_VaccData_F_Text = jObject.optString("lbl_VaccData_F_Text")
                    val lblRegNum_F_Text = jObject.optString("lblRegNum_F_Text")
                    val lblPatInfo_Text = jObject.optString("lblPatInfo_Text")
                    val lblRegNote_Text = jObject.optString("lblRegNote_Text")

                    // Result labels are written to MyData before navigating, so they are already
                    // in storage when the completed screen opens.
                    myData.putString("lblDate_F_Text", lblDate_F_Text)
                    myData.putString("lblPNC_F_Text", lblPNC_F_Text)
                    myData.putString("lblSec_F_Text", lblSec_F_Text)
                    myData.putString("lblRoomName_F_Text", lblRoomName_F_Text)
                    myData.putString("lblDocName_F_Text", lblDocName_F_Text)
                    myData.putString("lbl_VaccData_F_Text", lbl_VaccData_F_Text)
                    myData.putString("lblRegNum_F_Text", lblRegNum_F_Text)
                    myData.putString("lblPatInfo_Text", lblPatInfo_Text)
                    myData.putString("lblRegNote_Text", lblRegNote_Text)
                }

                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        /**
         * Navigation happens only for a successful response, and only after the labels have been
         * stored.
         */
        private fun success(jObject: JSONObject) {
            MainActivity.navigateTo(activity, R.id.action_reg_form_to_completed_covid)
        }

        private fun failure() {
        }
    }

    // 額外疫苗
    class RegisterObserverFourthVacc(val activity: Activity, val pageView: View) : Observer<String> {
        val myTag = javaClass.canonicalName
        override fun onSubscribe(d: Disposable) {}
        /**
         * Fills spinnerFourthVacc from the ITEM field of each dataOutput entry, through the shared
         * listFourthVacc.
         */
        override fun onNext(json: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, json)
            try {
                val jObject = JSONObject(json)
                val myData = MyData(activity)
                var success = false
                var alertText = ""
                if (jObject.optBoolean("Success", false)) {
                    success = true
                    alertText = ""
                    val dataOutput = jObject.optJSONArray("dataOutput") ?: JSONArray()
                    // Cleared first so repeated responses replace the list instead of appending to
                    // it.
                    listFourthVacc.clear()
                    if (dataOutput.length() > 0) {
                        for (index in 0..dataOutput.length() - 1) {
                            val item = dataOutput.getJSONObject(index).optString("ITEM", "")
                            listFourthVacc.add(item)
                        }
                    }
                    val areaAdapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listFourthVacc)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc).adapter = areaAdapter
                }
                if (success) {
                    success(jObject)
                }
                else {
                    if (alertText != "") {
                        MyDialog.showMessage(activity, "掛號提示", alertText)
                        failure()
                    }
                    else {
                        throw Exception("")
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()

                if (e.message != "") {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                else {
                    Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }

        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }

        override fun onComplete() {}

        private fun success(jObject: JSONObject) {
        }

        private fun failure() {
        }
    }

    /**
     * State here outlives a single fragment instance. Values from a previous visit to this screen
     * remain until the next response or onCreateView overwrites them.
     */
    companion object {
        private val myTag = javaClass.canonicalName
        /**
         * Written by RegisterObserverCity and read by RegisterObserverGetPData to turn a city name
         * into a spinner position.
         */
        private var listAreaName = mutableListOf<String>()
        private var listFourthVacc = mutableListOf<String>()
        /**
         * Set in every onCreateView from the computed age and read by the submit handler.
         */
        private var sendJNQA = false
        /**
         * Written by RegisterObserverGetVaccType. Its order must match the spinnerVaccType
         * positions, because the submit handler indexes it by position.
         */
        private val itemList = ArrayList<Item>()
    }

}
