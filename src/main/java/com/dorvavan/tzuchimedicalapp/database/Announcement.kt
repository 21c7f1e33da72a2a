/*
 * Gson fills these nullable fields from the JSON keys name and datetime_publish; missing keys stay
 * null.
 */
package com.dorvavan.tzuchimedicalapp.database

import com.google.gson.annotations.SerializedName

data class Announcement(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("datetime_publish")
    var datetimePublish: String? = null
)
