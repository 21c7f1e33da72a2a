/*
 * Stores and reads Reg rows in one SQLite table through Room, mapping 28 columns to the Reg
 * getters and setters of the same names. The constructor builds three reusable statement adapters:
 * insert, delete by Id, and a full-row update by Id. The insert, delete and update methods each
 * pass a Reg to one of those adapters inside a blocking, transactional database call. The read
 * methods prepare a SELECT *, look up each column's index by name, then step through the rows and
 * copy every column into a new Reg, turning SQL NULL into Java null for the text columns. The only
 * shared state is the database handle and the three adapters, which are final and set once in the
 * constructor.
 */
package com.dorvavan.tzuchimedicalapp.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RegDao_Impl implements RegDao {
  // Database whose connections every DAO method borrows through DBUtil.performBlocking. It is
  // supplied once to the constructor and shared by every call on this instance.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert call. It supplies the INSERT text
  // through createQuery and copies a Reg's 28 values into the statement's placeholders through
  // bind.
  private final EntityInsertAdapter<Reg> __insertAdapterOfReg;

  // Used by delete. It binds only the Id, so every other field of the Reg passed in is ignored
  // when the row to remove is chosen.
  private final EntityDeleteOrUpdateAdapter<Reg> __deleteAdapterOfReg;

  // Used by update. It rewrites all 28 columns of the row whose Id equals the Reg's Id, so any
  // field left null on the Reg overwrites the stored value with NULL.
  private final EntityDeleteOrUpdateAdapter<Reg> __updateAdapterOfReg;

  // Only stores the database and builds the three adapters. No SQL runs here; each statement is
  // prepared later, when insert, delete or update is called.
  public RegDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfReg = new EntityInsertAdapter<Reg>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the VALUES list must stay in the same order as the bind indexes
        // below, because placeholder n receives column n. nullif(?, 0) turns a bound Id of 0 into
        // NULL: a Reg with Id 0 is written with a NULL Id, while an Id of 42 is stored as 42.
        // Under OR ABORT, a constraint failure such as a duplicate key stops this statement,
        // undoes its own changes and surfaces as an error.
        return "INSERT OR ABORT INTO `Reg` (`Id`,`HospArea`,`HospName`,`OpdDate`,`DeptCode`,`DeptName`,`ShiftNo`,`Period`,`DocCode`,`DocName`,`DeptRoom`,`MaxSeqNo`,`SeqNo`,`ChartNo`,`IdNo`,`EncounterNo`,`CnclFlag`,`BuildDesc`,`PatName`,`ErrMsg`,`RegPass`,`RoomDesc`,`SexType`,`OpdStatus`,`StatusDesc`,`CheckInDate`,`DateAdded`,`TypFlag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 28 in column order. Each text column is tested for null first, so
      // a Java null is stored as SQL NULL instead of reaching bindText. Id and DateAdded are bound
      // with bindLong and have no null branch.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Reg entity) {
        // Index 1 feeds nullif(?, 0), so binding 0 here writes the row with a NULL Id rather than
        // 0.
        statement.bindLong(1, entity.getId());
        if (entity.getHospArea() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getHospArea());
        }
        if (entity.getHospName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getHospName());
        }
        if (entity.getOpdDate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getOpdDate());
        }
        if (entity.getDeptCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDeptCode());
        }
        if (entity.getDeptName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getDeptName());
        }
        if (entity.getShiftNo() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getShiftNo());
        }
        if (entity.getPeriod() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPeriod());
        }
        if (entity.getDocCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDocCode());
        }
        if (entity.getDocName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDocName());
        }
        if (entity.getDeptRoom() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDeptRoom());
        }
        if (entity.getMaxSeqNo() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getMaxSeqNo());
        }
        if (entity.getSeqNo() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getSeqNo());
        }
        if (entity.getChartNo() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getChartNo());
        }
        if (entity.getIdNo() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getIdNo());
        }
        if (entity.getEncounterNo() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getEncounterNo());
        }
        if (entity.getCnclFlag() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getCnclFlag());
        }
        if (entity.getBuildDesc() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getBuildDesc());
        }
        if (entity.getPatName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getPatName());
        }
        if (entity.getErrMsg() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getErrMsg());
        }
        if (entity.getRegPass() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getRegPass());
        }
        if (entity.getRoomDesc() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getRoomDesc());
        }
        if (entity.getSexType() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getSexType());
        }
        if (entity.getOpdStatus() == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, entity.getOpdStatus());
        }
        if (entity.getStatusDesc() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getStatusDesc());
        }
        if (entity.getCheckInDate() == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, entity.getCheckInDate());
        }
        // DateAdded is the only other long column, at index 27. With no null check, whatever long
        // the getter returns is stored as is, 0 included.
        statement.bindLong(27, entity.getDateAdded());
        if (entity.getTypFlag() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getTypFlag());
        }
      }
    };
    // Builds the delete adapter. Its statement matches on Id alone, so two Reg objects with equal
    // Ids but different fields delete the same row.
    this.__deleteAdapterOfReg = new EntityDeleteOrUpdateAdapter<Reg>() {
      @Override
      @NonNull
      protected String createQuery() {
        // If no row has the bound Id, the statement deletes nothing and raises no error.
        return "DELETE FROM `Reg` WHERE `Id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Reg entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // Builds the update adapter. It binds the same 28 values as the insert adapter, plus the Id a
    // second time for the WHERE clause.
    this.__updateAdapterOfReg = new EntityDeleteOrUpdateAdapter<Reg>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Id appears both in SET (placeholder 1) and in WHERE (placeholder 29), and both are bound
        // from the same getId(), so the row keeps its key. Under OR ABORT, a constraint violation
        // fails the statement and undoes its changes. An Id that matches no row updates nothing
        // and raises no error.
        return "UPDATE OR ABORT `Reg` SET `Id` = ?,`HospArea` = ?,`HospName` = ?,`OpdDate` = ?,`DeptCode` = ?,`DeptName` = ?,`ShiftNo` = ?,`Period` = ?,`DocCode` = ?,`DocName` = ?,`DeptRoom` = ?,`MaxSeqNo` = ?,`SeqNo` = ?,`ChartNo` = ?,`IdNo` = ?,`EncounterNo` = ?,`CnclFlag` = ?,`BuildDesc` = ?,`PatName` = ?,`ErrMsg` = ?,`RegPass` = ?,`RoomDesc` = ?,`SexType` = ?,`OpdStatus` = ?,`StatusDesc` = ?,`CheckInDate` = ?,`DateAdded` = ?,`TypFlag` = ? WHERE `Id` = ?";
      }

      // Indexes 1 to 28 are bound exactly as in the insert adapter, except that index 1 goes
      // straight into the SET list with no nullif. A Reg with Id 0 therefore targets a stored row
      // with Id 0.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Reg entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getHospArea() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getHospArea());
        }
        if (entity.getHospName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getHospName());
        }
        if (entity.getOpdDate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getOpdDate());
        }
        if (entity.getDeptCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDeptCode());
        }
        if (entity.getDeptName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getDeptName());
        }
        if (entity.getShiftNo() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getShiftNo());
        }
        if (entity.getPeriod() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getPeriod());
        }
        if (entity.getDocCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDocCode());
        }
        if (entity.getDocName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDocName());
        }
        if (entity.getDeptRoom() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getDeptRoom());
        }
        if (entity.getMaxSeqNo() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getMaxSeqNo());
        }
        if (entity.getSeqNo() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getSeqNo());
        }
        if (entity.getChartNo() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getChartNo());
        }
        if (entity.getIdNo() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getIdNo());
        }
        if (entity.getEncounterNo() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getEncounterNo());
        }
        if (entity.getCnclFlag() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getCnclFlag());
        }
        if (entity.getBuildDesc() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getBuildDesc());
        }
        if (entity.getPatName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getPatName());
        }
        if (entity.getErrMsg() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getErrMsg());
        }
        if (entity.getRegPass() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getRegPass());
        }
        if (entity.getRoomDesc() == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.getRoomDesc());
        }
        if (entity.getSexType() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getSexType());
        }
        if (entity.getOpdStatus() == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, entity.getOpdStatus());
        }
        if (entity.getStatusDesc() == null) {
          statement.bindNull(25);
        } else {
          statement.bindText(25, entity.getStatusDesc());
        }
        if (entity.getCheckInDate() == null) {
          statement.bindNull(26);
        } else {
          statement.bindText(26, entity.getCheckInDate());
        }
        // Same index as in insert. These 28 indexes must follow the SET list order in the query
        // above.
        statement.bindLong(27, entity.getDateAdded());
        if (entity.getTypFlag() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getTypFlag());
        }
        // Index 29 is the WHERE placeholder. An unbound SQLite parameter is NULL, and Id = NULL is
        // never true, so without this line every update would silently change nothing.
        statement.bindLong(29, entity.getId());
      }
    };
  }

  // Writes one new row built from reg. Nothing about the result, such as a generated key, is
  // returned to the caller.
  @Override
  public void insert(final Reg reg) {
    // Blocks the calling thread until the write finishes. The false and true arguments ask for a
    // writable connection and for the work to run inside a transaction, so an error thrown by the
    // insert propagates out of this call.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The adapter's createQuery and bind above decide exactly which SQL runs and which values it
      // receives.
      __insertAdapterOfReg.insert(_connection, reg);
      // The lambda must return a value, so null stands for no result.
      return null;
    });
  }

  // Removes the row whose Id equals reg's Id, using a writable connection inside a transaction, as
  // insert does.
  @Override
  public void delete(final Reg reg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle returns how many rows were affected, but the count is dropped here, so callers
      // cannot tell whether a row with this Id existed.
      __deleteAdapterOfReg.handle(_connection, reg);
      return null;
    });
  }

  // Overwrites every column of the stored row that has reg's Id. The call blocks, uses a writable
  // connection and runs inside a transaction.
  @Override
  public void update(final Reg reg) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // A Reg whose Id matches no row leaves the table unchanged without an error. The
      // affected-row count from handle is discarded, as it is in delete.
      __updateAdapterOfReg.handle(_connection, reg);
      return null;
    });
  }

  // Returns every row as a fresh Reg object. Changing an object in the list has no effect on the
  // table until it is passed to update.
  @Override
  public List<Reg> getAll() {
    // Rows are sorted by OpdDate, then ShiftNo, then Id. OpdDate and ShiftNo are written with
    // bindText, so where they are stored as text they compare as strings: a ShiftNo of "10" sorts
    // before "9". SQLite puts NULLs first in ascending order, so rows with no OpdDate lead the
    // list. Id settles ties between rows that share a date and a shift.
    final String _sql = "SELECT * FROM Reg ORDER BY OpdDate, ShiftNo, Id";
    // The true and false arguments ask for a read-only connection with no transaction. The call
    // blocks until the whole list has been built.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is prepared on the borrowed connection and closed in the finally block
      // below, whether the mapping succeeds or throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each index is resolved by name once, before stepping, so the mapping does not depend on
        // the order in which SELECT * returns the columns. getColumnIndexOrThrow fails at once if
        // a column the mapping needs is missing from the result.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Id");
        final int _columnIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospArea");
        final int _columnIndexOfHospName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospName");
        final int _columnIndexOfOpdDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdDate");
        final int _columnIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptCode");
        final int _columnIndexOfDeptName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptName");
        final int _columnIndexOfShiftNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ShiftNo");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Period");
        final int _columnIndexOfDocCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocCode");
        final int _columnIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocName");
        final int _columnIndexOfDeptRoom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptRoom");
        final int _columnIndexOfMaxSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "MaxSeqNo");
        final int _columnIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "SeqNo");
        final int _columnIndexOfChartNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChartNo");
        final int _columnIndexOfIdNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "IdNo");
        final int _columnIndexOfEncounterNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "EncounterNo");
        final int _columnIndexOfCnclFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "CnclFlag");
        final int _columnIndexOfBuildDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "BuildDesc");
        final int _columnIndexOfPatName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "PatName");
        final int _columnIndexOfErrMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ErrMsg");
        final int _columnIndexOfRegPass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RegPass");
        final int _columnIndexOfRoomDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RoomDesc");
        final int _columnIndexOfSexType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "SexType");
        final int _columnIndexOfOpdStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdStatus");
        final int _columnIndexOfStatusDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "StatusDesc");
        final int _columnIndexOfCheckInDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "CheckInDate");
        final int _columnIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DateAdded");
        final int _columnIndexOfTypFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "TypFlag");
        // Stays empty when the table has no rows, so callers get an empty list, never null.
        final List<Reg> _result = new ArrayList<Reg>();
        // Each step() moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          final Reg _item_Reg;
          final String _tmpHospArea;
          // isNull is checked before getText so that a SQL NULL becomes a Java null. The same
          // pattern repeats for every text column below.
          if (_stmt.isNull(_columnIndexOfHospArea)) {
            _tmpHospArea = null;
          } else {
            _tmpHospArea = _stmt.getText(_columnIndexOfHospArea);
          }
          final String _tmpHospName;
          if (_stmt.isNull(_columnIndexOfHospName)) {
            _tmpHospName = null;
          } else {
            _tmpHospName = _stmt.getText(_columnIndexOfHospName);
          }
          final String _tmpOpdDate;
          if (_stmt.isNull(_columnIndexOfOpdDate)) {
            _tmpOpdDate = null;
          } else {
            _tmpOpdDate = _stmt.getText(_columnIndexOfOpdDate);
          }
          final String _tmpDeptCode;
          if (_stmt.isNull(_columnIndexOfDeptCode)) {
            _tmpDeptCode = null;
          } else {
            _tmpDeptCode = _stmt.getText(_columnIndexOfDeptCode);
          }
          final String _tmpDeptName;
          if (_stmt.isNull(_columnIndexOfDeptName)) {
            _tmpDeptName = null;
          } else {
            _tmpDeptName = _stmt.getText(_columnIndexOfDeptName);
          }
          final String _tmpShiftNo;
          if (_stmt.isNull(_columnIndexOfShiftNo)) {
            _tmpShiftNo = null;
          } else {
            _tmpShiftNo = _stmt.getText(_columnIndexOfShiftNo);
          }
          final String _tmpPeriod;
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmpPeriod = null;
          } else {
            _tmpPeriod = _stmt.getText(_columnIndexOfPeriod);
          }
          final String _tmpDocCode;
          if (_stmt.isNull(_columnIndexOfDocCode)) {
            _tmpDocCode = null;
          } else {
            _tmpDocCode = _stmt.getText(_columnIndexOfDocCode);
          }
          final String _tmpDocName;
          if (_stmt.isNull(_columnIndexOfDocName)) {
            _tmpDocName = null;
          } else {
            _tmpDocName = _stmt.getText(_columnIndexOfDocName);
          }
          final String _tmpDeptRoom;
          if (_stmt.isNull(_columnIndexOfDeptRoom)) {
            _tmpDeptRoom = null;
          } else {
            _tmpDeptRoom = _stmt.getText(_columnIndexOfDeptRoom);
          }
          final String _tmpMaxSeqNo;
          if (_stmt.isNull(_columnIndexOfMaxSeqNo)) {
            _tmpMaxSeqNo = null;
          } else {
            _tmpMaxSeqNo = _stmt.getText(_columnIndexOfMaxSeqNo);
          }
          final String _tmpSeqNo;
          if (_stmt.isNull(_columnIndexOfSeqNo)) {
            _tmpSeqNo = null;
          } else {
            _tmpSeqNo = _stmt.getText(_columnIndexOfSeqNo);
          }
          final String _tmpChartNo;
          if (_stmt.isNull(_columnIndexOfChartNo)) {
            _tmpChartNo = null;
          } else {
            _tmpChartNo = _stmt.getText(_columnIndexOfChartNo);
          }
          final String _tmpIdNo;
          if (_stmt.isNull(_columnIndexOfIdNo)) {
            _tmpIdNo = null;
          } else {
            _tmpIdNo = _stmt.getText(_columnIndexOfIdNo);
          }
          final String _tmpEncounterNo;
          if (_stmt.isNull(_columnIndexOfEncounterNo)) {
            _tmpEncounterNo = null;
          } else {
            _tmpEncounterNo = _stmt.getText(_columnIndexOfEncounterNo);
          }
          final String _tmpCnclFlag;
          if (_stmt.isNull(_columnIndexOfCnclFlag)) {
            _tmpCnclFlag = null;
          } else {
            _tmpCnclFlag = _stmt.getText(_columnIndexOfCnclFlag);
          }
          final String _tmpBuildDesc;
          if (_stmt.isNull(_columnIndexOfBuildDesc)) {
            _tmpBuildDesc = null;
          } else {
            _tmpBuildDesc = _stmt.getText(_columnIndexOfBuildDesc);
          }
          final String _tmpPatName;
          if (_stmt.isNull(_columnIndexOfPatName)) {
            _tmpPatName = null;
          } else {
            _tmpPatName = _stmt.getText(_columnIndexOfPatName);
          }
          final String _tmpErrMsg;
          if (_stmt.isNull(_columnIndexOfErrMsg)) {
            _tmpErrMsg = null;
          } else {
            _tmpErrMsg = _stmt.getText(_columnIndexOfErrMsg);
          }
          final String _tmpRegPass;
          if (_stmt.isNull(_columnIndexOfRegPass)) {
            _tmpRegPass = null;
          } else {
            _tmpRegPass = _stmt.getText(_columnIndexOfRegPass);
          }
          final String _tmpRoomDesc;
          if (_stmt.isNull(_columnIndexOfRoomDesc)) {
            _tmpRoomDesc = null;
          } else {
            _tmpRoomDesc = _stmt.getText(_columnIndexOfRoomDesc);
          }
          final String _tmpSexType;
          if (_stmt.isNull(_columnIndexOfSexType)) {
            _tmpSexType = null;
          } else {
            _tmpSexType = _stmt.getText(_columnIndexOfSexType);
          }
          final String _tmpOpdStatus;
          if (_stmt.isNull(_columnIndexOfOpdStatus)) {
            _tmpOpdStatus = null;
          } else {
            _tmpOpdStatus = _stmt.getText(_columnIndexOfOpdStatus);
          }
          final String _tmpStatusDesc;
          if (_stmt.isNull(_columnIndexOfStatusDesc)) {
            _tmpStatusDesc = null;
          } else {
            _tmpStatusDesc = _stmt.getText(_columnIndexOfStatusDesc);
          }
          final String _tmpCheckInDate;
          if (_stmt.isNull(_columnIndexOfCheckInDate)) {
            _tmpCheckInDate = null;
          } else {
            _tmpCheckInDate = _stmt.getText(_columnIndexOfCheckInDate);
          }
          final long _tmpDateAdded;
          // DateAdded has no isNull check. SQLite's integer getter reports a stored NULL as 0, so
          // such a row comes back with DateAdded 0 rather than failing.
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded);
          final String _tmpTypFlag;
          if (_stmt.isNull(_columnIndexOfTypFlag)) {
            _tmpTypFlag = null;
          } else {
            _tmpTypFlag = _stmt.getText(_columnIndexOfTypFlag);
          }
          // The Reg is created with its no-argument constructor and filled through setters, one
          // for each column read above.
          _item_Reg = new Reg();
          _item_Reg.setHospArea(_tmpHospArea);
          _item_Reg.setHospName(_tmpHospName);
          _item_Reg.setOpdDate(_tmpOpdDate);
          _item_Reg.setDeptCode(_tmpDeptCode);
          _item_Reg.setDeptName(_tmpDeptName);
          _item_Reg.setShiftNo(_tmpShiftNo);
          _item_Reg.setPeriod(_tmpPeriod);
          _item_Reg.setDocCode(_tmpDocCode);
          _item_Reg.setDocName(_tmpDocName);
          _item_Reg.setDeptRoom(_tmpDeptRoom);
          _item_Reg.setMaxSeqNo(_tmpMaxSeqNo);
          _item_Reg.setSeqNo(_tmpSeqNo);
          _item_Reg.setChartNo(_tmpChartNo);
          _item_Reg.setIdNo(_tmpIdNo);
          _item_Reg.setEncounterNo(_tmpEncounterNo);
          _item_Reg.setCnclFlag(_tmpCnclFlag);
          _item_Reg.setBuildDesc(_tmpBuildDesc);
          _item_Reg.setPatName(_tmpPatName);
          _item_Reg.setErrMsg(_tmpErrMsg);
          _item_Reg.setRegPass(_tmpRegPass);
          _item_Reg.setRoomDesc(_tmpRoomDesc);
          _item_Reg.setSexType(_tmpSexType);
          _item_Reg.setOpdStatus(_tmpOpdStatus);
          _item_Reg.setStatusDesc(_tmpStatusDesc);
          _item_Reg.setCheckInDate(_tmpCheckInDate);
          _item_Reg.setDateAdded(_tmpDateAdded);
          _item_Reg.setTypFlag(_tmpTypFlag);
          final long _tmpId;
          // Id is read after the other columns but from the same current row, so reading it last
          // does not change the result.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item_Reg.setId(_tmpId);
          // Rows are appended in step order, so the list keeps the ORDER BY sequence.
          _result.add(_item_Reg);
        }
        // Returning from inside try still runs the finally block, so the statement is closed
        // before the list reaches the caller.
        return _result;
      } finally {
        // Releases the prepared statement on both the normal path and the exception path.
        _stmt.close();
      }
    });
  }

  // Looks up one row by its Id and returns it as a new Reg, or null when no row has that Id.
  @Override
  public Reg get(final long id) {
    final String _sql = "SELECT * FROM Reg WHERE Id = ?";
    // Read-only connection, no transaction, blocking, as in getAll.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Parameters are numbered from 1, so the id fills the query's only placeholder.
        _stmt.bindLong(_argIndex, id);
        // Column indexes are looked up by name once, exactly as in getAll, and a missing column
        // throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Id");
        final int _columnIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospArea");
        final int _columnIndexOfHospName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospName");
        final int _columnIndexOfOpdDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdDate");
        final int _columnIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptCode");
        final int _columnIndexOfDeptName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptName");
        final int _columnIndexOfShiftNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ShiftNo");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Period");
        final int _columnIndexOfDocCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocCode");
        final int _columnIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocName");
        final int _columnIndexOfDeptRoom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptRoom");
        final int _columnIndexOfMaxSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "MaxSeqNo");
        final int _columnIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "SeqNo");
        final int _columnIndexOfChartNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChartNo");
        final int _columnIndexOfIdNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "IdNo");
        final int _columnIndexOfEncounterNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "EncounterNo");
        final int _columnIndexOfCnclFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "CnclFlag");
        final int _columnIndexOfBuildDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "BuildDesc");
        final int _columnIndexOfPatName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "PatName");
        final int _columnIndexOfErrMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ErrMsg");
        final int _columnIndexOfRegPass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RegPass");
        final int _columnIndexOfRoomDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RoomDesc");
        final int _columnIndexOfSexType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "SexType");
        final int _columnIndexOfOpdStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdStatus");
        final int _columnIndexOfStatusDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "StatusDesc");
        final int _columnIndexOfCheckInDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "CheckInDate");
        final int _columnIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DateAdded");
        final int _columnIndexOfTypFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "TypFlag");
        // Assigned on both branches of the if below, as a final local requires.
        final Reg _result;
        // Only one step() is taken. If several rows matched, the first one is mapped and the rest
        // are ignored; if none matched, step() returns false and the else branch runs.
        if (_stmt.step()) {
          // Each text column is checked with isNull before getText so that SQL NULL maps to Java
          // null, the same as in getAll.
          final String _tmpHospArea;
          if (_stmt.isNull(_columnIndexOfHospArea)) {
            _tmpHospArea = null;
          } else {
            _tmpHospArea = _stmt.getText(_columnIndexOfHospArea);
          }
          final String _tmpHospName;
          if (_stmt.isNull(_columnIndexOfHospName)) {
            _tmpHospName = null;
          } else {
            _tmpHospName = _stmt.getText(_columnIndexOfHospName);
          }
          final String _tmpOpdDate;
          if (_stmt.isNull(_columnIndexOfOpdDate)) {
            _tmpOpdDate = null;
          } else {
            _tmpOpdDate = _stmt.getText(_columnIndexOfOpdDate);
          }
          final String _tmpDeptCode;
          if (_stmt.isNull(_columnIndexOfDeptCode)) {
            _tmpDeptCode = null;
          } else {
            _tmpDeptCode = _stmt.getText(_columnIndexOfDeptCode);
          }
          final String _tmpDeptName;
          if (_stmt.isNull(_columnIndexOfDeptName)) {
            _tmpDeptName = null;
          } else {
            _tmpDeptName = _stmt.getText(_columnIndexOfDeptName);
          }
          final String _tmpShiftNo;
          if (_stmt.isNull(_columnIndexOfShiftNo)) {
            _tmpShiftNo = null;
          } else {
            _tmpShiftNo = _stmt.getText(_columnIndexOfShiftNo);
          }
          final String _tmpPeriod;
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmpPeriod = null;
          } else {
            _tmpPeriod = _stmt.getText(_columnIndexOfPeriod);
          }
          final String _tmpDocCode;
          if (_stmt.isNull(_columnIndexOfDocCode)) {
            _tmpDocCode = null;
          } else {
            _tmpDocCode = _stmt.getText(_columnIndexOfDocCode);
          }
          final String _tmpDocName;
          if (_stmt.isNull(_columnIndexOfDocName)) {
            _tmpDocName = null;
          } else {
            _tmpDocName = _stmt.getText(_columnIndexOfDocName);
          }
          final String _tmpDeptRoom;
          if (_stmt.isNull(_columnIndexOfDeptRoom)) {
            _tmpDeptRoom = null;
          } else {
            _tmpDeptRoom = _stmt.getText(_columnIndexOfDeptRoom);
          }
          final String _tmpMaxSeqNo;
          if (_stmt.isNull(_columnIndexOfMaxSeqNo)) {
            _tmpMaxSeqNo = null;
          } else {
            _tmpMaxSeqNo = _stmt.getText(_columnIndexOfMaxSeqNo);
          }
          final String _tmpSeqNo;
          if (_stmt.isNull(_columnIndexOfSeqNo)) {
            _tmpSeqNo = null;
          } else {
            _tmpSeqNo = _stmt.getText(_columnIndexOfSeqNo);
          }
          final String _tmpChartNo;
          if (_stmt.isNull(_columnIndexOfChartNo)) {
            _tmpChartNo = null;
          } else {
            _tmpChartNo = _stmt.getText(_columnIndexOfChartNo);
          }
          final String _tmpIdNo;
          if (_stmt.isNull(_columnIndexOfIdNo)) {
            _tmpIdNo = null;
          } else {
            _tmpIdNo = _stmt.getText(_columnIndexOfIdNo);
          }
          final String _tmpEncounterNo;
          if (_stmt.isNull(_columnIndexOfEncounterNo)) {
            _tmpEncounterNo = null;
          } else {
            _tmpEncounterNo = _stmt.getText(_columnIndexOfEncounterNo);
          }
          final String _tmpCnclFlag;
          if (_stmt.isNull(_columnIndexOfCnclFlag)) {
            _tmpCnclFlag = null;
          } else {
            _tmpCnclFlag = _stmt.getText(_columnIndexOfCnclFlag);
          }
          final String _tmpBuildDesc;
          if (_stmt.isNull(_columnIndexOfBuildDesc)) {
            _tmpBuildDesc = null;
          } else {
            _tmpBuildDesc = _stmt.getText(_columnIndexOfBuildDesc);
          }
          final String _tmpPatName;
          if (_stmt.isNull(_columnIndexOfPatName)) {
            _tmpPatName = null;
          } else {
            _tmpPatName = _stmt.getText(_columnIndexOfPatName);
          }
          final String _tmpErrMsg;
          if (_stmt.isNull(_columnIndexOfErrMsg)) {
            _tmpErrMsg = null;
          } else {
            _tmpErrMsg = _stmt.getText(_columnIndexOfErrMsg);
          }
          final String _tmpRegPass;
          if (_stmt.isNull(_columnIndexOfRegPass)) {
            _tmpRegPass = null;
          } else {
            _tmpRegPass = _stmt.getText(_columnIndexOfRegPass);
          }
          final String _tmpRoomDesc;
          if (_stmt.isNull(_columnIndexOfRoomDesc)) {
            _tmpRoomDesc = null;
          } else {
            _tmpRoomDesc = _stmt.getText(_columnIndexOfRoomDesc);
          }
          final String _tmpSexType;
          if (_stmt.isNull(_columnIndexOfSexType)) {
            _tmpSexType = null;
          } else {
            _tmpSexType = _stmt.getText(_columnIndexOfSexType);
          }
          final String _tmpOpdStatus;
          if (_stmt.isNull(_columnIndexOfOpdStatus)) {
            _tmpOpdStatus = null;
          } else {
            _tmpOpdStatus = _stmt.getText(_columnIndexOfOpdStatus);
          }
          final String _tmpStatusDesc;
          if (_stmt.isNull(_columnIndexOfStatusDesc)) {
            _tmpStatusDesc = null;
          } else {
            _tmpStatusDesc = _stmt.getText(_columnIndexOfStatusDesc);
          }
          final String _tmpCheckInDate;
          if (_stmt.isNull(_columnIndexOfCheckInDate)) {
            _tmpCheckInDate = null;
          } else {
            _tmpCheckInDate = _stmt.getText(_columnIndexOfCheckInDate);
          }
          final long _tmpDateAdded;
          // DateAdded is read with getLong and no null check, so a stored NULL arrives as 0.
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded);
          final String _tmpTypFlag;
          if (_stmt.isNull(_columnIndexOfTypFlag)) {
            _tmpTypFlag = null;
          } else {
            _tmpTypFlag = _stmt.getText(_columnIndexOfTypFlag);
          }
          // Built with the no-argument constructor and filled through setters, in the same order
          // as getAll.
          _result = new Reg();
          _result.setHospArea(_tmpHospArea);
          _result.setHospName(_tmpHospName);
          _result.setOpdDate(_tmpOpdDate);
          _result.setDeptCode(_tmpDeptCode);
          _result.setDeptName(_tmpDeptName);
          _result.setShiftNo(_tmpShiftNo);
          _result.setPeriod(_tmpPeriod);
          _result.setDocCode(_tmpDocCode);
          _result.setDocName(_tmpDocName);
          _result.setDeptRoom(_tmpDeptRoom);
          _result.setMaxSeqNo(_tmpMaxSeqNo);
          _result.setSeqNo(_tmpSeqNo);
          _result.setChartNo(_tmpChartNo);
          _result.setIdNo(_tmpIdNo);
          _result.setEncounterNo(_tmpEncounterNo);
          _result.setCnclFlag(_tmpCnclFlag);
          _result.setBuildDesc(_tmpBuildDesc);
          _result.setPatName(_tmpPatName);
          _result.setErrMsg(_tmpErrMsg);
          _result.setRegPass(_tmpRegPass);
          _result.setRoomDesc(_tmpRoomDesc);
          _result.setSexType(_tmpSexType);
          _result.setOpdStatus(_tmpOpdStatus);
          _result.setStatusDesc(_tmpStatusDesc);
          _result.setCheckInDate(_tmpCheckInDate);
          _result.setDateAdded(_tmpDateAdded);
          _result.setTypFlag(_tmpTypFlag);
          final long _tmpId;
          // Id comes from the same single row as every field above.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _result.setId(_tmpId);
        } else {
          // When no row matches, the method returns null rather than throwing, so callers must
          // check the result before using it.
          _result = null;
        }
        return _result;
      } finally {
        // Closed on every path, including a null result or an exception during mapping.
        _stmt.close();
      }
    });
  }

  // Returns every row whose EncounterNo equals the argument, each as a new Reg.
  @Override
  public List<Reg> getByEncounterNo(final String encounterNo) {
    // There is no ORDER BY, so rows come back in whatever order SQLite scans them, not the date
    // order that getAll uses.
    final String _sql = "SELECT * FROM Reg WHERE EncounterNo = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null encounterNo binds SQL NULL. EncounterNo = NULL is never true in SQL, so the
        // result is an empty list even when rows with a NULL EncounterNo exist.
        if (encounterNo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, encounterNo);
        }
        // Column lookups and row mapping follow the same steps as getAll: names are resolved once,
        // then each row is copied into a new Reg.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Id");
        final int _columnIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospArea");
        final int _columnIndexOfHospName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospName");
        final int _columnIndexOfOpdDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdDate");
        final int _columnIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptCode");
        final int _columnIndexOfDeptName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptName");
        final int _columnIndexOfShiftNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ShiftNo");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Period");
        final int _columnIndexOfDocCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocCode");
        final int _columnIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocName");
        final int _columnIndexOfDeptRoom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptRoom");
        final int _columnIndexOfMaxSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "MaxSeqNo");
        final int _columnIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "SeqNo");
        final int _columnIndexOfChartNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ChartNo");
        final int _columnIndexOfIdNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "IdNo");
        final int _columnIndexOfEncounterNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "EncounterNo");
        final int _columnIndexOfCnclFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "CnclFlag");
        final int _columnIndexOfBuildDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "BuildDesc");
        final int _columnIndexOfPatName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "PatName");
        final int _columnIndexOfErrMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ErrMsg");
        final int _columnIndexOfRegPass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RegPass");
        final int _columnIndexOfRoomDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RoomDesc");
        final int _columnIndexOfSexType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "SexType");
        final int _columnIndexOfOpdStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdStatus");
        final int _columnIndexOfStatusDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "StatusDesc");
        final int _columnIndexOfCheckInDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "CheckInDate");
        final int _columnIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DateAdded");
        final int _columnIndexOfTypFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "TypFlag");
        // Empty when nothing matches, including the null-argument case above, and never null.
        final List<Reg> _result = new ArrayList<Reg>();
        // Every matching row is mapped; duplicates of the same EncounterNo each produce their own
        // Reg.
        while (_stmt.step()) {
          final Reg _item;
          final String _tmpHospArea;
          if (_stmt.isNull(_columnIndexOfHospArea)) {
            _tmpHospArea = null;
          } else {
            _tmpHospArea = _stmt.getText(_columnIndexOfHospArea);
          }
          final String _tmpHospName;
          if (_stmt.isNull(_columnIndexOfHospName)) {
            _tmpHospName = null;
          } else {
            _tmpHospName = _stmt.getText(_columnIndexOfHospName);
          }
          final String _tmpOpdDate;
          if (_stmt.isNull(_columnIndexOfOpdDate)) {
            _tmpOpdDate = null;
          } else {
            _tmpOpdDate = _stmt.getText(_columnIndexOfOpdDate);
          }
          final String _tmpDeptCode;
          if (_stmt.isNull(_columnIndexOfDeptCode)) {
            _tmpDeptCode = null;
          } else {
            _tmpDeptCode = _stmt.getText(_columnIndexOfDeptCode);
          }
          final String _tmpDeptName;
          if (_stmt.isNull(_columnIndexOfDeptName)) {
            _tmpDeptName = null;
          } else {
            _tmpDeptName = _stmt.getText(_columnIndexOfDeptName);
          }
          final String _tmpShiftNo;
          if (_stmt.isNull(_columnIndexOfShiftNo)) {
            _tmpShiftNo = null;
          } else {
            _tmpShiftNo = _stmt.getText(_columnIndexOfShiftNo);
          }
          final String _tmpPeriod;
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmpPeriod = null;
          } else {
            _tmpPeriod = _stmt.getText(_columnIndexOfPeriod);
          }
          final String _tmpDocCode;
          if (_stmt.isNull(_columnIndexOfDocCode)) {
            _tmpDocCode = null;
          } else {
            _tmpDocCode = _stmt.getText(_columnIndexOfDocCode);
          }
          final String _tmpDocName;
          if (_stmt.isNull(_columnIndexOfDocName)) {
            _tmpDocName = null;
          } else {
            _tmpDocName = _stmt.getText(_columnIndexOfDocName);
          }
          final String _tmpDeptRoom;
          if (_stmt.isNull(_columnIndexOfDeptRoom)) {
            _tmpDeptRoom = null;
          } else {
            _tmpDeptRoom = _stmt.getText(_columnIndexOfDeptRoom);
          }
          final String _tmpMaxSeqNo;
          if (_stmt.isNull(_columnIndexOfMaxSeqNo)) {
            _tmpMaxSeqNo = null;
          } else {
            _tmpMaxSeqNo = _stmt.getText(_columnIndexOfMaxSeqNo);
          }
          final String _tmpSeqNo;
          if (_stmt.isNull(_columnIndexOfSeqNo)) {
            _tmpSeqNo = null;
          } else {
            _tmpSeqNo = _stmt.getText(_columnIndexOfSeqNo);
          }
          final String _tmpChartNo;
          if (_stmt.isNull(_columnIndexOfChartNo)) {
            _tmpChartNo = null;
          } else {
            _tmpChartNo = _stmt.getText(_columnIndexOfChartNo);
          }
          final String _tmpIdNo;
          if (_stmt.isNull(_columnIndexOfIdNo)) {
            _tmpIdNo = null;
          } else {
            _tmpIdNo = _stmt.getText(_columnIndexOfIdNo);
          }
          final String _tmpEncounterNo;
          if (_stmt.isNull(_columnIndexOfEncounterNo)) {
            _tmpEncounterNo = null;
          } else {
            _tmpEncounterNo = _stmt.getText(_columnIndexOfEncounterNo);
          }
          final String _tmpCnclFlag;
          if (_stmt.isNull(_columnIndexOfCnclFlag)) {
            _tmpCnclFlag = null;
          } else {
            _tmpCnclFlag = _stmt.getText(_columnIndexOfCnclFlag);
          }
          final String _tmpBuildDesc;
          if (_stmt.isNull(_columnIndexOfBuildDesc)) {
            _tmpBuildDesc = null;
          } else {
            _tmpBuildDesc = _stmt.getText(_columnIndexOfBuildDesc);
          }
          final String _tmpPatName;
          if (_stmt.isNull(_columnIndexOfPatName)) {
            _tmpPatName = null;
          } else {
            _tmpPatName = _stmt.getText(_columnIndexOfPatName);
          }
          final String _tmpErrMsg;
          if (_stmt.isNull(_columnIndexOfErrMsg)) {
            _tmpErrMsg = null;
          } else {
            _tmpErrMsg = _stmt.getText(_columnIndexOfErrMsg);
          }
          final String _tmpRegPass;
          if (_stmt.isNull(_columnIndexOfRegPass)) {
            _tmpRegPass = null;
          } else {
            _tmpRegPass = _stmt.getText(_columnIndexOfRegPass);
          }
          final String _tmpRoomDesc;
          if (_stmt.isNull(_columnIndexOfRoomDesc)) {
            _tmpRoomDesc = null;
          } else {
            _tmpRoomDesc = _stmt.getText(_columnIndexOfRoomDesc);
          }
          final String _tmpSexType;
          if (_stmt.isNull(_columnIndexOfSexType)) {
            _tmpSexType = null;
          } else {
            _tmpSexType = _stmt.getText(_columnIndexOfSexType);
          }
          final String _tmpOpdStatus;
          if (_stmt.isNull(_columnIndexOfOpdStatus)) {
            _tmpOpdStatus = null;
          } else {
            _tmpOpdStatus = _stmt.getText(_columnIndexOfOpdStatus);
          }
          final String _tmpStatusDesc;
          if (_stmt.isNull(_columnIndexOfStatusDesc)) {
            _tmpStatusDesc = null;
          } else {
            _tmpStatusDesc = _stmt.getText(_columnIndexOfStatusDesc);
          }
          final String _tmpCheckInDate;
          if (_stmt.isNull(_columnIndexOfCheckInDate)) {
            _tmpCheckInDate = null;
          } else {
            _tmpCheckInDate = _stmt.getText(_columnIndexOfCheckInDate);
          }
          final long _tmpDateAdded;
          // A NULL DateAdded arrives as 0 here as well, since getLong has no null branch.
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded);
          final String _tmpTypFlag;
          if (_stmt.isNull(_columnIndexOfTypFlag)) {
            _tmpTypFlag = null;
          } else {
            _tmpTypFlag = _stmt.getText(_columnIndexOfTypFlag);
          }
          // Created with the no-argument constructor and filled through setters, as in the other
          // read methods.
          _item = new Reg();
          _item.setHospArea(_tmpHospArea);
          _item.setHospName(_tmpHospName);
          _item.setOpdDate(_tmpOpdDate);
          _item.setDeptCode(_tmpDeptCode);
          _item.setDeptName(_tmpDeptName);
          _item.setShiftNo(_tmpShiftNo);
          _item.setPeriod(_tmpPeriod);
          _item.setDocCode(_tmpDocCode);
          _item.setDocName(_tmpDocName);
          _item.setDeptRoom(_tmpDeptRoom);
          _item.setMaxSeqNo(_tmpMaxSeqNo);
          _item.setSeqNo(_tmpSeqNo);
          _item.setChartNo(_tmpChartNo);
          _item.setIdNo(_tmpIdNo);
          _item.setEncounterNo(_tmpEncounterNo);
          _item.setCnclFlag(_tmpCnclFlag);
          _item.setBuildDesc(_tmpBuildDesc);
          _item.setPatName(_tmpPatName);
          _item.setErrMsg(_tmpErrMsg);
          _item.setRegPass(_tmpRegPass);
          _item.setRoomDesc(_tmpRoomDesc);
          _item.setSexType(_tmpSexType);
          _item.setOpdStatus(_tmpOpdStatus);
          _item.setStatusDesc(_tmpStatusDesc);
          _item.setCheckInDate(_tmpCheckInDate);
          _item.setDateAdded(_tmpDateAdded);
          _item.setTypFlag(_tmpTypFlag);
          final long _tmpId;
          // Id comes from the same current row as the fields above and is applied last.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          _result.add(_item);
        }
        // Returned inside try, so the finally block closes the statement first.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes every row in one statement. The table and its schema stay in place, and an empty table
  // is left unchanged without an error.
  @Override
  public void deleteAll() {
    final String _sql = "DELETE FROM Reg";
    // Runs on a writable connection inside a transaction, like the adapter-based writes, and
    // blocks until the delete completes.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE produces no result rows, so a single step() executes it and its return value is
        // not needed.
        _stmt.step();
        return null;
      } finally {
        // Closes the statement even if step() throws.
        _stmt.close();
      }
    });
  }

  // Returns an empty list: every column above is bound and read directly as text or long, so no
  // type converter is involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
