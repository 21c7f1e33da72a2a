/*
 * Reads MyData once, when the view is built. LoginStatus switches between the sign-in prompt and
 * the personal rows, and the rows show the Name, Telephone, Mobile and Email values that Login's
 * observer stored. The default-hospital spinner reads DefaultHospital and writes it back whenever
 * a real hospital is picked, and the two buttons move on through the nav graph's actions.
 */
package com.dorvavan.tzuchimedicalapp.screen.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyData

/**
 * The user tab's first screen: signed out, the way to sign in; signed in, the stored personal data
 * and the bar's logout button. Both show the default hospital and the daily schedule.
 */
class Profile : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        MainActivity.setActionBar(requireActivity(), getString(R.string.title_personal_settings), false)
        val view = inflater.inflate(R.layout.user_profile, container, false)
        val myData = MyData(requireActivity())

        // A missing flag counts as signed out, so a fresh install shows the sign-in prompt.
        val loggedIn = myData.getBoolean("LoginStatus", false)
        view.findViewById<View>(R.id.not_login_container).visibility = if (loggedIn) View.GONE else View.VISIBLE
        for (id in listOf(R.id.user_profile_title1, R.id.user_profile_row1, R.id.user_profile_row2,
            R.id.user_profile_row3, R.id.user_profile_row4)) {
            view.findViewById<View>(id).visibility = if (loggedIn) View.VISIBLE else View.GONE
        }
        if (loggedIn) {
            view.findViewById<TextView>(R.id.txt_user_name).text = myData.getString("Name", "")
            view.findViewById<TextView>(R.id.txt_user_telephone).text = myData.getString("Telephone", "")
            view.findViewById<TextView>(R.id.txt_user_mobile_phone).text = myData.getString("Mobile", "")
            view.findViewById<TextView>(R.id.txt_user_email).text = myData.getString("Email", "")
            // The logout button lives in the activity's layout, not in this fragment's, and it is
            // only ever made visible here.
            requireActivity().findViewById<Button>(R.id.btn_logout).visibility = View.VISIBLE
        }
        view.findViewById<Button>(R.id.btn_go_to_login).setOnClickListener {
            findNavController().navigate(R.id.action_user_profile_to_login)
        }
        view.findViewById<Button>(R.id.btn_schedule).setOnClickListener {
            findNavController().navigate(R.id.action_user_profile_to_schedule)
        }

        // The first entry means no default: registration then takes the first hospital tapped.
        val codes = resources.getStringArray(R.array.hospital_code)
        // The prepended placeholder shifts every hospital one place: the spinner position is the
        // index in hospital_code plus one.
        val names = listOf("請選擇") + resources.getStringArray(R.array.hospital_name)
        val spinner = view.findViewById<Spinner>(R.id.sp_default_hospital)
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, names)
        // An unset or unknown code has indexOf -1 and so selects position 0, the placeholder. A
        // stored code at index 1 selects position 2.
        spinner.setSelection(codes.indexOf(myData.getString("DefaultHospital", "")) + 1)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Position 0 is skipped, so the report Android makes for the initial selection
                // never overwrites the stored default. Picking the placeholder later does not
                // clear it either.
                if (position > 0) myData.putString("DefaultHospital", codes[position - 1])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        return view
    }
}
