package com.dorvavan.tzuchimedicalapp.utils

/**
 * A hospital of the group: image is its photo and icon its small mark (drawables); a hospital with
 * a registrationUrl books in the browser; buttonsLevel1 are its service-button groups.
 */
class Hospital(
    val code: String,
    val name: String,
    val image: Int,
    val icon: Int,
    val address: String,
    val telephone: String,
    val registrationUrl: String?,
    val buttonsLevel1: List<Level1ButtonsGroup>
)

/** A group of service buttons, shown as one grid cell whose popup menu lists the buttons. */
class Level1ButtonsGroup(val title: String, val buttons: List<Button>?) {
    /** type 1 browser, 2 in-app web page, 3 departments, 4 cancer screening, 5 registration,
     *  6 payment, 7 signing app, 8 and 10 SDM lists, 9 reminders tab, 11 health-insurance app. */
    class Button(val type: Int, val title: String, val url: String)
}
