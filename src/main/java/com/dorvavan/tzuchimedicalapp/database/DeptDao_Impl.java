/*
 * Every call goes through DBUtil.performBlocking: reads ask for a read-only connection, and writes
 * ask for a writable one inside a transaction. The two list reads share query, which binds the
 * area and an optional name pattern and maps each row, in Id order, to a new Dept. insert uses an
 * adapter built once in the constructor.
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
 * Room data-access object for the Dept table, in the form of the other *_Impl files. Each method
 * blocks until its database call finishes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeptDao_Impl implements DeptDao {
  private final RoomDatabase __db;

  // Holds the insert SQL and the way a Dept binds to it, built once for the life of this DAO.
  private final EntityInsertAdapter<Dept> __insertionAdapterOfDept;

  public DeptDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDept = new EntityInsertAdapter<Dept>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so the database assigns a new key. A nonzero id is
        // written as given, and OR ABORT makes a clashing key fail the insert with an exception.
        return "INSERT OR ABORT INTO `Dept` (`Id`,`HospArea`,`DeptCode`,`DeptName`,`RecentFlag`,`Flag`,`DateAdded`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Dept entity) {
        // Placeholder numbers follow the column list above, one to seven.
        statement.bindLong(1, entity.getId());
        statement.bindText(2, entity.getHospArea());
        statement.bindText(3, entity.getDeptCode());
        statement.bindText(4, entity.getDeptName());
        statement.bindText(5, entity.getRecentFlag());
        // SQLite has no boolean type, so flag is stored as 1 or 0.
        statement.bindLong(6, entity.getFlag() ? 1 : 0);
        statement.bindLong(7, entity.getDateAdded());
      }
    };
  }

  @Override
  public void insert(@NonNull final Dept dept) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfDept.insert(_connection, dept);
      return null;
    });
  }

  @Override
  public int count(@NonNull final String hospArea, final long dayStart) {
    final String _sql = "SELECT count(Id) FROM Dept WHERE HospArea = ? AND DateAdded >= ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _statement = _connection.prepare(_sql);
      try {
        _statement.bindText(1, hospArea);
        _statement.bindLong(2, dayStart);
        // count always yields one row, so the 0 is only a guard. An area with three rows added at
        // or after dayStart gives 3.
        return _statement.step() ? (int) _statement.getLong(0) : 0;
      } finally {
        _statement.close();
      }
    });
  }

  @Override
  @NonNull
  public List<Dept> getAll(@NonNull final String hospArea) {
    // Passing null as keyword makes query bind one parameter, matching the single placeholder in
    // this SQL.
    return query("SELECT * FROM Dept WHERE HospArea = ? ORDER BY Id", hospArea, null);
  }

  @Override
  @NonNull
  public List<Dept> getAllByKeyword(@NonNull final String hospArea, @NonNull final String keyword) {
    // keyword goes to LIKE as given, so the caller adds any % wildcards.
    return query("SELECT * FROM Dept WHERE HospArea = ? AND DeptName LIKE ? ORDER BY Id", hospArea, keyword);
  }

  private List<Dept> query(final String _sql, final String hospArea, final String keyword) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _statement = _connection.prepare(_sql);
      try {
        _statement.bindText(1, hospArea);
        if (keyword != null) {
          _statement.bindText(2, keyword);
        }
        // Columns are looked up by name after binding, so SELECT * may return them in any order.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Id");
        final int _cursorIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "HospArea");
        final int _cursorIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptCode");
        final int _cursorIndexOfDeptName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DeptName");
        final int _cursorIndexOfRecentFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "RecentFlag");
        final int _cursorIndexOfFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Flag");
        final int _cursorIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DateAdded");
        final List<Dept> _result = new ArrayList<Dept>();
        while (_statement.step()) {
          final Dept _item = new Dept();
          _item.setId(_statement.getLong(_cursorIndexOfId));
          _item.setHospArea(_statement.getText(_cursorIndexOfHospArea));
          _item.setDeptCode(_statement.getText(_cursorIndexOfDeptCode));
          _item.setDeptName(_statement.getText(_cursorIndexOfDeptName));
          _item.setRecentFlag(_statement.getText(_cursorIndexOfRecentFlag));
          // Any nonzero value reads back as true.
          _item.setFlag(_statement.getLong(_cursorIndexOfFlag) != 0);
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
  public void deleteAll(@NonNull final String hospArea) {
    final String _sql = "DELETE FROM Dept WHERE HospArea = ?";
    // Runs on a writable connection inside a transaction, like insert.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindText(1, hospArea);
        // One step runs the DELETE, which returns no rows.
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
