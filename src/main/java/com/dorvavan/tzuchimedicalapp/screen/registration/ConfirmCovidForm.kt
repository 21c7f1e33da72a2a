/*
 * Runs the COVID vaccination registration form: onCreateView fills the ID and birthday from
 * MyData, shows or hides the optional spinners, wires the buttons and spinners, and then sends
 * four POST requests to load the city list, the fourth-dose identity list, the vaccine types and a
 * captcha image. Every request is an RxJava Observable that runs on the io scheduler and delivers
 * on the main thread to a nested Observer, which parses the JSON reply into a spinner, an image or
 * MyData. Choosing a city or a vaccine type sends a follow-up request that refills the dependent
 * spinner. The companion lists are shared between observers: RegisterObserverCity fills
 * listAreaName, and RegisterObserverGetPData later searches it to select the patient's city, so
 * the city list must have arrived before a patient lookup can select a city. Submitting combines
 * the form with values already stored in MyData, and a successful reply is saved to MyData before
 * the app navigates to the completion page.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment

import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

import org.json.JSONArray
import org.json.JSONObject

class ConfirmCovidForm: Fragment() {
    companion object {
        /**
         * javaClass inside the companion body is the companion's own class, so this tag is the
         * companion's canonical name, not the fragment's.
         */
        private val myTag = javaClass.canonicalName
        @SuppressLint("StaticFieldLeak")
        private val listAreaName = arrayListOf<String>() //縣市項目
        /**
         * Filled only by RegisterObserverFourthVacc. Submission sends the selected position of
         * spinnerFourthVacc, not these texts.
         */
        @SuppressLint("StaticFieldLeak") private val listFourthVacc = arrayListOf<String>() //B2的第四劑身份項目
    }

    /**
     * Listeners are attached before the initial requests are sent. When a reply later sets an
     * adapter on the city or vaccine-type spinner, the spinner's selection reaches those
     * listeners, which then send the dependent town or detail request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(myTag, "onCreateView...")

        AppDatabase.getInstance(requireActivity())

        MainActivity.setActionBar(requireActivity(), "掛號", true)
        MainActivity.showClinicHoursButton(requireActivity())
        var view = inflater.inflate(R.layout.reg_confirm_covid_form, container, false)
        val myData = MyData(requireActivity())
        val editTextID = view.findViewById<EditText>(R.id.editTextID)
        // An absent key yields an empty field, which the lookup and submit checks then report as
        // "證號沒有輸入".
        editTextID.setText(myData.getString("IdNo", ""))

        // formatting birthday from 1981-07-09 to: 19810709
        val birthday = myData.getString("Birthday", "").replace("-", "")
        view.findViewById<EditText>(R.id.editTextBirthday).setText(birthday)


        // 第四劑餘裕
        val vaccAdditionalShowFlag = myData.getBoolean("VaccAdditionalShowFlag", false)
        if (vaccAdditionalShowFlag) {
            // Position 0 of this array counts as "nothing chosen" on submit. Positions 1 and 2
            // show or hide spinnerFourthVacc through the listener set further down.
            val itemList = resources.getStringArray(R.array.promise)
            val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, itemList)
            view.findViewById<AppCompatSpinner>(R.id.spinnerPromise).visibility = View.VISIBLE//顯示
            view.findViewById<AppCompatSpinner>(R.id.spinnerPromise).adapter = adapter
        } else {
            view.findViewById<AppCompatSpinner>(R.id.spinnerPromise).visibility = View.GONE//隱藏
        }

        // B2需有第四劑身分選擇
        if (myData.getString("vaccOrder", "") == "B2"){
            view.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc).visibility = View.VISIBLE//顯示
        } else {
            view.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc).visibility = View.GONE//隱藏
        }




        // Sends the same request as the initial captcha load. The observer replaces the image, so
        // the code the user types must match the newest image.
        view.findViewById<ImageButton>(R.id.buttonResetCode).setOnClickListener{
            val jObject = JSONObject()
            jObject.put("NoName", "無名的詩")
            val observable: Observable<String> = Rx2AndroidNetworking.post(MyAPI.GENERATE_CODE_AND_IMAGE)
                .addJSONObjectBody(jObject)
                .build()
                .stringObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.subscribe(RegisterObserverGenerateCodeAndImage(requireActivity(), view))
        }
        // Looks up an existing patient. It needs the first-visit choice, the ID type, the ID and
        // the birthday, and the reply fills name, sex, phone, city, road and town.
        view.findViewById<Button>(R.id.button_bring_data).setOnClickListener{
//            未註冊資料顯示於頁面
            val formRadioGroupFirst = view.findViewById<RadioGroup>(R.id.radioGroupFirst)
            val formRadioGroupIDType = view.findViewById<RadioGroup>(R.id.radioGroupIDType)
            val formEditTextBirthday = view.findViewById<EditText>(R.id.editTextBirthday)
            val formEditTextID = view.findViewById<EditText>(R.id.editTextID)
            // checkedRadioButtonId is -1 while no button in the group is checked, which is what
            // the checks below rely on.
            val formRadioGroupFirstId = formRadioGroupFirst.checkedRadioButtonId
            val formRadioGroupIDTypeId = formRadioGroupIDType.checkedRadioButtonId
            val formEditTextBirthdayValue = formEditTextBirthday.text.toString()
            val formEditTextIDValue = formEditTextID.text.toString()
            // The birthday check only counts characters. "1981-07-09" has 10 and is rejected, but
            // any 8 characters, digits or not, pass.
            if (formRadioGroupFirstId != -1 && formRadioGroupIDTypeId != -1 &&
                formEditTextBirthdayValue != "" && formEditTextIDValue != ""){
                //檢查生日格式
                if (formEditTextBirthdayValue.length != 8) {
                    MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "生日格式錯誤，請輸入西元出生年月日，如19810709，共8碼。")
                    return@setOnClickListener
                }
                //查詢radionbutton text
                val radioFirst: RadioButton = formRadioGroupFirst.findViewById(formRadioGroupFirstId)
                val idx_radioFirst = formRadioGroupFirst.indexOfChild(radioFirst)
                val radioFirst_text = (formRadioGroupFirst.getChildAt(idx_radioFirst) as RadioButton).text.toString()

                val radioIDType: RadioButton = formRadioGroupIDType.findViewById(formRadioGroupIDTypeId)
                val idx_radioIDType = formRadioGroupIDType.indexOfChild(radioIDType)
                val radioIDType_text = (formRadioGroupIDType.getChildAt(idx_radioIDType) as RadioButton).text.toString()


                val jObject = JSONObject()
                // HospArea is sent unchanged here, whereas the submit handler maps "TP" to "XD".
                jObject.put("Hospital", myData.getString("HospArea", ""))
                jObject.put("rbtIsFirst_SelectedValue", radioFirst_text)
                jObject.put("rbtIdType_SelectedValue", radioIDType_text)
                jObject.put("tbxIdNo_C_Text", formEditTextIDValue)
                jObject.put("tbxBirthDate_C_Text", formEditTextBirthdayValue)
                val observable: Observable<String> = Rx2AndroidNetworking.post(MyAPI.GET_PDATA)
                    .addJSONObjectBody(jObject)
                    .build()
                    .stringObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                observable.subscribe(RegisterObserverGetPData(requireActivity(), view))


            } else {
                // Only the first missing item in this order is reported. If both the ID type and
                // the ID are missing, only "證號類型沒有選擇" appears.
                when {
                    formRadioGroupFirstId == -1 -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "初診，複診沒有選擇")
                    formRadioGroupIDTypeId == -1 -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "證號類型沒有選擇")
                    formEditTextIDValue == "" -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "證號沒有輸入")
                    formEditTextBirthdayValue == "" -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "生日沒有輸入")
                }
                return@setOnClickListener
            }

        }

        // Submits the registration. Checks run in order: the promise choice, then the required
        // fields, then birthday length and captcha. Only then are hidden spinner positions zeroed
        // and the payload built.
        view.findViewById<Button>(R.id.button_form_registered_covid).setOnClickListener {
            // Retrieve the values from the form
            val formRadioGroupFirst = view.findViewById<RadioGroup>(R.id.radioGroupFirst)
            val formRadioGroupIDType = view.findViewById<RadioGroup>(R.id.radioGroupIDType)
            val formRadioGroupSex = view.findViewById<RadioGroup>(R.id.radioGroupSex)

            val formSpinnerPromise = view.findViewById<AppCompatSpinner>(R.id.spinnerPromise)
            val formSpinnerFourthVacc = view.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc)

            val formEditTextBirthday = view.findViewById<EditText>(R.id.editTextBirthday)
            val formEditTextPatName = view.findViewById<EditText>(R.id.editTextPatName)
            val formEditTextID = view.findViewById<EditText>(R.id.editTextID)
            val formEditTextCode = view.findViewById<EditText>(R.id.editTextCode)

            // Runs before every other check. When the promise spinner applies and still sits at
            // position 0, the dialog body is that item's own text.
            if (vaccAdditionalShowFlag && formSpinnerPromise.selectedItemPosition == 0){
                MyDialog.showMessage(requireActivity(),
                    "情況沒選擇",
                    formSpinnerPromise.selectedItem.toString())
                return@setOnClickListener
            }

            val formRadioGroupFirstId = formRadioGroupFirst.checkedRadioButtonId
            val formRadioGroupIDTypeId = formRadioGroupIDType.checkedRadioButtonId
            val formRadioGroupSexId = formRadioGroupSex.checkedRadioButtonId

            // These are var because a spinner that is not visible has its position reset to 0
            // below.
            var formSpinnerPromisePosition = formSpinnerPromise.selectedItemPosition
            var formSpinnerFourthVaccPosition = formSpinnerFourthVacc.selectedItemPosition

            val formEditTextBirthdayValue = formEditTextBirthday.text.toString()
            val formEditTextPatNameValue = formEditTextPatName.text.toString()
            val formEditTextIDValue = formEditTextID.text.toString()
            val formEditTextCodeValue = formEditTextCode.text.toString()


            // Validate and process the data
            if (formRadioGroupFirstId != -1 && formRadioGroupIDTypeId != -1 &&
                formRadioGroupSexId != -1 &&
                formEditTextBirthdayValue != "" && formEditTextIDValue != "" &&
                formEditTextPatNameValue != ""){

                //檢查姓名
                if (formEditTextPatNameValue == "") {
                    MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "姓名沒有輸入")
                    return@setOnClickListener
                }
                //檢查生日格式
                if (formEditTextBirthdayValue.length != 8) {
                    MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "生日格式錯誤，請輸入西元出生年月日，如19810709，共8碼。")
                    return@setOnClickListener
                }
                //檢查驗證碼
                if (formEditTextCodeValue == ""){
                    MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "驗證碼沒有輸入")
                    return@setOnClickListener
                }
            } else  {
                // Reports only the first missing field in this order. For example, with the ID
                // type unchecked and the name empty, only the ID type message shows.
                when {
                    formRadioGroupFirstId == -1 -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "初診，複診沒有選擇")
                    formRadioGroupIDTypeId == -1 -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "證號類型沒有選擇")
                    formEditTextIDValue == "" -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "證號沒有輸入")
                    formEditTextBirthdayValue == "" -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "生日沒有輸入")
                    formRadioGroupSexId == -1 -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "性別沒有選擇")
                    formEditTextPatNameValue == "" -> MyDialog.showMessage(requireActivity(),
                        "掛號異常",
                        "姓名沒有輸入")
                }
                return@setOnClickListener
            }


            //防止未顯示之狀態 變為0
            if (formSpinnerPromise.visibility != View.VISIBLE){
                formSpinnerPromisePosition = 0
            }
            if (formSpinnerFourthVacc.visibility != View.VISIBLE){
                formSpinnerFourthVaccPosition = 0
            }

            //查詢radionbutton text
            val radioFirst: RadioButton = formRadioGroupFirst.findViewById(formRadioGroupFirstId)
            val idx_radioFirst = formRadioGroupFirst.indexOfChild(radioFirst)
            val radioFirst_text = (formRadioGroupFirst.getChildAt(idx_radioFirst) as RadioButton).text.toString()

            val radioIDType: RadioButton = formRadioGroupIDType.findViewById(formRadioGroupIDTypeId)
            val idx_radioIDType = formRadioGroupIDType.indexOfChild(radioIDType)
            val radioIDType_text = (formRadioGroupIDType.getChildAt(idx_radioIDType) as RadioButton).text.toString()

            val jObject = JSONObject()
            // HospArea "TP" is sent as "XD"; every other value, including empty, is passed
            // through.
            if (myData.getString("HospArea", "") == "TP"){
                jObject.put("Hospital", "XD")
            } else {
                jObject.put("Hospital", myData.getString("HospArea", ""))
            }
            // Stored dates use dashes, so "yyyy-MM-dd" becomes "yyyyMMdd", matching the birthday
            // format typed into the form.
            jObject.put("OpdDate", myData.getString("OpdDate", "").replace("-", ""))
            jObject.put("shiftNo", myData.getString("ShiftNo", ""))
            jObject.put("deptRoom", myData.getString("DeptRoom", ""))
            // SecNo and deptCode both take the stored DeptCode value.
            jObject.put("SecNo", myData.getString("DeptCode", ""))
            jObject.put("docCode", myData.getString("DocCode", ""))
            jObject.put("deptCode", myData.getString("DeptCode", ""))
            jObject.put("vaccType", myData.getString("vaccType", ""))
            jObject.put("vaccOrder", myData.getString("vaccOrder", ""))
            jObject.put("t_IsFirst", radioFirst_text)
            jObject.put("t_IdType", radioIDType_text)
            jObject.put("t_IdNo", formEditTextIDValue)
            jObject.put("t_BirthDate", formEditTextBirthdayValue)
            jObject.put("t_Name", formEditTextPatNameValue)
            //查詢radionbutton text
            val radioSex: RadioButton = formRadioGroupSex.findViewById(formRadioGroupSexId)
            val idx_radioSex = formRadioGroupSex.indexOfChild(radioSex)
            val radioSex_text = (formRadioGroupSex.getChildAt(idx_radioSex) as RadioButton).text.toString()
            // Maps the label back to a code: "男" becomes M, "女" becomes F, and any other label
            // gives an empty string. This is the reverse of how RegisterObserverGetPData checks
            // the sex buttons.
            jObject.put("t_SexType", if (radioSex_text == "男") "M" else if (radioSex_text == "女") "F" else "")

            jObject.put("t_Mobile", view.findViewById<EditText>(R.id.editTextPhone).text.toString())
            // selectedItem is null while a spinner has no items, for example before its list has
            // loaded. orEmpty then sends an empty string.
            jObject.put("t_City", view.findViewById<AppCompatSpinner>(R.id.spinnerCity).selectedItem?.toString().orEmpty())
            jObject.put("t_Town", view.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).selectedItem?.toString().orEmpty())
            jObject.put("t_Road", view.findViewById<EditText>(R.id.editTextRoad).text.toString())
            // Only the text before the first dot is sent, so an item such as "3.label" sends "3".
            // Text without a dot is sent whole, and an empty selection splits to [""], so index 0
            // always exists.
            jObject.put("t_VaccType", view.findViewById<AppCompatSpinner>(R.id.spinnerVaccType)
                .selectedItem?.toString().orEmpty().split(".")[0])
            jObject.put("t_VaccDetailType", view.findViewById<AppCompatSpinner>(R.id.spinnerVaccTypeDetail)
                .selectedItem?.toString().orEmpty().split(".")[0])
            // The result is empty when no non-loopback IPv4 address is found. A SocketException
            // from the lookup escapes this click handler.
            jObject.put("RegIP", getIpv4HostAddress())
            jObject.put("CheckCode", formEditTextCodeValue)


            // These label texts are read from MyData and sent back with the registration exactly
            // as stored.
            jObject.put("lblVaccData_Text", myData.getString("lblVaccData_Text", ""))
            jObject.put("lblDate_C_Text", myData.getString("lblDate_C_Text", ""))
            jObject.put("lblPNC_C_Text", myData.getString("lblPNC_C_Text", ""))
            jObject.put("lblSec_C_Text", myData.getString("lblSec_C_Text", ""))
            jObject.put("lblRoomName_C_Text", myData.getString("lblRoomName_C_Text", ""))
            jObject.put("lblDocName_C_Text", myData.getString("lblDocName_C_Text", ""))
            jObject.put("vaccAdditionalShowFlag", myData.getBoolean("VaccAdditionalShowFlag", false))
            // Both positions go as decimal strings, and a hidden spinner has already been forced
            // to "0" above.
            jObject.put("radPromiseType_SelectedValue", formSpinnerPromisePosition.toString())
            jObject.put("additive_rsn", formSpinnerFourthVaccPosition.toString())

            val observable: Observable<String> = Rx2AndroidNetworking.post(MyAPI.REGISTER_COVID)
                .addJSONObjectBody(jObject)
                .build()
                .stringObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.subscribe(RegisterObserverRegisterCovid(requireActivity(), view))
        }

        // This fires for every selection, including the setSelection done by
        // RegisterObserverGetPData. It reads the city from the spinner's selectedItem rather than
        // from position, and RegisterObserverCityChanged then rebuilds the town list.
        view.findViewById<AppCompatSpinner>(R.id.spinnerCity).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                    val jObject = JSONObject()
                    jObject.put("Area", view.findViewById<AppCompatSpinner>(R.id.spinnerCity).selectedItem.toString())
                    val observable: Observable<String> = Rx2AndroidNetworking.post(MyAPI.GET_COVID_CITY_CHANGE)
                        .addJSONObjectBody(jObject)
                        .build()
                        .stringObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    observable.subscribe(RegisterObserverCityChanged(requireActivity(), view))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        // Sends only the part of the selected vaccine type before the first dot. The reply refills
        // spinnerVaccTypeDetail.
        view.findViewById<AppCompatSpinner>(R.id.spinnerVaccType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                    val jObject = JSONObject()
                    jObject.put("Hospital", myData.getString("HospArea", ""))
                    jObject.put("vaccType",
                        view.findViewById<AppCompatSpinner>(R.id.spinnerVaccType).selectedItem.toString().split(".")[0])
                    val observable: Observable<String> = Rx2AndroidNetworking.post(MyAPI.GET_VACC_DETAIL)
                        .addJSONObjectBody(jObject)
                        .build()
                        .stringObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    observable.subscribe(RegisterObserverVaccTypeChanged(requireActivity(), view))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        // Position 1 shows and position 2 hides spinnerFourthVacc. Position 0 and any later
        // position leave its visibility as it is.
        view.findViewById<AppCompatSpinner>(R.id.spinnerPromise).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                    when (position) {
                        1->{
                            view.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc).visibility = View.VISIBLE//B2的外加劑下拉出現
                        }
                        2->{
                            view.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc).visibility = View.GONE//B2的外加劑下拉消失
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        //region 縣市
        var jObject = JSONObject()
        jObject.put("NoName", "無名的詩")
        var observable: Observable<String> = Rx2AndroidNetworking.post(MyAPI.GET_COVID_CITY)
            .addJSONObjectBody(jObject)
            .build()
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(RegisterObserverCity(requireActivity(), view))
        //endregion

        //region 第四劑 身分別
        jObject = JSONObject()
        // The fourth-dose list is always requested, even when spinnerFourthVacc starts hidden
        // because vaccOrder is not B2.
        jObject.put("Hospital", myData.getString("HospArea", ""))
        observable = Rx2AndroidNetworking.post(MyAPI.GET_FOURTH_VACC)
            .addJSONObjectBody(jObject)
            .build()
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(RegisterObserverFourthVacc(requireActivity(), view))
        //endregion

        //region 預防接種類別
        jObject = JSONObject()
        jObject.put("Hospital", myData.getString("HospArea", ""))
        observable = Rx2AndroidNetworking.post(MyAPI.GET_VACC_TYPE)
            .addJSONObjectBody(jObject)
            .build()
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(RegisterObserverGetVaccType(requireActivity(), view))
        //endregion

        //region 驗證碼
        jObject = JSONObject()
        jObject.put("NoName", "無名的詩")
        observable = Rx2AndroidNetworking.post(MyAPI.GENERATE_CODE_AND_IMAGE)
            .addJSONObjectBody(jObject)
            .build()
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(RegisterObserverGenerateCodeAndImage(requireActivity(), view))
        //endregion

        return view
    }
    /**
     * Walks all network interfaces in order and returns the first address that is IPv4 and not
     * loopback. The return inside find's let leaves getIpv4HostAddress itself, because map, find
     * and let are inline. The result is empty when there are no interfaces or only loopback or
     * IPv6 addresses, and an empty hostAddress is also returned as "".
     */
    @SuppressLint("HardwareIds")
    @Throws(SocketException::class)
    fun getIpv4HostAddress(): String {
        // first non-loopback IPv4 address over all interfaces
        NetworkInterface.getNetworkInterfaces()?.toList()?.map { networkInterface ->
            networkInterface.inetAddresses?.toList()?.find {
                !it.isLoopbackAddress && it is Inet4Address }?.let { return it.hostAddress ?: "" }
        }
        return ""
    }




    /**
     * Handles the patient lookup reply by filling the form fields. All the observers here share
     * one reply pattern: close the loading dialog, log, parse, act on Success, and map failures to
     * a dialog or a toast.
     */
    class RegisterObserverGetPData(val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverGetPData::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            // The loading dialog is closed first, so it closes on every reply, including replies
            // that then fail to parse.
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                // optBoolean gives false when Success is missing or is not a boolean, so such
                // replies take the failure path.
                var success = jObject.optBoolean("Success", false)
                val AlertTitle = jObject.optString("AlertTitle")
                var AlertText = jObject.optString("AlertText")


                if (success) {
                    //姓名
                    val tbxPatName_C_Text = jObject.optString("tbxPatName_C_Text")
                    pageView.findViewById<EditText>(R.id.editTextPatName).setText(tbxPatName_C_Text)
                    //性別
                    val rbtSex_C_SelectedValue = jObject.optString("rbtSex_C_SelectedValue")
                    if (rbtSex_C_SelectedValue.equals("M")){
                        pageView.findViewById<RadioGroup>(R.id.radioGroupSex).check(R.id.radioButtonMan)
                    } else if ( rbtSex_C_SelectedValue.equals("F")){
                        pageView.findViewById<RadioGroup>(R.id.radioGroupSex).check(R.id.radioButtonFemale)
                    }
                    //電話
                    val tbxPhone_C_Text = jObject.optString("tbxPhone_C_Text")
                    pageView.findViewById<EditText>(R.id.editTextPhone).setText(tbxPhone_C_Text)
                    //縣市
                    val ddlCity_C_SelectedValue = jObject.optString("ddlCity_C_SelectedValue") ?: ""
                    // The index is -1 when the city list has not loaded yet or does not contain
                    // the city, and the spinner then stays unchanged. A match fires the city
                    // listener, which reloads the towns; RegisterObserverCityChanged then keeps
                    // the town chosen below if the new list still contains it.
                    val idx_ddlCity_C_SelectedValue = listAreaName.indexOf(ddlCity_C_SelectedValue)
                    if (idx_ddlCity_C_SelectedValue != -1)
                        pageView.findViewById<AppCompatSpinner>(R.id.spinnerCity).setSelection(idx_ddlCity_C_SelectedValue)
                    // 道路
                    val tbxRoad_C_Text = jObject.optString("tbxRoad_C_Text")
                    pageView.findViewById<EditText>(R.id.editTextRoad).setText(tbxRoad_C_Text)

                    //region 住所
                    val jArrayLocDetail_C_ds = jObject.optJSONArray("ddlLocDetail_C_ds") ?: JSONArray()
                    val ddlLocDetail_C_SelectedValue = jObject.optString("ddlLocDetail_C_SelectedValue")
                    val listLocDetail = arrayListOf<String>()
                    var idx_ddlLocDetail_C_SelectedValue = -1
                    // Collects the town names in reply order and remembers the index of the one
                    // equal to ddlLocDetail_C_SelectedValue. The index stays -1 when none matches,
                    // and an empty array gives an empty spinner.
                    if (jArrayLocDetail_C_ds.length() > 0) {
                        for (i in 0..jArrayLocDetail_C_ds.length()-1) {
                            val jLocDetail = jArrayLocDetail_C_ds.getJSONObject(i)
                            val Loc = jLocDetail.optString("Loc","")
                            listLocDetail.add(Loc)
                            if (Loc == ddlLocDetail_C_SelectedValue)
                                idx_ddlLocDetail_C_SelectedValue = i
                        }
                    }
                    val adapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listLocDetail)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).adapter = adapter
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).setSelection(idx_ddlLocDetail_C_SelectedValue)
                    //endregion
                    AlertText = ""
                }

                if (success) {
                    success(jObject)
                } else {
                    // A failure with no AlertText throws an exception with an empty message, which
                    // the catch below turns into the generic "系統改版" toast. A failure with text
                    // shows it in a dialog instead.
                    if (AlertText == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", AlertText)
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
                failure()
            }
        }
        /**
         * Transport errors, meaning the request itself failed rather than the reply content,
         * always show the connection-timeout toast.
         */
        override fun onError(e: Throwable) {
            MyDialog.cancelLoading()
            e.printStackTrace()
            Toast.makeText(activity, "掛號服務連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
            failure()
        }
        override fun onComplete() {}
        /**
         * success and failure are hooks with empty bodies. Adding code to failure runs it on every
         * failure path above.
         */
        private fun success(jObject: JSONObject) {}
        private fun failure() {}
    }
    //region Register relative Observer
    //region 縣市
    class RegisterObserverCity (val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverCity::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                val success = jObject.optBoolean("Success", false)

                if (success) {
                    val jArraySpinnerCity = jObject.optJSONArray("ddlCity_C_ds") ?: JSONArray()
                    // The shared list is emptied and refilled in place rather than replaced, so
                    // RegisterObserverGetPData keeps searching the same list that this adapter is
                    // built on.
                    listAreaName.clear()//避免出現重複的值
                    if (jArraySpinnerCity.length() > 0) {
                        for (i in 0..jArraySpinnerCity.length()-1) {
                            val jObjCity = jArraySpinnerCity.getJSONObject(i)
                            listAreaName.add(jObjCity.optString("Area", ""))
                        }
                    }
                    val adapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listAreaName)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerCity).adapter = adapter
                }

                // When Success is not true, this path always throws an empty-message exception, so
                // the user sees the generic toast and the spinner keeps its previous items.
                if (success) {
                    success(jObject)
                } else {
                    if ("" == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", "")
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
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
        private fun success(jObject: JSONObject) {}
        private fun failure() {}
    }

    /**
     * Refills the town spinner after a city change and keeps the previously chosen town when the
     * new list contains it.
     */
    class RegisterObserverCityChanged (val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverCityChanged::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                val success = jObject.optBoolean("Success", false)

                if (success) {
                    val jArrayLocDetail_C_ds = jObject.optJSONArray("ddlLocDetail_C_ds") ?: JSONArray()
                    val listLocDetail = arrayListOf<String>()
                    if (jArrayLocDetail_C_ds.length() > 0) {
                        for (i in 0..jArrayLocDetail_C_ds.length()-1) {
                            val jLocDetail = jArrayLocDetail_C_ds.getJSONObject(i)
                            listLocDetail.add(jLocDetail.optString("Loc",""))
                        }
                    }
                    // The old selection must be read before the adapter is replaced. It is null
                    // when the spinner was empty.
                    val town = pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).selectedItem
                    val adapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listLocDetail)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).adapter = adapter
                    // indexOf gives -1 for a missing or null town, and maxOf turns that into the
                    // first item. For example, an old town at index 2 of the new list stays
                    // selected, while one that is gone gives index 0.
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerLocDetail).setSelection(maxOf(0, listLocDetail.indexOf(town)))
                }

                if (success) {
                    success(jObject)
                } else {
                    if ("" == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", "")
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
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
        private fun success(jObject: JSONObject) {}
        private fun failure() {}
    }
    //endregion

    //region 第四劑 B2 外加劑
    class RegisterObserverFourthVacc (val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverFourthVacc::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                val success = jObject.optBoolean("Success", false)

                if (success) {
                    val dataOutput = jObject.optJSONArray("dataOutput") ?: JSONArray()
                    listFourthVacc.clear()
                    if (dataOutput.length() > 0) {
                        for (i in 0..dataOutput.length()-1) {
                            val outputItem = dataOutput.getJSONObject(i)
                            listFourthVacc.add(outputItem.optString("ITEM", ""))
                        }
                    }
                    val adapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listFourthVacc)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerFourthVacc).adapter = adapter
                }

                if (success) {
                    success(jObject)
                } else {
                    if ("" == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", "")
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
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
        private fun success(jObject: JSONObject) {}
        private fun failure() {}
    }
    //endregion

    //region 預防接種類別
    class RegisterObserverGetVaccType (val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverGetVaccType::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                var success = jObject.optBoolean("Success", false)

                if (success) {
                    val jArrayVaccType_C_ds = jObject.optJSONArray("ddlVaccType_C_ds") ?: JSONArray()

                    val listVaccType = arrayListOf<String>()

                    if (jArrayVaccType_C_ds.length() > 0) {
                        for (i in 0..jArrayVaccType_C_ds.length()-1) {
                            val vaccTypeItem = jArrayVaccType_C_ds.getJSONObject(i)
                            listVaccType.add(vaccTypeItem.optString("ITEM",""))
                        }
                    }




                    val adapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listVaccType)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerVaccType).adapter = adapter
                }

                if (success) {
                    success(jObject)
                } else {
                    if ("" == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", "")
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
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
        private fun success(jObject: JSONObject) {}
        private fun failure() {}
    }
    //endregion

    //region 預防接種類別
    class RegisterObserverVaccTypeChanged (val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverVaccTypeChanged::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                var success = jObject.optBoolean("Success", false)

                if (success) {
                    val jArrayVaccType_C_ds = jObject.optJSONArray("ddlVaccTypeDetails_C_ds") ?: JSONArray()

                    val listVaccType = arrayListOf<String>()

                    if (jArrayVaccType_C_ds.length() > 0) {
                        for (i in 0..jArrayVaccType_C_ds.length()-1) {
                            val vaccTypeItem = jArrayVaccType_C_ds.getJSONObject(i)
                            listVaccType.add(vaccTypeItem.optString("ITEM",""))
                        }
                    }
                    val adapter = ArrayAdapter(pageView.context, android.R.layout.simple_spinner_dropdown_item, listVaccType)
                    pageView.findViewById<AppCompatSpinner>(R.id.spinnerVaccTypeDetail).adapter = adapter
                }

                if (success) {
                    success(jObject)
                } else {
                    if ("" == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", "")
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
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
        private fun success(jObject: JSONObject) {}
        private fun failure() {}
    }

    //endregion

    //region 驗證碼
    class RegisterObserverGenerateCodeAndImage(val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverGenerateCodeAndImage::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                var success = jObject.optBoolean("Success", false)

                if (success) {
                    // Text that is not valid Base64 makes decode throw, and the catch shows its
                    // message. Bytes that are not an image make decodeByteArray return null, which
                    // leaves the image view empty.
                    val bArray = Base64.decode(jObject.optString("base64"), Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bArray, 0, bArray.size)
                    pageView.findViewById<ImageView>(R.id.imageViewBase64).setImageBitmap(bitmap)
                }

                if (success) {
                    success(jObject)
                } else {
                    if ("" == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", "")
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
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
        private fun success(jObject: JSONObject) {}
        private fun failure() {}
    }
    //endregion

    //region 掛號(送掛號動作)
    class RegisterObserverRegisterCovid(val activity: Activity, val pageView: View): Observer<String> {
        val myTag = RegisterObserverRegisterCovid::class.java.canonicalName
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(s: String) {
            MyDialog.cancelLoading()
            Log.d(myTag, s)
            try {
                val jObject = JSONObject(s)
                val myData = MyData(activity)

                var success = jObject.optBoolean("Success", false)
                val ErrTitle = jObject.optString("ErrTitle")
                val ErrMsg = jObject.optString("ErrMsg")
                // A failure text always contains the colon, for example "A:B", or just ":" when
                // both fields are missing. It is therefore never empty, so this observer always
                // shows a dialog rather than the generic toast.
                val AlertText = if (!success) "$ErrTitle:$ErrMsg" else ""

                if (success) {
                    val lblDate_F_Text = jObject.optString("lblDate_F_Text")
                    val lblPNC_F_Text = jObject.optString("lblPNC_F_Text")
                    val lblSec_F_Text = jObject.optString("lblSec_F_Text")
                    val lblRoomName_F_Text = jObject.optString("lblRoomName_F_Text")
                    val lblDocName_F_Text = jObject.optString("lblDocName_F_Text")
                    val lbl_VaccData_F_Text = jObject.optString("lbl_VaccData_F_Text")
                    val lblRegNum_F_Text = jObject.optString("lblRegNum_F_Text") // 預約代號
                    val lblPatInfo_Text = jObject.optString("lblPatInfo_Text")
                    val lblRegNote_Text = jObject.optString("lblRegNote_Text")

                    // These values are stored under the same keys as in the reply, and all of them
                    // are written before success() navigates away.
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
                } else {
                    if (AlertText == "") {
                        throw Exception("")
                    }
                    MyDialog.showMessage(activity, "掛號異常", AlertText)
                    failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                when {
                    e.message == "" -> Toast.makeText(activity, "系統改版，請稍後再試", Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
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
         * Navigation happens only after the MyData writes above, so anything that reads those keys
         * after arriving on the completion page finds them set.
         */
        private fun success(jObject: JSONObject) {
            MainActivity.navigateTo(activity, R.id.action_reg_form_to_completed_covid) // 移至成功頁面
        }
        private fun failure() {}
    }
    //endregion
    //endregion
}
