/*
 * Fetches a medication list from the server, saves the reply's "Data" array under the MyData key
 * "Drug", and shows it as groups of medicines in nested RecyclerViews. onCreateView hides the list
 * and calls Request.getDrug. getDrug posts the request on an IO thread and hands the reply to
 * DrugObserver on the main thread. DrugObserver draws the saved array when it subscribes, and
 * again after success or failure, so saved data shows while the request runs. TypeAdapter binds
 * one row per group, and each row gets its own DrugAdapter for that group's medicines. ShowDialog
 * supplies the listener for each medicine's info button.
 */
package com.dorvavan.tzuchimedicalapp.screen.reminder

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.squareup.picasso.Picasso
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

class Drug : Fragment() {
    companion object {
        /**
         * javaClass is read inside the companion object, so the tag is the companion's canonical
         * name, not Drug's.
         */
        private val myTag = javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")

        //entry point
        val activity = requireActivity()
        // The database handle is only handed on, through Request, the observer, both adapters and
        // ShowDialog.
        val db = AppDatabase.getInstance(activity)
        // apply returns the inflated view. The request starts before the view is attached, and its
        // results reach this same view later on the main thread.
        return inflater.inflate(R.layout.remind_drug, container, false).apply {
            // The list starts hidden and the no-data view shown until the request's reply shows
            // the list.
            findViewById<SwipeRefreshLayout>(R.id.remind_drug_refresh).visibility = View.GONE
            findViewById<SwipeRefreshLayout>(R.id.remind_drug_no_data).visibility = View.VISIBLE
            Request().getDrug(activity, this, db)
        }
    }

