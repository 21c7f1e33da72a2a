/*
 * A plain mutable Doctor row, read and written by DoctorDao_Impl; fields start empty or zero.
 */
package com.dorvavan.tzuchimedicalapp.database

/** A doctor who has sessions in a department's fetched schedule. */
class Doctor {
    var id: Long = 0
    var hospArea: String = ""
    var deptCode: String = ""
    var docCode: String = ""
    var docName: String = ""
    var dateAdded: Long = 0
}
