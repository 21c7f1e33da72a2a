/*
 * Holds the spinner listeners that the form of ConfirmCovidForm2024JN1 uses. A city choice posts
 * the city name and passes the answer, on the main thread, to RegisterObserverCityChanged with the
 * form's root view. The promise choice toggles the additional-dose list, and the identity-type
 * choice does nothing.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.rx2androidnetworking.Rx2AndroidNetworking
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/** The spinners' listeners of ConfirmCovidForm2024JN1. ConfirmCovidForm sets up its own inline; there a chosen identity type also fetches its details. */

/** A city chosen: its towns are fetched into spinnerLocDetail. */
class CityItemSelectedListener(private val view: View, private val fragment: ConfirmCovidForm2024JN1) :
    AdapterView.OnItemSelectedListener {
    /**
     * A Spinner also reports its first selection when laid out, so one town request may go out
     * before the user picks anything.
     */
    override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
        val jObject = JSONObject()
        // The city is read from spinnerCity in the captured view, not from parent or position.
        jObject.put("Area", view.findViewById<AppCompatSpinner>(R.id.spinnerCity).selectedItem.toString())
        // requireActivity throws if the fragment has left its activity before a selection arrives.
        Rx2AndroidNetworking.post(MyAPI.GET_COVID_CITY_CHANGE)
            .addJSONObjectBody(jObject)
            .build()
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConfirmCovidForm2024JN1.RegisterObserverCityChanged(fragment.requireActivity(), view))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

/** The identity type is read when the form is sent, so a choice needs nothing more here. */
class VaccTypeItemSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {}

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

/** "是" shows the additional-dose list, "否" hides it. */
class PromiseItemSelectedListener(private val view: View, private val fragment: ConfirmCovidForm2024JN1) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
        // Position 0, or any other position, leaves the list's visibility as it was.
        when (position) {
            1 -> view.findViewById<View>(R.id.spinnerFourthVacc).visibility = View.VISIBLE
            2 -> view.findViewById<View>(R.id.spinnerFourthVacc).visibility = View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
