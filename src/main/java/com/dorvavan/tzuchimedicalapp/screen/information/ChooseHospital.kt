/*
 * Lists every hospital from MyHospital with four actions per row: clinic progress, map, phone and
 * payment. onCreateView only sets the action bar and binds HospitalAdapter; all behaviour lives in
 * the click listeners set in onBindViewHolder. The progress button picks its route from the
 * hospital's buttonsLevel1: a single group leads straight to a link, a web view or ChooseDept, and
 * anything else leads to a query screen. In each case the hospital's code and name are passed
 * through MyData. The payment button opens a choice dialog whose actions hand off to other
 * installed apps or their store pages.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.Hospital
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyHospital

class ChooseHospital : Fragment() {

    companion object {
        private val myTag = javaClass.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        Log.d(myTag, "onCreateView...")

        val db = AppDatabase.getInstance(activity!!)
        MainActivity.setActionBar(activity!!, "慈院資訊", false)

        val rootView = inflater.inflate(R.layout.info_choose_hosp, container, false)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.info_choose_hosp_list_of_hospital)
        recyclerView.setHasFixedSize(true)
        // The hospital list comes from MyHospital rather than the database, so this screen makes
        // no network request.
        recyclerView.adapter = HospitalAdapter(activity!!, rootView, db, MyHospital.getListOfHospital())

        return rootView
    }

    /**
     * Adapter over the fixed hospital list. Each bind replaces all four click listeners, so a
     * recycled row always acts on the hospital at its current position.
     */
    class HospitalAdapter(
        val activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val hospitals: List<Hospital>
    ) : RecyclerView.Adapter<HospitalAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val item = view
        }

        override fun getItemCount() = hospitals.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.info_choose_hosp_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val hospital = hospitals[position]
            holder.item.findViewById<TextView>(R.id.info_choose_hosp_name).text = hospital.name
            holder.item.findViewById<ImageView>(R.id.info_choose_hosp_photo).setImageResource(hospital.image)
            holder.item.findViewById<ImageButton>(R.id.info_choose_hosp_opd_status).let { btn ->
                btn.setOnClickListener { view ->
                    if (hospital.buttonsLevel1.size == 1) {
                        // The network check guards only the single-group path; the else branch
                        // navigates without it.
                        if (!MyAPI.checkNetworkAvailable(activity, true)) {
                            return@setOnClickListener
                        }
                        // Only the first button of the first group is used, and buttons must be
                        // non-null here because !! throws a NullPointerException otherwise.
                        val btn0 = hospital.buttonsLevel1[0].buttons!![0]
                        // 1: open the URL directly, 2: in-app web view, 3: department list
                        when (btn0.type) {
                            1 -> {
                                // Hands the URL to whatever app handles ACTION_VIEW for it,
                                // leaving this app's navigation untouched.
                                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(btn0.url)))
                            }
                            2 -> {
                                val myData = MyData(activity)
                                // This is the same element as btn0; its title and url are stored
                                // in MyData before navigating to the web view destination.
                                val buttonWebView = hospital.buttonsLevel1[0].buttons!![0]
                                myData.putString("InfoWebViewTitle", buttonWebView.title)
                                myData.putString("InfoWebViewUrl", buttonWebView.url)
                                holder.item.findNavController().navigate(R.id.action_info_choose_hosp_to_web_view)
                            }
                            3 -> {
                                val myData = MyData(activity)
                                // Saves the area code under "HospArea", the key ChooseDept reads
                                // to choose which departments to show and fetch.
                                myData.putString("HospArea", hospital.code)
                                myData.putString("HospName", hospital.name)
                                holder.item.findNavController().navigate(R.id.action_info_choose_hosp_to_choose_dept)
                            }
                            else -> Log.d(myTag, "type 錯誤，請檢查 MyHospital ...")
                        }
                    } else {
                        // Saves the same two keys as type 3, but the destination is the query
                        // screen.
                        val myData = MyData(activity)
                        myData.putString("HospArea", hospital.code)
                        myData.putString("HospName", hospital.name)
                        holder.item.findNavController().navigate(R.id.action_info_choose_hosp_to_query)
                    }
                }
            }
            holder.item.findViewById<ImageButton>(R.id.info_choose_hosp_location).let { btn ->
                btn.setOnClickListener {
                    // geo:0,0 with a q parameter asks the map app to search the address text
                    // rather than go to coordinates. setPackage limits the intent to the Google
                    // Maps app.
                    val uri = Uri.parse("geo:0,0?q=" + hospital.address)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.setPackage("com.google.android.apps.maps")
                    it.context.startActivity(intent)
                }
            }
            holder.item.findViewById<ImageButton>(R.id.info_choose_hosp_telephone).let { btn ->
                btn.setOnClickListener {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is needed.
                    val uri = Uri.parse("tel:" + hospital.telephone)
                    val intent = Intent(Intent.ACTION_DIAL, uri)
                    it.context.startActivity(intent)
                }
            }
            holder.item.findViewById<ImageButton>(R.id.info_choose_hosp_payment).let { btn ->
                btn.setOnClickListener {
                    // The three button labels are followed by their handlers in the same order.
                    // Each handler receives the dialog and dismisses it itself.
                    MyDialog.showDialog(
                        activity, "請選擇繳費方式", "\n1. 醫指付(信用卡)繳費不限本人，可替家人繳交費用。\n\n2. 匯款(活期帳戶)繳費僅限病人本人之帳戶。\n",
                        "醫指付(信用卡)", activity.getString(R.string.btn_cancel), "匯款(活期帳戶)",
                        { dialog, _ ->
                            val packageName = "com.cphealthcare.EHealthpay"
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed or has no launcher activity, and that null selects the
                            // store route below.
                            val launch = activity.packageManager.getLaunchIntentForPackage(packageName)
                            if (launch == null) {
                                // The market: URI opens the store app; if no app handles it,
                                // ActivityNotFoundException falls back to the Play Store web page
                                // for the same package.
                                try {
                                    activity.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=$packageName")
                                        )
                                    )
                                } catch (e: ActivityNotFoundException) {
                                    activity.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName&hl=zh_TW")
                                        )
                                    )
                                }
                            } else {
                                // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task
                                // instead of stacking it on this one.
                                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(launch)
                            }
                            dialog.dismiss()
                        },
                        true,
                        { dialog, _ ->
                            dialog.dismiss()
                        },
                        true,
                        { dialog, _ ->
                            dialog.dismiss()
                            // The first dialog is dismissed before this reminder is shown, so only
                            // one dialog is on screen. The reminder sends bank-transfer users to
                            // another app.
                            MyDialog.showDialog(
                                activity,
                                "提醒",
                                "匯款(活期帳戶)繳費僅在 「台北慈濟醫院」App 提供服務",
                                "前往「台北慈濟醫院」App",
                                activity.getString(R.string.btn_cancel),
                                { innerDialog, _ ->
                                    val packageName = "tw.com.cidt.ttch"
                                    // Applies the same install check, store route and web fallback
                                    // as the credit-card handler, this time to the second package.
                                    val launch = activity.packageManager.getLaunchIntentForPackage(packageName)
                                    if (launch == null) {
                                        try {
                                            activity.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=$packageName")
                                                )
                                            )
                                        } catch (e: ActivityNotFoundException) {
                                            activity.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName&hl=zh_TW")
                                                )
                                            )
                                        }
                                    } else {
                                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        activity.startActivity(launch)
                                    }
                                    // Dismisses only the reminder, since the first dialog was
                                    // already closed.
                                    innerDialog.dismiss()
                                },
                                true,
                                { innerDialog, _ ->
                                    innerDialog.dismiss()
                                }
                            )
                        }
                    )
                }
            }
        }
    }

}
