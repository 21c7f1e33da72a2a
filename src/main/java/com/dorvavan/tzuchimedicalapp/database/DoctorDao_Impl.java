/*
 * Stores and reads doctors by area and department. Both getAll overloads hand their SQL to query,
 * which binds the area, the department and, when given, a doctor code, then maps each row, in Id
 * order, to a new Doctor. insert and deleteAll run on a writable connection inside a transaction.
 */
package com.dorvavan.tzuchimedicalapp.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data-access object for the Doctor table, in the form of the other *_Impl files. Each method
 * blocks until its database call finishes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DoctorDao_Impl implements DoctorDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert.
  private final EntityInsertAdapter<Doctor> __insertionAdapterOfDoctor;

  public DoctorDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDoctor = new EntityInsertAdapter<Doctor>() {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 binds as NULL, so the database picks the key; OR ABORT makes an insert with a
        // taken key throw.
        return "INSERT OR ABORT INTO `Doctor` (`Id`,`HospArea`,`DeptCode`,`DocCode`,`DocName`,`DateAdded`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Doctor entity) {
        // Bind positions one to six follow the column order written in the SQL.
        statement.bindLong(1, entity.getId());
        statement.bindText(2, entity.getHospArea());
        statement.bindText(3, entity.getDeptCode());
        statement.bindText(4, entity.getDocCode());
        statement.bindText(5, entity.getDocName());
        statement.bindLong(6, entity.getDateAdded());
      }
    };
  }

  @Override
  public void insert(@NonNull final Doctor doctor) {
    // Blocks until the row is written; a failed insert throws to the caller.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfDoctor.insert(_connection, doctor);
      return null;
    });
  }

  @Override
  @NonNull
  public List<Doctor> getAll(@NonNull final String hospArea, @NonNull final String deptCode) {
    // docCode is null here, so query binds only the two placeholders this SQL has.
    return query("SELECT * FROM Doctor WHERE HospArea = ? AND DeptCode = ? ORDER BY Id", hospArea, deptCode, null);
  }

  @Override
  @NonNull
  public List<Doctor> getAll(@NonNull final String hospArea, @NonNull final String deptCode,
      @NonNull final String docCode) {
    // Returns a list, which is empty when no row has that code.
    return query("SELECT * FROM Doctor WHERE HospArea = ? AND DeptCode = ? AND DocCode = ? ORDER BY Id", hospArea, deptCode, docCode);
  }

  private List<Doctor> query(final String _sql, final String hospArea, final String deptCode,
      final String docCode) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _statement = _connection.prepare(_sql);
      try {
        _statement.bindText(1, hospArea);
        _statement.bindText(2, deptCode);
        // Binding must match the placeholders, and a third value exists only in the three-key SQL.
        if (docCode != null) {
          _statement.bindText(3, docCode);
        }
        // Columns are resolved by name, so their order in the table does not matter; a missing
        // column throws.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Id");
        final int _cursorIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "HospArea");
        final int _cursorIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptCode");
        final int _cursorIndexOfDocCode = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DocCode");
        final int _cursorIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DocName");
        final int _cursorIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DateAdded");
        final List<Doctor> _result = new ArrayList<Doctor>();
        // Each step reads one row until none are left.
        while (_statement.step()) {
          final Doctor _item = new Doctor();
          _item.setId(_statement.getLong(_cursorIndexOfId));
          _item.setHospArea(_statement.getText(_cursorIndexOfHospArea));
          _item.setDeptCode(_statement.getText(_cursorIndexOfDeptCode));
          _item.setDocCode(_statement.getText(_cursorIndexOfDocCode));
          _item.setDocName(_statement.getText(_cursorIndexOfDocName));
          _item.setDateAdded(_statement.getLong(_cursorIndexOfDateAdded));
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closed in finally, so the statement is freed on every exit.
        _statement.close();
      }
    });
  }

  @Override
  public void deleteAll(@NonNull final String hospArea, @NonNull final String deptCode) {
    // Clears one department's doctors in that area; other departments stay.
    final String _sql = "DELETE FROM Doctor WHERE HospArea = ? AND DeptCode = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindText(1, hospArea);
        _stmt.bindText(2, deptCode);
        // A single step is enough to run the DELETE.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
