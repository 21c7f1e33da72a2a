/*
 * Entry screen with three image buttons. Each button first calls MainActivity.checkLoginStatus and
 * stops if it returns false; otherwise it stores SdmType 1, 2 or 3 in MyData and navigates to the
 * list screen. List reads SdmType in onCreateView and in getSdmList to choose its title and type
 * codes, so every listener writes the value before it calls navigate.
 */
package com.dorvavan.tzuchimedicalapp.screen.sdm

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyData

class Main : Fragment() {

    companion object {
        private val myTag = this.javaClass.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(myTag, "onCreateView...")
        AppDatabase.getInstance(requireActivity())
        MainActivity.setActionBar(requireActivity(), "醫病共享", false)
        val view = inflater.inflate(R.layout.sdm_main, container, false)
        val myData = MyData(requireActivity())
        val sdmMainB1 = view.findViewById<ImageView>(R.id.sdm_main_button_1)
        sdmMainB1.setOnClickListener {
            val loginStatus = MainActivity.checkLoginStatus(requireActivity(), "使用醫病共享功能請先登入")
            if (!loginStatus) { return@setOnClickListener }
            // Written on every tap, so going back and picking another button overwrites the
            // previous type before the list screen is built again.
            myData.putInt("SdmType", 1)
            view.findNavController().navigate(R.id.action_sdm_main_to_list)
        }
        val sdmMainB2 = view.findViewById<ImageView>(R.id.sdm_main_button_2)
        sdmMainB2.setOnClickListener {
            val loginStatus = MainActivity.checkLoginStatus(requireActivity(), "使用醫病共享功能請先登入")
            if (!loginStatus) { return@setOnClickListener }
            myData.putInt("SdmType", 2)
            view.findNavController().navigate(R.id.action_sdm_main_to_list)
        }
        val sdmMainB3 = view.findViewById<ImageView>(R.id.sdm_main_button_3)
        sdmMainB3.setOnClickListener {
            val loginStatus = MainActivity.checkLoginStatus(requireActivity(), "使用醫病共享功能請先登入")
            if (!loginStatus) { return@setOnClickListener }
            myData.putInt("SdmType", 3)
            view.findNavController().navigate(R.id.action_sdm_main_to_list)
        }
        return view
    }
}
