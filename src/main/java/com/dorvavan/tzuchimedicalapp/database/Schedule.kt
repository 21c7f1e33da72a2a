/*
 * Holds one clinic schedule entry as mutable properties that default to empty strings, zero or
 * false.
 */
package com.dorvavan.tzuchimedicalapp.database

class Schedule {
    var dateAdded: Long = 0
    var id: Long = 0


    /**
     * The JvmName annotations name the Java accessors getIsTeach and setIsTeach instead of the
     * default isTeach and setTeach.
     */
    @get:JvmName("getIsTeach") @set:JvmName("setIsTeach")
    var isTeach: Boolean = false
    var hospArea: String = ""
    var deptCode: String = ""
    var opdDate: String = ""
    var shiftNo: String = ""
    var period: String = ""
    var docCode: String = ""
    var docName: String = ""
    var deptRoom: String = ""
    var roomDesc: String = ""
    var opdCnt: String = ""
    var nextnum: String = ""
    var teachFlag: String = ""
    var typFlag: String = ""
}
