/*
 * A plain mutable Dept row; DeptDao_Impl stores flag as 1 or 0 and reads any nonzero value back as
 * true.
 */
package com.dorvavan.tzuchimedicalapp.database

/** A department of a hospital area, kept for the day it was fetched (DateAdded). */
class Dept {
    var id: Long = 0
    var hospArea: String = ""
    var deptCode: String = ""
    var deptName: String = ""
    var recentFlag: String = ""
    var flag: Boolean = false
    var dateAdded: Long = 0
}
