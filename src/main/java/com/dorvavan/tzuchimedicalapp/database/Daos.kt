/*
 * Declares the queries the screens use. Each table's rows are scoped by hospital area and, for
 * most tables, by department code; RegDao alone takes no area. Overloads with an extra docCode
 * narrow the same query to one doctor.
 */
package com.dorvavan.tzuchimedicalapp.database

/** The DAOs of AppDatabase; their *_Impl classes hold the SQL. */
interface ScheduleDao {
    fun insert(schedule: Schedule)
    fun delete(schedule: Schedule)
    fun update(schedule: Schedule)
    /**
     * The date queries return String?, so a caller must handle null as well as a date.
     */
    fun minOpdDate(hospArea: String, deptCode: String): String?
    fun maxOpdDate(hospArea: String, deptCode: String): String?
    fun minOpdDateByDateRange(hospArea: String, deptCode: String, minDate: String, maxDate: String): String?
    fun countByOpdDate(hospArea: String, deptCode: String, opdDate: String): Int
    /**
     * The same count as above, narrowed to one doctor.
     */
    fun countByOpdDate(hospArea: String, deptCode: String, opdDate: String, docCode: String): Int
    fun countByShiftNo(hospArea: String, deptCode: String, opdDate: String, shiftNo: String): Int
    fun getAllByShiftNo(hospArea: String, deptCode: String, opdDate: String, shiftNo: String): List<Schedule>
    fun minOpdDateByDoctor(hospArea: String, deptCode: String, docCode: String): String?
    fun maxOpdDateByDoctor(hospArea: String, deptCode: String, docCode: String): String?
    fun get(hospArea: String, deptCode: String, opdDate: String, docCode: String, shiftNo: String): Schedule?
    fun deleteAll(hospArea: String, deptCode: String)
}

interface RegDao {
    fun insert(reg: Reg)
    fun delete(reg: Reg)
    fun update(reg: Reg)
    fun getAll(): List<Reg>
    /**
     * Unlike the schedule lookup, this returns a non-null Reg.
     */
    fun get(id: Long): Reg
    /**
     * Returns a list, which a caller must allow to be empty or to hold more than one Reg.
     */
    fun getByEncounterNo(encounterNo: String): List<Reg>
    fun deleteAll()
}

interface CallNoDao {
    fun insert(callNo: CallNo)
    fun delete(callNo: CallNo)
    fun update(callNo: CallNo)
    fun getAll(hospArea: String, deptCode: String): List<CallNo>
    fun getAllByShiftNo(hospArea: String, deptCode: String, shiftNo: String): List<CallNo>
    fun countByShiftNo(hospArea: String, deptCode: String, shiftNo: String): Int
    fun deleteAll(hospArea: String, deptCode: String)
}

interface DeptDao {
    fun insert(dept: Dept)
    /** Departments of the area fetched since dayStart (ms). */
    fun count(hospArea: String, dayStart: Long): Int
    fun getAll(hospArea: String): List<Dept>
    /** keyword is a LIKE pattern, e.g. "%心%". */
    fun getAllByKeyword(hospArea: String, keyword: String): List<Dept>
    /**
     * DeptDao_Impl deletes every row of the area, whatever its date.
     */
    fun deleteAll(hospArea: String)
}

interface DoctorDao {
    fun insert(doctor: Doctor)
    fun getAll(hospArea: String, deptCode: String): List<Doctor>
    /**
     * DoctorDao_Impl binds docCode as a third parameter; the two-key overload leaves it out.
     */
    fun getAll(hospArea: String, deptCode: String, docCode: String): List<Doctor>
    fun deleteAll(hospArea: String, deptCode: String)
}

interface ClinicHoursDao {
    /**
     * This is the only method here: ClinicHoursDao reads, and it offers no insert or delete.
     */
    fun getAll(hospArea: String): List<ClinicHours>
}
