/*
 * Holds one registration record as plain mutable properties. Every text field defaults to an empty
 * string and both numeric fields default to zero, so an unset value is never null.
 */
package com.dorvavan.tzuchimedicalapp.database

class Reg {
    /**
     * dateAdded and id stay 0 until a caller assigns them.
     */
    var dateAdded: Long = 0
    var id: Long = 0
    
    var hospArea: String = ""
    var hospName: String = ""
    var opdDate: String = ""
    var deptCode: String = ""
    var deptName: String = ""
    var shiftNo: String = ""
    var period: String = ""
    var docCode: String = ""
    var docName: String = ""
    var deptRoom: String = ""
    var maxSeqNo: String = ""
    var seqNo: String = ""
    var chartNo: String = ""
    var idNo: String = ""
    var encounterNo: String = ""
    var cnclFlag: String = ""
    var buildDesc: String = ""
    var patName: String = ""
    var errMsg: String = ""
    var regPass: String = ""
    var roomDesc: String = ""
    var sexType: String = ""
    var opdStatus: String = ""
    var statusDesc: String = ""
    var checkInDate: String = ""
    var typFlag: String = ""
}
