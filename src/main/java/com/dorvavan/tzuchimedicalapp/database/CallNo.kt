/*
 * A plain mutable row of the CallNo table: text fields start empty and numbers at zero, and the
 * count fields are kept as text.
 */
package com.dorvavan.tzuchimedicalapp.database

/** The progress of one session (period and room) of a department today. */
class CallNo {
    var id: Long = 0
    var hospArea: String = ""
    var deptCode: String = ""
    var deptName: String = ""
    var shiftNo: String = ""
    var period: String = ""
    var docName: String = ""
    var deptRoom: String = ""
    var roomDesc: String = ""
    var maxSeqNo: String = ""
    var maxCount: String = ""
    var maxOpdCnt: String = ""
    var dateAdded: Long = 0
}
