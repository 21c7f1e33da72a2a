/*
 * Stores, reads, counts and deletes CallNo rows in a Room database. Writes go through three entity
 * adapters built once in the constructor. Reads prepare their SQL directly, bind the filter
 * arguments and map each result row to a fresh CallNo. Each of the seven data methods blocks the
 * caller through DBUtil.performBlocking. Writes request a writable connection inside a
 * transaction, and reads request a read-only one outside a transaction. Single-row writes match on
 * Id, while queries and the bulk delete match on HospArea plus DeptCode, optionally narrowed by
 * ShiftNo; eleven nullable text columns map to String properties, and Id and DateAdded travel as
 * longs.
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
public final class CallNoDao_Impl implements CallNoDao {
  // Database whose connections every data method borrows through performBlocking; it is the only
  // state the methods share besides the adapters.
  private final RoomDatabase __db;

  // Insert adapter whose SQL and binding are fixed at construction and reused for every insert
  // call.
  private final EntityInsertAdapter<CallNo> __insertionAdapterOfCallNo;

  // Delete adapter keyed only by Id, so every other field of the passed entity is ignored.
  private final EntityDeleteOrUpdateAdapter<CallNo> __deletionAdapterOfCallNo;

  // Update adapter that rewrites all thirteen columns of the row whose Id matches the entity's Id.
  private final EntityDeleteOrUpdateAdapter<CallNo> __updateAdapterOfCallNo;

  // Builds all three adapters eagerly so later calls only bind values and execute them.
  public CallNoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallNo = new EntityInsertAdapter<CallNo>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an Id of 0 into NULL, so a new CallNo left at id 0 lets SQLite assign the
        // key when Id is an integer primary key. OR ABORT makes a constraint violation, such as a
        // duplicate Id, throw instead of replacing the row.
        return "INSERT OR ABORT INTO `CallNo` (`Id`,`HospArea`,`DeptCode`,`DeptName`,`ShiftNo`,`Period`,`DocName`,`DeptRoom`,`RoomDesc`,`MaxSeqNo`,`MaxCount`,`MaxOpdCnt`,`DateAdded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final CallNo entity) {
        // Placeholder indexes 1 to 13 follow the column order of the INSERT list, so reordering
        // either side shifts values into the wrong columns.
        statement.bindLong(1, entity.getId());
        // Each nullable String is checked so that a null field becomes SQL NULL instead of being
        // passed to bindText; the same pattern repeats for all eleven text columns.
        if (entity.getHospArea() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getHospArea());
        }
        if (entity.getDeptCode() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDeptCode());
        }
        if (entity.getDeptName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDeptName());
        }
        if (entity.getShiftNo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getShiftNo());
        }
        if (entity.getPeriod() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPeriod());
        }
        if (entity.getDocName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDocName());
        }
        if (entity.getDeptRoom() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDeptRoom());
        }
        if (entity.getRoomDesc() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getRoomDesc());
        }
        if (entity.getMaxSeqNo() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getMaxSeqNo());
        }
        if (entity.getMaxCount() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getMaxCount());
        }
        if (entity.getMaxOpdCnt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getMaxOpdCnt());
        }
        // DateAdded is a primitive long, so it is bound without a null check.
        statement.bindLong(13, entity.getDateAdded());
      }
    };
    this.__deletionAdapterOfCallNo = new EntityDeleteOrUpdateAdapter<CallNo>() {
      @Override
      @NonNull
      protected String createQuery() {
        // When no row has this Id the statement changes nothing and raises no error.
        return "DELETE FROM `CallNo` WHERE `Id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final CallNo entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfCallNo = new EntityDeleteOrUpdateAdapter<CallNo>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Id is set to the same value the WHERE clause matches, so an update can never move a row
        // to a different key.
        return "UPDATE OR ABORT `CallNo` SET `Id` = ?,`HospArea` = ?,`DeptCode` = ?,`DeptName` = ?,`ShiftNo` = ?,`Period` = ?,`DocName` = ?,`DeptRoom` = ?,`RoomDesc` = ?,`MaxSeqNo` = ?,`MaxCount` = ?,`MaxOpdCnt` = ?,`DateAdded` = ? WHERE `Id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final CallNo entity) {
        // Indexes 1 to 13 fill the SET list in column order, and index 14 fills the WHERE clause.
        statement.bindLong(1, entity.getId());
        if (entity.getHospArea() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getHospArea());
        }
        if (entity.getDeptCode() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDeptCode());
        }
        if (entity.getDeptName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDeptName());
        }
        if (entity.getShiftNo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getShiftNo());
        }
        if (entity.getPeriod() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPeriod());
        }
        if (entity.getDocName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDocName());
        }
        if (entity.getDeptRoom() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDeptRoom());
        }
        if (entity.getRoomDesc() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getRoomDesc());
        }
        if (entity.getMaxSeqNo() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getMaxSeqNo());
        }
        if (entity.getMaxCount() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getMaxCount());
        }
        if (entity.getMaxOpdCnt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getMaxOpdCnt());
        }
        statement.bindLong(13, entity.getDateAdded());
        // The WHERE placeholder reuses getId(), so the entity must carry the Id of an existing row
        // for anything to change.
        statement.bindLong(14, entity.getId());
      }
    };
  }

  @Override
  public void insert(final CallNo callNo) {
    // The flags request a writable connection inside a transaction; the lambda returns null
    // because insert yields no result.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfCallNo.insert(_connection, callNo);
      return null;
    });
  }

  @Override
  public void delete(final CallNo callNo) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs the DELETE and the affected-row count is discarded, so the caller cannot tell
      // whether a row existed.
      __deletionAdapterOfCallNo.handle(_connection, callNo);
      return null;
    });
  }

  // If no row has the entity's Id, nothing is written and no exception is thrown.
  @Override
  public void update(final CallNo callNo) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // As with delete, the count of updated rows is dropped here.
      __updateAdapterOfCallNo.handle(_connection, callNo);
      return null;
    });
  }

  @Override
  public List<CallNo> getAll(final String HospArea, final String DeptCode) {
    // Rows come back sorted by Id in ascending order.
    final String _sql = "SELECT * FROM CallNo WHERE HospArea = ? AND DeptCode = ? ORDER BY Id";
    // The flags request a read-only connection with no transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _statement = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument binds SQL NULL, and `= NULL` is never true in SQL, so a null HospArea or
        // DeptCode yields an empty list rather than the rows whose column is null.
        if (HospArea == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, HospArea);
        }
        _argIndex = 2;
        if (DeptCode == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, DeptCode);
        }
        // Column positions are resolved once, before stepping. The lookup throws if the SELECT *
        // result lacks any of the named columns, for example after a schema change.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Id");
        final int _cursorIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "HospArea");
        final int _cursorIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptCode");
        final int _cursorIndexOfDeptName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptName");
        final int _cursorIndexOfShiftNo = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "ShiftNo");
        final int _cursorIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Period");
        final int _cursorIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DocName");
        final int _cursorIndexOfDeptRoom = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptRoom");
        final int _cursorIndexOfRoomDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "RoomDesc");
        final int _cursorIndexOfMaxSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "MaxSeqNo");
        final int _cursorIndexOfMaxCount = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "MaxCount");
        final int _cursorIndexOfMaxOpdCnt = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "MaxOpdCnt");
        final int _cursorIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DateAdded");
        // Returns an empty list, never null, when no rows match.
        final List<CallNo> _result = new ArrayList<CallNo>();
        // Each step advances one row and returns false after the last one, ending the loop.
        while (_statement.step()) {
          final CallNo _item;
          _item = new CallNo();
          // Id is read as a long with no null check, unlike the text columns.
          _item.setId(_statement.getLong(_cursorIndexOfId));
          if (_statement.isNull(_cursorIndexOfHospArea)) {
            _item.setHospArea(null);
          } else {
            _item.setHospArea(_statement.getText(_cursorIndexOfHospArea));
          }
          if (_statement.isNull(_cursorIndexOfDeptCode)) {
            _item.setDeptCode(null);
          } else {
            _item.setDeptCode(_statement.getText(_cursorIndexOfDeptCode));
          }
          if (_statement.isNull(_cursorIndexOfDeptName)) {
            _item.setDeptName(null);
          } else {
            _item.setDeptName(_statement.getText(_cursorIndexOfDeptName));
          }
          if (_statement.isNull(_cursorIndexOfShiftNo)) {
            _item.setShiftNo(null);
          } else {
            _item.setShiftNo(_statement.getText(_cursorIndexOfShiftNo));
          }
          if (_statement.isNull(_cursorIndexOfPeriod)) {
            _item.setPeriod(null);
          } else {
            _item.setPeriod(_statement.getText(_cursorIndexOfPeriod));
          }
          if (_statement.isNull(_cursorIndexOfDocName)) {
            _item.setDocName(null);
          } else {
            _item.setDocName(_statement.getText(_cursorIndexOfDocName));
          }
          if (_statement.isNull(_cursorIndexOfDeptRoom)) {
            _item.setDeptRoom(null);
          } else {
            _item.setDeptRoom(_statement.getText(_cursorIndexOfDeptRoom));
          }
          if (_statement.isNull(_cursorIndexOfRoomDesc)) {
            _item.setRoomDesc(null);
          } else {
            _item.setRoomDesc(_statement.getText(_cursorIndexOfRoomDesc));
          }
          if (_statement.isNull(_cursorIndexOfMaxSeqNo)) {
            _item.setMaxSeqNo(null);
          } else {
            _item.setMaxSeqNo(_statement.getText(_cursorIndexOfMaxSeqNo));
          }
          if (_statement.isNull(_cursorIndexOfMaxCount)) {
            _item.setMaxCount(null);
          } else {
            _item.setMaxCount(_statement.getText(_cursorIndexOfMaxCount));
          }
          if (_statement.isNull(_cursorIndexOfMaxOpdCnt)) {
            _item.setMaxOpdCnt(null);
          } else {
            _item.setMaxOpdCnt(_statement.getText(_cursorIndexOfMaxOpdCnt));
          }
          _item.setDateAdded(_statement.getLong(_cursorIndexOfDateAdded));
          _result.add(_item);
        }
        return _result;
      } finally {
        // The finally block closes the statement even when binding, reading or a setter throws.
        _statement.close();
      }
    });
  }

  @Override
  public List<CallNo> getAllByShiftNo(final String HospArea, final String DeptCode,
      final String ShiftNo) {
    // There is no ORDER BY here, so row order is left to SQLite, unlike getAll, which sorts by Id.
    final String _sql = "SELECT * FROM CallNo WHERE HospArea = ? AND DeptCode = ? AND ShiftNo = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _statement = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (HospArea == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, HospArea);
        }
        _argIndex = 2;
        if (DeptCode == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, DeptCode);
        }
        // The third filter narrows to one ShiftNo; a null value matches nothing, for the same
        // reason as the other filters.
        _argIndex = 3;
        if (ShiftNo == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, ShiftNo);
        }
        // Mapping is identical to getAll, so a column added to CallNo must be handled in both
        // methods.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Id");
        final int _cursorIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "HospArea");
        final int _cursorIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptCode");
        final int _cursorIndexOfDeptName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptName");
        final int _cursorIndexOfShiftNo = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "ShiftNo");
        final int _cursorIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Period");
        final int _cursorIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DocName");
        final int _cursorIndexOfDeptRoom = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptRoom");
        final int _cursorIndexOfRoomDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "RoomDesc");
        final int _cursorIndexOfMaxSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "MaxSeqNo");
        final int _cursorIndexOfMaxCount = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "MaxCount");
        final int _cursorIndexOfMaxOpdCnt = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "MaxOpdCnt");
        final int _cursorIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DateAdded");
        final List<CallNo> _result = new ArrayList<CallNo>();
        while (_statement.step()) {
          final CallNo _item;
          _item = new CallNo();
          _item.setId(_statement.getLong(_cursorIndexOfId));
          if (_statement.isNull(_cursorIndexOfHospArea)) {
            _item.setHospArea(null);
          } else {
            _item.setHospArea(_statement.getText(_cursorIndexOfHospArea));
          }
          if (_statement.isNull(_cursorIndexOfDeptCode)) {
            _item.setDeptCode(null);
          } else {
            _item.setDeptCode(_statement.getText(_cursorIndexOfDeptCode));
          }
          if (_statement.isNull(_cursorIndexOfDeptName)) {
            _item.setDeptName(null);
          } else {
            _item.setDeptName(_statement.getText(_cursorIndexOfDeptName));
          }
          if (_statement.isNull(_cursorIndexOfShiftNo)) {
            _item.setShiftNo(null);
          } else {
            _item.setShiftNo(_statement.getText(_cursorIndexOfShiftNo));
          }
          if (_statement.isNull(_cursorIndexOfPeriod)) {
            _item.setPeriod(null);
          } else {
            _item.setPeriod(_statement.getText(_cursorIndexOfPeriod));
          }
          if (_statement.isNull(_cursorIndexOfDocName)) {
            _item.setDocName(null);
          } else {
            _item.setDocName(_statement.getText(_cursorIndexOfDocName));
          }
          if (_statement.isNull(_cursorIndexOfDeptRoom)) {
            _item.setDeptRoom(null);
          } else {
            _item.setDeptRoom(_statement.getText(_cursorIndexOfDeptRoom));
          }
          if (_statement.isNull(_cursorIndexOfRoomDesc)) {
            _item.setRoomDesc(null);
          } else {
            _item.setRoomDesc(_statement.getText(_cursorIndexOfRoomDesc));
          }
          if (_statement.isNull(_cursorIndexOfMaxSeqNo)) {
            _item.setMaxSeqNo(null);
          } else {
            _item.setMaxSeqNo(_statement.getText(_cursorIndexOfMaxSeqNo));
          }
          if (_statement.isNull(_cursorIndexOfMaxCount)) {
            _item.setMaxCount(null);
          } else {
            _item.setMaxCount(_statement.getText(_cursorIndexOfMaxCount));
          }
          if (_statement.isNull(_cursorIndexOfMaxOpdCnt)) {
            _item.setMaxOpdCnt(null);
          } else {
            _item.setMaxOpdCnt(_statement.getText(_cursorIndexOfMaxOpdCnt));
          }
          _item.setDateAdded(_statement.getLong(_cursorIndexOfDateAdded));
          _result.add(_item);
        }
        return _result;
      } finally {
        _statement.close();
      }
    });
  }

  @Override
  public int countByShiftNo(final String HospArea, final String DeptCode, final String ShiftNo) {
    // count(Id) counts matching rows whose Id is not null.
    final String _sql = "SELECT count(Id) FROM CallNo WHERE HospArea = ? AND DeptCode = ? AND ShiftNo = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _statement = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (HospArea == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, HospArea);
        }
        _argIndex = 2;
        if (DeptCode == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, DeptCode);
        }
        _argIndex = 3;
        if (ShiftNo == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindText(_argIndex, ShiftNo);
        }
        final int _result;
        // An aggregate without GROUP BY always yields one row, so zero matches read as 0 from
        // count itself. The else branch is only a fallback; three matching rows give 3.
        if (_statement.step()) {
          // The long count is narrowed to int.
          _result = (int) _statement.getLong(0);
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _statement.close();
      }
    });
  }

  @Override
  public void deleteAll(final String hospArea, final String deptCode) {
    // Removes every row for this HospArea and DeptCode across all shifts; a null argument matches
    // and deletes nothing.
    final String _sql = "DELETE FROM CallNo WHERE HospArea = ? AND DeptCode = ?";
    // Runs in a writable transaction, so the bulk delete either applies in full or not at all.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (hospArea == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, hospArea);
        }
        _argIndex = 2;
        if (deptCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deptCode);
        }
        // A single step executes the DELETE; it returns no rows, so the result is ignored.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Empty because every column maps directly to a String or a long, so no type converters are
  // needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
