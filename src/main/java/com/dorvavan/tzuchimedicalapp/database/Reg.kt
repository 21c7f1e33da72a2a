package com.dorvavan.tzuchimedicalapp.database

/**
 * Every text field starts as "" and both Long fields start at 0, so a freshly built instance holds
 * no nulls.
 */
class Reg {
    var DateAdded: Long = 0
    var Id: Long = 0
    
    var HospArea: String = ""
    var HospName: String = ""
    var OpdDate: String = ""
    var DeptCode: String = ""
    var DeptName: String = ""
    var ShiftNo: String = ""
    var Period: String = ""
    var DocCode: String = ""
    var DocName: String = ""
    var DeptRoom: String = ""
    var MaxSeqNo: String = ""
    var SeqNo: String = ""
    var ChartNo: String = ""
    var IdNo: String = ""
    var EncounterNo: String = ""
    var CnclFlag: String = ""
    var BuildDesc: String = ""
    var PatName: String = ""
    var ErrMsg: String = ""
    var RegPass: String = ""
    var RoomDesc: String = ""
    var SexType: String = ""
    var OpdStatus: String = ""
    var StatusDesc: String = ""
    var CheckInDate: String = ""
    var TypFlag: String = ""
}
