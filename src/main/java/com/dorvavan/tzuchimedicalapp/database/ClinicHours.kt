/*
 * A plain mutable ClinicHours row, filled by ClinicHoursDao_Impl.getAll.
 */
package com.dorvavan.tzuchimedicalapp.database

/** The clinic hours text of a hospital area. */
class ClinicHours {
    var id: Long = 0
    var hospArea: String = ""
    var content: String = ""
    var dateAdded: Long = 0
}