    class Request {
        fun getDrug(activity: Activity, view: View, db: AppDatabase) {
            // With no network the method returns before subscribing, so not even saved data is
            // drawn and the view keeps the no-data state set in onCreateView.
            if(!MyAPI.checkNetworkAvailable(activity, true))
                return

            MyDialog.showLoading(activity, activity.getString(R.string.please_wait))
            // The body gets the keys HospArea, IdChrNo, BirthDate and IdType through MyData; only
            // HospArea is passed a fourth argument, "TP".
            val json = JSONObject()
            MyData(activity).apply {
                putStringToJSONObject(json, "HospArea","HospArea","TP")
                putStringToJSONObject(json, "IdChrNo","IdNo")
                putStringToJSONObject(json, "BirthDate","Birthday")
                putStringToJSONObject(json, "IdType","IdType")
            }
            Log.d(myTag, MyAPI.GET_DRUG)
            Log.d(myTag, json.toString())
            // The request runs on an IO thread and results are observed on the main thread, which
            // show() needs because it changes views.
            Rx2AndroidNetworking
                .post(MyAPI.GET_DRUG)
                .addJSONObjectBody(json)
                .build()
                .getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DrugObserver(activity, view, db))
        }
    }
    class DrugObserver(
        activity: Activity,
        val view: View,
        val db: AppDatabase
    ): MyObserver(activity) {
        override val showMessage:Boolean = false
        override val myTag:String = javaClass.canonicalName ?: "MyDefaultTag"

        /**
         * Drawing on subscribe shows whatever an earlier success saved, before this reply arrives.
         */
        override fun onSubscribe(d: Disposable) {
            show()
        }

        override fun success(jObject: JSONObject) {
            // A missing or non-array "Data" is saved as an empty array, so a reply without it
            // clears the saved list and show() switches to the no-data view.
            val jsonArray = jObject.optJSONArray("Data") ?: JSONArray()
            MyData(activity).apply {
                putString("Drug", jsonArray.toString())
            }
            show()
        }

        /**
         * On failure the saved list is left as it was, so the last successful list stays on
         * screen.
         */
        override fun failure() {
            show()
        }

        private fun show() {
            // Before any success, the default "[]" gives an empty list; success stores the key as
            // JSONArray text for the parse below.
            val jsonData = MyData(activity).getString("Drug", "[]")

            val list = JSONArray(jsonData)
            // A new TypeAdapter is set on each call, so each draw replaces the earlier list rather
            // than merging with it.
            view.findViewById<RecyclerView>(R.id.remind_drug_type_list).apply {
                this.setHasFixedSize(true)
                this.adapter = TypeAdapter(activity, view, db, list)
            }
            // The two views toggle opposite ways. A reply with two groups gives length 2, which
            // hides the no-data view and shows the refresh layout; zero groups restores the state
            // set in onCreateView.
            if(list.length() == 0)
                view.findViewById<View>(R.id.remind_drug_no_data).visibility = View.VISIBLE
            else
                view.findViewById<View>(R.id.remind_drug_no_data).visibility = View.GONE
            view.findViewById<View>(R.id.remind_drug_refresh).visibility = if(list.length() == 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Each element of jsonArray is one group with a "UseType" title and a "MedicineData" array;
     * getJSONObject throws if an element is not an object.
     */
    class TypeAdapter(
        val activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val jsonArray: JSONArray
    ) : RecyclerView.Adapter<TypeAdapter.ViewHolder>() {

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        override fun getItemCount(): Int {
            return jsonArray.length()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.remind_drug_item_category, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            //取的item data
            val json = jsonArray.getJSONObject(position)

            val title = json.optString("UseType", "")
            // A missing title shows as empty text, and missing medicine data gives an empty inner
            // list rather than an exception.
            val medicineData = json.optJSONArray("MedicineData") ?: JSONArray()
            holder.item.apply {
                findViewById<TextView>(R.id.remind_drug_title).text = title
                findViewById<RecyclerView>(R.id.remind_drug_datalist).apply {
                    this.setHasFixedSize(true)
                    // A fresh inner adapter on each bind keeps a recycled row from showing the
                    // medicines of the group it held before.
                    this.adapter = DrugAdapter(activity, holder.item, db, medicineData)
                }
            }
        }
    }
    /**
     * Binds one medicine per row from a group's "MedicineData" array: name, usage, image and an
     * info button.
     */
    class DrugAdapter(
        val activity: Activity,
        val view : View,
        val db: AppDatabase,
        private val jsonArray: JSONArray
    ) : RecyclerView.Adapter<DrugAdapter.ViewHolder>() {

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        override fun getItemCount(): Int {
            return jsonArray.length()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.remind_drug_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            //取的item data
            val json = jsonArray.getJSONObject(position)

            holder.item.apply {
                findViewById<TextView>(R.id.remind_drug_name).text = json.optString("MedicineName", "")
                findViewById<TextView>(R.id.remind_drug_usage).text = json.optString("UsageAndDosage", "")

                json.optString("MedicineImgUrl", "").also {
                    // An empty URL loads nothing: Picasso cancels the row's earlier request and
                    // clears its image.
                    Picasso.get().load(if(it != "") it else null).into(findViewById<ImageView>(R.id.remind_drug_image))
                }

                // The listener is rebuilt on every bind and captures this position's object, so a
                // recycled row's button opens the medicine the row now shows.
                findViewById<ImageButton>(R.id.remind_drug_info).
                    setOnClickListener(ShowDialog().drugInformation(activity, holder.item, db, json))
            }
        }
    }

    /**
     * drugInformation only returns a listener. The dialog content is inflated on each click, so
     * every tap opens a new dialog filled from the captured object.
     */
    class ShowDialog {
        fun drugInformation(activity: Activity, view: View, db: AppDatabase, jsonObject: JSONObject): View.OnClickListener {
            return View.OnClickListener {
                val builder = AlertDialog.Builder(activity)
                // The layout is inflated with no parent because the AlertDialog attaches it
                // through setView.
                val content = LayoutInflater.from(activity).inflate(R.layout.dialog_drug_information, null).apply {
                    findViewById<TextView>(R.id.drug_info_name).text = jsonObject.optString("MedicineName", "")
                    findViewById<TextView>(R.id.drug_info_description).text = jsonObject.optString("UseDesc", "")
                    findViewById<TextView>(R.id.drug_info_side_effects).text = jsonObject.optString("SideEffect", "")
                }
                // A null listener on the button still dismisses the dialog, as AlertDialog buttons
                // do by default.
                builder.setView(content)
                    .setNegativeButton(activity.getString(R.string.btn_ok), null)
                    .show()
            }
        }
    }
}
