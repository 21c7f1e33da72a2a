package com.dorvavan.tzuchimedicalapp.database

class Schedule {
    var DateAdded: Long = 0
    var Id: Long = 0


    /**
     * IsTeach and the TeachFlag string are separate fields, and nothing in this class keeps the
     * two in step.
     */
    var IsTeach: Boolean = false
    var HospArea: String = ""
    var DeptCode: String = ""
    var OpdDate: String = ""
    var ShiftNo: String = ""
    var Period: String = ""
    var DocCode: String = ""
    var DocName: String = ""
    var DeptRoom: String = ""
    var RoomDesc: String = ""
    var OpdCnt: String = ""
    var Nextnum: String = ""
    var TeachFlag: String = ""
    var TypFlag: String = ""
}
