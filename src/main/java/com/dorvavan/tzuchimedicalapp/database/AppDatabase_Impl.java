/*
 * Supplies the concrete Room database for six tables (Schedule, Doctor, Dept, Reg, ClinicHours and
 * CallNo). It builds the open delegate that creates, drops and checks their schema, the
 * invalidation tracker that watches them, and lazily built DAO instances bound to this database.
 * On a new database the base class calls createAllTables; on a version change the migration runs
 * between onPreMigrate and onPostMigrate. onValidateSchema then compares the expected layout with
 * what is on disk, and onOpen hands the connection to the invalidation tracker. The six table
 * names recur in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means changing every one of those places.
 */
package com.dorvavan.tzuchimedicalapp.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The protected hooks below are called by the Room base class while the database is built and
 * opened; app code uses only the public DAO getters and clearAllTables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is filled once by its getter. It is volatile so that a thread
  // reading it outside the lock in the double-checked getters sees a fully built instance rather
  // than a half-published one.
  private volatile DoctorDao _doctorDao;

  private volatile ScheduleDao _scheduleDao;

  private volatile DeptDao _deptDao;

  private volatile RegDao _regDao;

  private volatile ClinicHoursDao _clinicHoursDao;

  private volatile CallNoDao _callNoDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 2 is compared with the version stored in the database file to decide whether
    // migrations run. The first hash is the identity hash that createAllTables also writes into
    // room_master_table, so both copies must stay identical. The second is the legacy hash the
    // library checks against older databases.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "27cb315fafbe99ffbe1c45e668a6b173", "9e72a15aba613a734f3fa726940375b6") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection db) {
        // IF NOT EXISTS makes a rerun on a database that already has the table do nothing. Every
        // column is NOT NULL, so each insert must supply all of them, and SQLite assigns the
        // AUTOINCREMENT Id when none is given.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Schedule` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HospArea` TEXT NOT NULL, `DeptCode` TEXT NOT NULL, `OpdDate` TEXT NOT NULL, `ShiftNo` TEXT NOT NULL, `Period` TEXT NOT NULL, `DocCode` TEXT NOT NULL, `DocName` TEXT NOT NULL, `DeptRoom` TEXT NOT NULL, `RoomDesc` TEXT NOT NULL, `OpdCnt` TEXT NOT NULL, `Nextnum` TEXT NOT NULL, `TeachFlag` TEXT NOT NULL, `IsTeach` INTEGER NOT NULL, `DateAdded` INTEGER NOT NULL, `TypFlag` TEXT NOT NULL)");
        // Doctor has six columns, with Id and DateAdded as its only INTEGER columns; the rest are
        // TEXT.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Doctor` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HospArea` TEXT NOT NULL, `DeptCode` TEXT NOT NULL, `DocCode` TEXT NOT NULL, `DocName` TEXT NOT NULL, `DateAdded` INTEGER NOT NULL)");
        // Dept stores Flag as INTEGER but RecentFlag as TEXT, so the two flags are compared
        // differently in SQL.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Dept` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HospArea` TEXT NOT NULL, `DeptCode` TEXT NOT NULL, `DeptName` TEXT NOT NULL, `RecentFlag` TEXT NOT NULL, `Flag` INTEGER NOT NULL, `DateAdded` INTEGER NOT NULL)");
        // Reg has 28 columns, all TEXT except Id and DateAdded. The count must stay in step with
        // the 28-entry column map built for Reg in onValidateSchema.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Reg` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HospArea` TEXT NOT NULL, `HospName` TEXT NOT NULL, `OpdDate` TEXT NOT NULL, `DeptCode` TEXT NOT NULL, `DeptName` TEXT NOT NULL, `ShiftNo` TEXT NOT NULL, `Period` TEXT NOT NULL, `DocCode` TEXT NOT NULL, `DocName` TEXT NOT NULL, `DeptRoom` TEXT NOT NULL, `MaxSeqNo` TEXT NOT NULL, `SeqNo` TEXT NOT NULL, `ChartNo` TEXT NOT NULL, `IdNo` TEXT NOT NULL, `EncounterNo` TEXT NOT NULL, `CnclFlag` TEXT NOT NULL, `BuildDesc` TEXT NOT NULL, `PatName` TEXT NOT NULL, `ErrMsg` TEXT NOT NULL, `RegPass` TEXT NOT NULL, `RoomDesc` TEXT NOT NULL, `SexType` TEXT NOT NULL, `OpdStatus` TEXT NOT NULL, `StatusDesc` TEXT NOT NULL, `CheckInDate` TEXT NOT NULL, `DateAdded` INTEGER NOT NULL, `TypFlag` TEXT NOT NULL)");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `ClinicHours` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HospArea` TEXT NOT NULL, `Content` TEXT NOT NULL, `DateAdded` INTEGER NOT NULL)");
        // MaxSeqNo, MaxCount and MaxOpdCnt are TEXT, so SQL ordering or MAX on them is by text:
        // '10' sorts before '9'.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `CallNo` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HospArea` TEXT NOT NULL, `DeptCode` TEXT NOT NULL, `DeptName` TEXT NOT NULL, `ShiftNo` TEXT NOT NULL, `Period` TEXT NOT NULL, `DocName` TEXT NOT NULL, `DeptRoom` TEXT NOT NULL, `RoomDesc` TEXT NOT NULL, `MaxSeqNo` TEXT NOT NULL, `MaxCount` TEXT NOT NULL, `MaxOpdCnt` TEXT NOT NULL, `DateAdded` INTEGER NOT NULL)");
        // room_master_table is bookkeeping, not an app table. It keeps the identity hash in a
        // single fixed-id row, and INSERT OR REPLACE overwrites that row instead of adding a
        // second one. If this hash differed from the one passed to the delegate, opening the
        // database would fail the integrity check.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '27cb315fafbe99ffbe1c45e668a6b173')");
      }

      // Drops only the six app tables, leaving room_master_table in place. When the database is
      // rebuilt destructively, createAllTables runs afterwards and recreates the tables and
      // replaces the hash row.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection db) {
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Schedule`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Doctor`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Dept`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Reg`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `ClinicHours`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `CallNo`");
      }

      // Left empty, so no seed rows are inserted and every table starts with zero rows.
      @Override
      public void onCreate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection db) {
        // Registers the open connection with the tracker from createInvalidationTracker. Without
        // this step, writes to the six tables would never notify observers.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection db) {
        // Removes FTS sync triggers before any migration runs. With no FTS tables declared here,
        // there are none to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is rebuilt after a migration because there are no FTS triggers or views to
      // recreate.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection db) {
      }

      // Checks the tables in a fixed order and returns at the first mismatch, so the failure names
      // only the first differing table even when several differ. For each table it builds the
      // expected TableInfo, reads the live layout with TableInfo.read and compares the two with
      // equals. A table missing on disk reads back with no columns and so fails. Only when all six
      // match is success returned.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection db) {
        // The initial capacity 16 equals the Schedule column count; it only sizes the map and does
        // not affect the comparison.
        final Map<String, TableInfo.Column> _columnsSchedule = new HashMap<String, TableInfo.Column>(16);
        // The arguments are column name, declared type, not-null, position in the primary key (1
        // for Id, 0 for every other column) and default value. A null default means no DEFAULT
        // clause is expected, which matches the CREATE statement.
        _columnsSchedule.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("HospArea", new TableInfo.Column("HospArea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("DeptCode", new TableInfo.Column("DeptCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("OpdDate", new TableInfo.Column("OpdDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("ShiftNo", new TableInfo.Column("ShiftNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("Period", new TableInfo.Column("Period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("DocCode", new TableInfo.Column("DocCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("DocName", new TableInfo.Column("DocName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("DeptRoom", new TableInfo.Column("DeptRoom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("RoomDesc", new TableInfo.Column("RoomDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // OpdCnt and Nextnum are TEXT here even though IsTeach is INTEGER, so numeric-looking
        // schedule values compare as strings in SQL.
        _columnsSchedule.put("OpdCnt", new TableInfo.Column("OpdCnt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("Nextnum", new TableInfo.Column("Nextnum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("TeachFlag", new TableInfo.Column("TeachFlag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("IsTeach", new TableInfo.Column("IsTeach", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("DateAdded", new TableInfo.Column("DateAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("TypFlag", new TableInfo.Column("TypFlag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty sets declare that Schedule has no foreign keys and no indices, matching its
        // CREATE statement.
        final Set<TableInfo.ForeignKey> _foreignKeysSchedule = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSchedule = new TableInfo("Schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule);
        final TableInfo _existingSchedule = TableInfo.read(db, "Schedule");
        // A column differing in type, nullability or primary-key position makes the layouts
        // unequal and stops validation at Schedule.
        if (!_infoSchedule.equals(_existingSchedule)) {
          // The message lists the entity class, then the expected and found layouts. It is what
          // the failed open reports, so it is where to look when a schema change was shipped
          // without a migration.
          return new RoomOpenDelegate.ValidationResult(false, "Schedule(com.dorvavan.tzuchimedicalapp.database.Schedule).\n"
                  + " Expected:\n" + _infoSchedule + "\n"
                  + " Found:\n" + _existingSchedule);
        }
        // Doctor expects 6 columns; the map size, the entries and the CREATE statement must agree.
        final Map<String, TableInfo.Column> _columnsDoctor = new HashMap<String, TableInfo.Column>(6);
        _columnsDoctor.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoctor.put("HospArea", new TableInfo.Column("HospArea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoctor.put("DeptCode", new TableInfo.Column("DeptCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoctor.put("DocCode", new TableInfo.Column("DocCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoctor.put("DocName", new TableInfo.Column("DocName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDoctor.put("DateAdded", new TableInfo.Column("DateAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDoctor = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDoctor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDoctor = new TableInfo("Doctor", _columnsDoctor, _foreignKeysDoctor, _indicesDoctor);
        final TableInfo _existingDoctor = TableInfo.read(db, "Doctor");
        if (!_infoDoctor.equals(_existingDoctor)) {
          return new RoomOpenDelegate.ValidationResult(false, "Doctor(com.dorvavan.tzuchimedicalapp.database.Doctor).\n"
                  + " Expected:\n" + _infoDoctor + "\n"
                  + " Found:\n" + _existingDoctor);
        }
        // Dept expects 7 columns, including the INTEGER Flag; a change of Flag to TEXT in the
        // CREATE statement alone would fail here.
        final Map<String, TableInfo.Column> _columnsDept = new HashMap<String, TableInfo.Column>(7);
        _columnsDept.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDept.put("HospArea", new TableInfo.Column("HospArea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDept.put("DeptCode", new TableInfo.Column("DeptCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDept.put("DeptName", new TableInfo.Column("DeptName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDept.put("RecentFlag", new TableInfo.Column("RecentFlag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDept.put("Flag", new TableInfo.Column("Flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDept.put("DateAdded", new TableInfo.Column("DateAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDept = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDept = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDept = new TableInfo("Dept", _columnsDept, _foreignKeysDept, _indicesDept);
        final TableInfo _existingDept = TableInfo.read(db, "Dept");
        if (!_infoDept.equals(_existingDept)) {
          return new RoomOpenDelegate.ValidationResult(false, "Dept(com.dorvavan.tzuchimedicalapp.database.Dept).\n"
                  + " Expected:\n" + _infoDept + "\n"
                  + " Found:\n" + _existingDept);
        }
        // Reg is the widest table. These 28 entries must match its CREATE statement column for
        // column, or every open stops at this check.
        final Map<String, TableInfo.Column> _columnsReg = new HashMap<String, TableInfo.Column>(28);
        _columnsReg.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("HospArea", new TableInfo.Column("HospArea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("HospName", new TableInfo.Column("HospName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("OpdDate", new TableInfo.Column("OpdDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("DeptCode", new TableInfo.Column("DeptCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("DeptName", new TableInfo.Column("DeptName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("ShiftNo", new TableInfo.Column("ShiftNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("Period", new TableInfo.Column("Period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("DocCode", new TableInfo.Column("DocCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("DocName", new TableInfo.Column("DocName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("DeptRoom", new TableInfo.Column("DeptRoom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("MaxSeqNo", new TableInfo.Column("MaxSeqNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("SeqNo", new TableInfo.Column("SeqNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("ChartNo", new TableInfo.Column("ChartNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("IdNo", new TableInfo.Column("IdNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("EncounterNo", new TableInfo.Column("EncounterNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("CnclFlag", new TableInfo.Column("CnclFlag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("BuildDesc", new TableInfo.Column("BuildDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("PatName", new TableInfo.Column("PatName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("ErrMsg", new TableInfo.Column("ErrMsg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("RegPass", new TableInfo.Column("RegPass", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("RoomDesc", new TableInfo.Column("RoomDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("SexType", new TableInfo.Column("SexType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("OpdStatus", new TableInfo.Column("OpdStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("StatusDesc", new TableInfo.Column("StatusDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("CheckInDate", new TableInfo.Column("CheckInDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("DateAdded", new TableInfo.Column("DateAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReg.put("TypFlag", new TableInfo.Column("TypFlag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReg = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReg = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReg = new TableInfo("Reg", _columnsReg, _foreignKeysReg, _indicesReg);
        final TableInfo _existingReg = TableInfo.read(db, "Reg");
        if (!_infoReg.equals(_existingReg)) {
          return new RoomOpenDelegate.ValidationResult(false, "Reg(com.dorvavan.tzuchimedicalapp.database.Reg).\n"
                  + " Expected:\n" + _infoReg + "\n"
                  + " Found:\n" + _existingReg);
        }
        // ClinicHours expects only four columns, with Content as its single data field besides
        // HospArea and DateAdded.
        final Map<String, TableInfo.Column> _columnsClinicHours = new HashMap<String, TableInfo.Column>(4);
        _columnsClinicHours.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClinicHours.put("HospArea", new TableInfo.Column("HospArea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClinicHours.put("Content", new TableInfo.Column("Content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClinicHours.put("DateAdded", new TableInfo.Column("DateAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysClinicHours = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesClinicHours = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClinicHours = new TableInfo("ClinicHours", _columnsClinicHours, _foreignKeysClinicHours, _indicesClinicHours);
        final TableInfo _existingClinicHours = TableInfo.read(db, "ClinicHours");
        if (!_infoClinicHours.equals(_existingClinicHours)) {
          return new RoomOpenDelegate.ValidationResult(false, "ClinicHours(com.dorvavan.tzuchimedicalapp.database.ClinicHours).\n"
                  + " Expected:\n" + _infoClinicHours + "\n"
                  + " Found:\n" + _existingClinicHours);
        }
        // CallNo is checked last with 13 columns, so a mismatch here appears only after the other
        // five tables have passed.
        final Map<String, TableInfo.Column> _columnsCallNo = new HashMap<String, TableInfo.Column>(13);
        _columnsCallNo.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("HospArea", new TableInfo.Column("HospArea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("DeptCode", new TableInfo.Column("DeptCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("DeptName", new TableInfo.Column("DeptName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("ShiftNo", new TableInfo.Column("ShiftNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("Period", new TableInfo.Column("Period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("DocName", new TableInfo.Column("DocName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("DeptRoom", new TableInfo.Column("DeptRoom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("RoomDesc", new TableInfo.Column("RoomDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("MaxSeqNo", new TableInfo.Column("MaxSeqNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("MaxCount", new TableInfo.Column("MaxCount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("MaxOpdCnt", new TableInfo.Column("MaxOpdCnt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallNo.put("DateAdded", new TableInfo.Column("DateAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysCallNo = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCallNo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallNo = new TableInfo("CallNo", _columnsCallNo, _foreignKeysCallNo, _indicesCallNo);
        final TableInfo _existingCallNo = TableInfo.read(db, "CallNo");
        if (!_infoCallNo.equals(_existingCallNo)) {
          return new RoomOpenDelegate.ValidationResult(false, "CallNo(com.dorvavan.tzuchimedicalapp.database.CallNo).\n"
                  + " Expected:\n" + _infoCallNo + "\n"
                  + " Found:\n" + _existingCallNo);
        }
        // Reached only when all six tables matched; a null message accompanies success.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. The varargs list
    // names the tables whose writes are tracked, and a table left out would never trigger observer
    // refresh.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Schedule","Doctor","Dept","Reg","ClinicHours","CallNo");
  }

  @Override
  public void clearAllTables() {
    // Deletes the rows of the six tables but keeps the tables. The false argument says there are
    // no foreign keys to handle, consistent with the empty foreign-key sets in onValidateSchema.
    super.performClear(false, "Schedule","Doctor","Dept","Reg","ClinicHours","CallNo");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing, so the
    // base class can check them against converters supplied to the builder.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DoctorDao.class, DoctorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ScheduleDao.class, ScheduleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeptDao.class, DeptDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RegDao.class, RegDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClinicHoursDao.class, ClinicHoursDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CallNoDao.class, CallNoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so moving between schema versions depends on
    // migrations supplied to the builder or on a destructive rebuild.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns a new empty list on each call and ignores the spec map argument.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public DoctorDao doctorDao() {
    // Double-checked lazy creation: once the DAO is built, the unlocked read returns it without
    // locking. The second null check inside the lock stops two threads that both saw null from
    // building two instances. Every getter locks on this, so first calls to different getters
    // briefly wait on each other.
    if (_doctorDao != null) {
      return _doctorDao;
    } else {
      synchronized(this) {
        if(_doctorDao == null) {
          // The DAO receives this database instance and, once stored, is returned for every later
          // call.
          _doctorDao = new DoctorDao_Impl(this);
        }
        return _doctorDao;
      }
    }
  }

  @Override
  public ScheduleDao scheduleDao() {
    // Same double-checked pattern as doctorDao, caching the instance in _scheduleDao.
    if (_scheduleDao != null) {
      return _scheduleDao;
    } else {
      synchronized(this) {
        if(_scheduleDao == null) {
          _scheduleDao = new ScheduleDao_Impl(this);
        }
        return _scheduleDao;
      }
    }
  }

  @Override
  public DeptDao deptDao() {
    // Same pattern, caching in _deptDao; one DeptDao_Impl is built per database instance.
    if (_deptDao != null) {
      return _deptDao;
    } else {
      synchronized(this) {
        if(_deptDao == null) {
          _deptDao = new DeptDao_Impl(this);
        }
        return _deptDao;
      }
    }
  }

  @Override
  public RegDao regDao() {
    // Same pattern for _regDao; the inner null check keeps concurrent first calls from building
    // two instances.
    if (_regDao != null) {
      return _regDao;
    } else {
      synchronized(this) {
        if(_regDao == null) {
          _regDao = new RegDao_Impl(this);
        }
        return _regDao;
      }
    }
  }

  @Override
  public ClinicHoursDao clinicHoursDao() {
    // Same pattern, caching in _clinicHoursDao behind the shared monitor on this.
    if (_clinicHoursDao != null) {
      return _clinicHoursDao;
    } else {
      synchronized(this) {
        if(_clinicHoursDao == null) {
          _clinicHoursDao = new ClinicHoursDao_Impl(this);
        }
        return _clinicHoursDao;
      }
    }
  }

  @Override
  public CallNoDao callNoDao() {
    // Same pattern, caching in _callNoDao; this is the last of the six lazily built DAOs.
    if (_callNoDao != null) {
      return _callNoDao;
    } else {
      synchronized(this) {
        if(_callNoDao == null) {
          _callNoDao = new CallNoDao_Impl(this);
        }
        return _callNoDao;
      }
    }
  }
}
