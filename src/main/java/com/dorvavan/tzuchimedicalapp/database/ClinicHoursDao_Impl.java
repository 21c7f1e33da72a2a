/*
 * Reads an area's clinic hours: getAll runs one query on a read-only connection and maps each row,
 * in Id order, into a new ClinicHours.
 */
package com.dorvavan.tzuchimedicalapp.database;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data-access object for the ClinicHours table, in the form of the other *_Impl files.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClinicHoursDao_Impl implements ClinicHoursDao {
  private final RoomDatabase __db;

  public ClinicHoursDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  @NonNull
  public List<ClinicHours> getAll(@NonNull final String hospArea) {
    final String _sql = "SELECT * FROM ClinicHours WHERE HospArea = ? ORDER BY Id";
    // The flags ask for a read-only connection without a transaction; the call blocks the calling
    // thread until the list is built.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _statement = _connection.prepare(_sql);
      try {
        _statement.bindText(1, hospArea);
        // Columns are found by name, so a renamed column fails here with an exception instead of
        // reading the wrong field.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Id");
        final int _cursorIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "HospArea");
        final int _cursorIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "Content");
        final int _cursorIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "DateAdded");
        final List<ClinicHours> _result = new ArrayList<ClinicHours>();
        // Each step gives one row; no match gives an empty list, not null.
        while (_statement.step()) {
          final ClinicHours _item = new ClinicHours();
          _item.setId(_statement.getLong(_cursorIndexOfId));
          _item.setHospArea(_statement.getText(_cursorIndexOfHospArea));
          _item.setContent(_statement.getText(_cursorIndexOfContent));
          _item.setDateAdded(_statement.getLong(_cursorIndexOfDateAdded));
          _result.add(_item);
        }
        return _result;
      } finally {
        _statement.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
