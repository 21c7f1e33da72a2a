/*
 * Shows the hospital picker that starts registration: a saved default hospital, if any, gets its
 * own panel, and every other hospital is listed in a RecyclerView below it. A tap on either opens
 * the hospital's registration URL in a browser. For a hospital with no URL, the tap saves its code
 * and name in MyData and moves on to the validate screen. The list adapter also records the first
 * tapped hospital as the default when none is saved. That hospital then moves into the default
 * panel the next time this view is created.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.Hospital
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyHospital
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class ChooseHospital : Fragment() {
    companion object {
        private val myTag = this.javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(myTag, "onCreateView...")

        // Every `activity!!` in this method throws if the fragment is not attached to an activity
        // when the view is created.
        val db = AppDatabase.getInstance(activity!!)

        MainActivity.setActionBar(activity!!, "掛號", false)

        val view = inflater.inflate(R.layout.reg_choose_hosp, container, false)

        val data = MyData(activity!!)

        val defaultHospital = data.getString("DefaultHospital", "")
        data.putString("DefaultHospital", defaultHospital)

        // Selects the nav_user tab of the activity's bottom navigation rather than navigating
        // inside this fragment's nav graph.
        view.findViewById<Button>(R.id.choose_hosp_setting).setOnClickListener {
            activity!!.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_user
        }

        // The "no default" panel starts visible and is hidden further down only once a default
        // hospital has been filled in.
        view.findViewById<LinearLayout>(R.id.choose_hosp_def_hosp_unselected).visibility = View.VISIBLE
        // An empty string means no default hospital has been saved, because the read above falls
        // back to "".
        if (defaultHospital != "") {
            // 顯示預設醫院
            val hospital = MyHospital.get(defaultHospital)
            val button = view.findViewById<ImageButton>(R.id.choose_hosp_def_hosp_image)
            button.setImageResource(hospital.image)
            button.setOnClickListener { v ->
                if (hospital.registrationUrl != null) {
                    // For code "SY" only, any day strictly before the fixed cutoff date opens the
                    // hard-coded alternate address. Because isBefore is strict, the cutoff day
                    // itself and every later day use the hospital's own registrationUrl.
                    if (hospital.code == "SY") {  // 指定日期前轉至另一掛號網址
                        val cutoffDateText = "2024-10-01"
                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        val cutoffDate = LocalDate.parse(cutoffDateText, formatter)
                        if (LocalDate.now().isBefore(cutoffDate)) {
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.hospital.example/sMobile2/TCMMenu.aspx?hosp=9"))
                            v.context.startActivity(browserIntent)
                        } else {
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(hospital.registrationUrl))
                            v.context.startActivity(browserIntent)
                        }
                    } else {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(hospital.registrationUrl))
                        v.context.startActivity(browserIntent)
                    }
                } else {
                    // These keys are what the next screens read, for example ChooseMethod shows
                    // HospName and sends HospArea in its request.
                    data.putString("HospArea", hospital.code)
                    data.putString("HospName", hospital.name)
                    button.findNavController().navigate(R.id.action_reg_choose_hosp_to_validate)
                }
            }
            val name = view.findViewById<TextView>(R.id.choose_hosp_def_hosp_name)
            name.setText(hospital.name)
            val telephone = view.findViewById<TextView>(R.id.choose_hosp_def_hosp_telephone)
            telephone.setText(hospital.telephone)
            view.findViewById<LinearLayout>(R.id.choose_hosp_def_hosp_unselected).visibility = View.GONE
        }

        val listOfHospital = view.findViewById<RecyclerView>(R.id.choose_hosp_list_of_hospital)
        listOfHospital.setHasFixedSize(true)
        // The default hospital is filtered out so it does not appear twice. When defaultHospital
        // is "", only a hospital whose code is also "" would be removed.
        listOfHospital.adapter = HospitalAdapter(activity!!, view,
            db,
            MyHospital.listOfHospital.filter { it.code != defaultHospital })

        return view
    }

    /**
     * Adapter for the non-default hospitals. Each row shows a hospital's name, telephone and icon,
     * and a tap on the row runs the same browser-or-validate choice as the default panel.
     */
    class HospitalAdapter(
        val activity: Activity,
        val view: View,
        val db: AppDatabase,
        private val hospitals: List<Hospital>
    ) : RecyclerView.Adapter<HospitalAdapter.ViewHolder>() {

        override fun getItemCount() = hospitals.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.reg_choose_hosp_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * Rows are recycled, so the click listener is replaced on every bind and always refers to
         * the hospital at the current position.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val hospital = hospitals[position]
            holder.item.findViewById<TextView>(R.id.choose_hosp_hospital_name).text = hospital.name
            holder.item.findViewById<TextView>(R.id.choose_hosp_hospital_telephone).text = hospital.telephone
            holder.item.findViewById<ImageView>(R.id.choose_hosp_hospital_icon).setImageResource(hospital.icon)
            holder.item.setOnClickListener { v ->
                val data = MyData(activity)
                // Only the first tap ever sets the default. Later taps on other hospitals leave an
                // already saved default unchanged.
                if (data.getString("DefaultHospital", "") == "") {
                    data.putString("DefaultHospital", hospital.code) // 設定預設醫院
                }
                if (hospital.registrationUrl != null) {
                    if (hospital.code == "SY") {  // 指定日期前轉至另一掛號網址
                        val cutoffDateText = "2024-10-01"
                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        val cutoffDate = LocalDate.parse(cutoffDateText, formatter)
                        if (LocalDate.now().isBefore(cutoffDate)) {
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.hospital.example/sMobile2/TCMMenu.aspx?hosp=9"))
                            v.context.startActivity(browserIntent)
                        } else {
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(hospital.registrationUrl))
                            v.context.startActivity(browserIntent)
                        }
                    } else {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(hospital.registrationUrl))
                        v.context.startActivity(browserIntent)
                    }
                } else {
                    data.putString("HospArea", hospital.code)
                    data.putString("HospName", hospital.name)
                    // Navigation goes through the row view's NavController, which is found from
                    // the view's place in the fragment hierarchy.
                    holder.item.findNavController().navigate(R.id.action_reg_choose_hosp_to_validate)
                }
            }
        }

        /**
         * Holds only the inflated row, and onBindViewHolder looks up its child views again on each
         * bind.
         */
        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        }
    }
}
