/*
 * Builds the Room database file "app.db" on the first getInstance call, then hands the same object
 * and its DAOs to every caller.
 */
package com.dorvavan.tzuchimedicalapp.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/** The app's one database (AppDatabase_Impl holds its schema, version 2). */
abstract class AppDatabase : RoomDatabase() {
    abstract fun doctorDao(): DoctorDao
    abstract fun scheduleDao(): ScheduleDao
    abstract fun deptDao(): DeptDao
    abstract fun regDao(): RegDao
    abstract fun clinicHoursDao(): ClinicHoursDao
    abstract fun callNoDao(): CallNoDao

    companion object {
        /**
         * Volatile, so a thread reading outside the lock sees a fully built instance; the second
         * null check inside the lock stops two threads from each building one.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /** Every DAO call of the screens runs on the main thread, so main-thread queries are allowed. */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app.db")
                    .allowMainThreadQueries()
                    .build().also { instance = it }
            }
    }
}
