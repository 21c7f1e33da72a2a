package com.dorvavan.tzuchimedicalapp.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleDao_Impl implements ScheduleDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<Schedule> __insertAdapterOfSchedule;

  private final EntityDeleteOrUpdateAdapter<Schedule> __deleteAdapterOfSchedule;

  private final EntityDeleteOrUpdateAdapter<Schedule> __updateAdapterOfSchedule;

  public ScheduleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSchedule = new EntityInsertAdapter<Schedule>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) lets SQLite assign a new row id when Id is 0.
        return "INSERT OR ABORT INTO `Schedule` (`Id`,`HospArea`,`DeptCode`,`OpdDate`,`ShiftNo`,`Period`,`DocCode`,`DocName`,`DeptRoom`,`RoomDesc`,`OpdCnt`,`Nextnum`,`TeachFlag`,`IsTeach`,`DateAdded`,`TypFlag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Schedule entity) {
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
        if (entity.getOpdDate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getOpdDate());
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
        if (entity.getDocCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDocCode());
        }
        if (entity.getDocName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDocName());
        }
        if (entity.getDeptRoom() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDeptRoom());
        }
        if (entity.getRoomDesc() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getRoomDesc());
        }
        if (entity.getOpdCnt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getOpdCnt());
        }
        if (entity.getNextnum() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getNextnum());
        }
        if (entity.getTeachFlag() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getTeachFlag());
        }
        final int _tmp = entity.getIsTeach() ? 1 : 0;
        statement.bindLong(14, _tmp);
        statement.bindLong(15, entity.getDateAdded());
        if (entity.getTypFlag() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getTypFlag());
        }
      }
    };
    this.__deleteAdapterOfSchedule = new EntityDeleteOrUpdateAdapter<Schedule>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `Schedule` WHERE `Id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Schedule entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfSchedule = new EntityDeleteOrUpdateAdapter<Schedule>() {
      @Override
      protected @NonNull String createQuery() {
        return "UPDATE OR ABORT `Schedule` SET `Id` = ?,`HospArea` = ?,`DeptCode` = ?,`OpdDate` = ?,`ShiftNo` = ?,`Period` = ?,`DocCode` = ?,`DocName` = ?,`DeptRoom` = ?,`RoomDesc` = ?,`OpdCnt` = ?,`Nextnum` = ?,`TeachFlag` = ?,`IsTeach` = ?,`DateAdded` = ?,`TypFlag` = ? WHERE `Id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Schedule entity) {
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
        if (entity.getOpdDate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getOpdDate());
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
        if (entity.getDocCode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDocCode());
        }
        if (entity.getDocName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDocName());
        }
        if (entity.getDeptRoom() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDeptRoom());
        }
        if (entity.getRoomDesc() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getRoomDesc());
        }
        if (entity.getOpdCnt() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getOpdCnt());
        }
        if (entity.getNextnum() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getNextnum());
        }
        if (entity.getTeachFlag() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getTeachFlag());
        }
        final int _tmp = entity.getIsTeach() ? 1 : 0;
        statement.bindLong(14, _tmp);
        statement.bindLong(15, entity.getDateAdded());
        if (entity.getTypFlag() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getTypFlag());
        }
        statement.bindLong(17, entity.getId());
      }
    };
  }

  @Override
  public void insert(@NonNull final Schedule schedule) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSchedule.insert(_connection, schedule);
      return null;
    });
  }

  @Override
  public void delete(@NonNull final Schedule schedule) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfSchedule.handle(_connection, schedule);
      return null;
    });
  }

  @Override
  public void update(@NonNull final Schedule schedule) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfSchedule.handle(_connection, schedule);
      return null;
    });
  }

  @Override
  @Nullable
  public String minOpdDate(@NonNull final String hospArea, @NonNull final String deptCode) {
    final String _sql = "SELECT min(OpdDate) FROM Schedule WHERE HospArea = ? AND DeptCode = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public String maxOpdDate(@NonNull final String hospArea, @NonNull final String deptCode) {
    final String _sql = "SELECT max(OpdDate) FROM Schedule WHERE HospArea = ? AND DeptCode = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public String minOpdDateByDateRange(@NonNull final String hospArea,
      @NonNull final String deptCode, @NonNull final String minDate,
      @NonNull final String maxDate) {
    final String _sql = "SELECT min(OpdDate) FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND OpdDate BETWEEN ? AND ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (minDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, minDate);
        }
        _argIndex = 4;
        if (maxDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, maxDate);
        }
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countByOpdDate(@NonNull final String hospArea, @NonNull final String deptCode,
      @NonNull final String opdDate) {
    final String _sql = "SELECT count(Id) FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND  OpdDate = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (opdDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, opdDate);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countByOpdDate(@NonNull final String hospArea, @NonNull final String deptCode,
      @NonNull final String opdDate, @NonNull final String docCode) {
    final String _sql = "SELECT count(Id) FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND  OpdDate = ? AND DocCode = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (opdDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, opdDate);
        }
        _argIndex = 4;
        if (docCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, docCode);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countByShiftNo(@NonNull final String hospArea, @NonNull final String deptCode,
      @NonNull final String opdDate, @NonNull final String shiftNo) {
    final String _sql = "SELECT count(Id) FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND OpdDate = ? AND ShiftNo = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (opdDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, opdDate);
        }
        _argIndex = 4;
        if (shiftNo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, shiftNo);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public List<Schedule> getAllByShiftNo(@NonNull final String hospArea,
      @NonNull final String deptCode, @NonNull final String opdDate,
      @NonNull final String shiftNo) {
    final String _sql = "SELECT * FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND OpdDate = ? AND ShiftNo = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (opdDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, opdDate);
        }
        _argIndex = 4;
        if (shiftNo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, shiftNo);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Id");
        final int _columnIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospArea");
        final int _columnIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptCode");
        final int _columnIndexOfOpdDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdDate");
        final int _columnIndexOfShiftNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ShiftNo");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Period");
        final int _columnIndexOfDocCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocCode");
        final int _columnIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocName");
        final int _columnIndexOfDeptRoom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptRoom");
        final int _columnIndexOfRoomDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RoomDesc");
        final int _columnIndexOfOpdCnt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdCnt");
        final int _columnIndexOfNextnum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Nextnum");
        final int _columnIndexOfTeachFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "TeachFlag");
        final int _columnIndexOfIsTeach = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "IsTeach");
        final int _columnIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DateAdded");
        final int _columnIndexOfTypFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "TypFlag");
        final List<Schedule> _result = new ArrayList<Schedule>();
        while (_stmt.step()) {
          final Schedule _item;
          _item = new Schedule();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpHospArea;
          if (_stmt.isNull(_columnIndexOfHospArea)) {
            _tmpHospArea = null;
          } else {
            _tmpHospArea = _stmt.getText(_columnIndexOfHospArea);
          }
          _item.setHospArea(_tmpHospArea);
          final String _tmpDeptCode;
          if (_stmt.isNull(_columnIndexOfDeptCode)) {
            _tmpDeptCode = null;
          } else {
            _tmpDeptCode = _stmt.getText(_columnIndexOfDeptCode);
          }
          _item.setDeptCode(_tmpDeptCode);
          final String _tmpOpdDate;
          if (_stmt.isNull(_columnIndexOfOpdDate)) {
            _tmpOpdDate = null;
          } else {
            _tmpOpdDate = _stmt.getText(_columnIndexOfOpdDate);
          }
          _item.setOpdDate(_tmpOpdDate);
          final String _tmpShiftNo;
          if (_stmt.isNull(_columnIndexOfShiftNo)) {
            _tmpShiftNo = null;
          } else {
            _tmpShiftNo = _stmt.getText(_columnIndexOfShiftNo);
          }
          _item.setShiftNo(_tmpShiftNo);
          final String _tmpPeriod;
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmpPeriod = null;
          } else {
            _tmpPeriod = _stmt.getText(_columnIndexOfPeriod);
          }
          _item.setPeriod(_tmpPeriod);
          final String _tmpDocCode;
          if (_stmt.isNull(_columnIndexOfDocCode)) {
            _tmpDocCode = null;
          } else {
            _tmpDocCode = _stmt.getText(_columnIndexOfDocCode);
          }
          _item.setDocCode(_tmpDocCode);
          final String _tmpDocName;
          if (_stmt.isNull(_columnIndexOfDocName)) {
            _tmpDocName = null;
          } else {
            _tmpDocName = _stmt.getText(_columnIndexOfDocName);
          }
          _item.setDocName(_tmpDocName);
          final String _tmpDeptRoom;
          if (_stmt.isNull(_columnIndexOfDeptRoom)) {
            _tmpDeptRoom = null;
          } else {
            _tmpDeptRoom = _stmt.getText(_columnIndexOfDeptRoom);
          }
          _item.setDeptRoom(_tmpDeptRoom);
          final String _tmpRoomDesc;
          if (_stmt.isNull(_columnIndexOfRoomDesc)) {
            _tmpRoomDesc = null;
          } else {
            _tmpRoomDesc = _stmt.getText(_columnIndexOfRoomDesc);
          }
          _item.setRoomDesc(_tmpRoomDesc);
          final String _tmpOpdCnt;
          if (_stmt.isNull(_columnIndexOfOpdCnt)) {
            _tmpOpdCnt = null;
          } else {
            _tmpOpdCnt = _stmt.getText(_columnIndexOfOpdCnt);
          }
          _item.setOpdCnt(_tmpOpdCnt);
          final String _tmpNextnum;
          if (_stmt.isNull(_columnIndexOfNextnum)) {
            _tmpNextnum = null;
          } else {
            _tmpNextnum = _stmt.getText(_columnIndexOfNextnum);
          }
          _item.setNextnum(_tmpNextnum);
          final String _tmpTeachFlag;
          if (_stmt.isNull(_columnIndexOfTeachFlag)) {
            _tmpTeachFlag = null;
          } else {
            _tmpTeachFlag = _stmt.getText(_columnIndexOfTeachFlag);
          }
          _item.setTeachFlag(_tmpTeachFlag);
          final boolean _tmpIsTeach;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsTeach));
          _tmpIsTeach = _tmp != 0;
          _item.setIsTeach(_tmpIsTeach);
          final long _tmpDateAdded;
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded);
          _item.setDateAdded(_tmpDateAdded);
          final String _tmpTypFlag;
          if (_stmt.isNull(_columnIndexOfTypFlag)) {
            _tmpTypFlag = null;
          } else {
            _tmpTypFlag = _stmt.getText(_columnIndexOfTypFlag);
          }
          _item.setTypFlag(_tmpTypFlag);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public String minOpdDateByDoctor(@NonNull final String hospArea, @NonNull final String deptCode,
      @NonNull final String docCode) {
    final String _sql = "SELECT min(OpdDate) FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND DocCode = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (docCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, docCode);
        }
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public String maxOpdDateByDoctor(@NonNull final String hospArea, @NonNull final String deptCode,
      @NonNull final String docCode) {
    final String _sql = "SELECT max(OpdDate) FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND DocCode = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (docCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, docCode);
        }
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  @Nullable
  public Schedule get(@NonNull final String hospArea, @NonNull final String deptCode,
      @NonNull final String opdDate, @NonNull final String docCode,
      @NonNull final String shiftNo) {
    final String _sql = "SELECT * FROM Schedule WHERE HospArea = ? AND DeptCode = ? AND OpdDate = ? AND DocCode = ? AND ShiftNo = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (opdDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, opdDate);
        }
        _argIndex = 4;
        if (docCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, docCode);
        }
        _argIndex = 5;
        if (shiftNo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, shiftNo);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Id");
        final int _columnIndexOfHospArea = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "HospArea");
        final int _columnIndexOfDeptCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptCode");
        final int _columnIndexOfOpdDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdDate");
        final int _columnIndexOfShiftNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ShiftNo");
        final int _columnIndexOfPeriod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Period");
        final int _columnIndexOfDocCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocCode");
        final int _columnIndexOfDocName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DocName");
        final int _columnIndexOfDeptRoom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DeptRoom");
        final int _columnIndexOfRoomDesc = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "RoomDesc");
        final int _columnIndexOfOpdCnt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "OpdCnt");
        final int _columnIndexOfNextnum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Nextnum");
        final int _columnIndexOfTeachFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "TeachFlag");
        final int _columnIndexOfIsTeach = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "IsTeach");
        final int _columnIndexOfDateAdded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "DateAdded");
        final int _columnIndexOfTypFlag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "TypFlag");
        final Schedule _result;
        if (_stmt.step()) {
          _result = new Schedule();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _result.setId(_tmpId);
          final String _tmpHospArea;
          if (_stmt.isNull(_columnIndexOfHospArea)) {
            _tmpHospArea = null;
          } else {
            _tmpHospArea = _stmt.getText(_columnIndexOfHospArea);
          }
          _result.setHospArea(_tmpHospArea);
          final String _tmpDeptCode;
          if (_stmt.isNull(_columnIndexOfDeptCode)) {
            _tmpDeptCode = null;
          } else {
            _tmpDeptCode = _stmt.getText(_columnIndexOfDeptCode);
          }
          _result.setDeptCode(_tmpDeptCode);
          final String _tmpOpdDate;
          if (_stmt.isNull(_columnIndexOfOpdDate)) {
            _tmpOpdDate = null;
          } else {
            _tmpOpdDate = _stmt.getText(_columnIndexOfOpdDate);
          }
          _result.setOpdDate(_tmpOpdDate);
          final String _tmpShiftNo;
          if (_stmt.isNull(_columnIndexOfShiftNo)) {
            _tmpShiftNo = null;
          } else {
            _tmpShiftNo = _stmt.getText(_columnIndexOfShiftNo);
          }
          _result.setShiftNo(_tmpShiftNo);
          final String _tmpPeriod;
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmpPeriod = null;
          } else {
            _tmpPeriod = _stmt.getText(_columnIndexOfPeriod);
          }
          _result.setPeriod(_tmpPeriod);
          final String _tmpDocCode;
          if (_stmt.isNull(_columnIndexOfDocCode)) {
            _tmpDocCode = null;
          } else {
            _tmpDocCode = _stmt.getText(_columnIndexOfDocCode);
          }
          _result.setDocCode(_tmpDocCode);
          final String _tmpDocName;
          if (_stmt.isNull(_columnIndexOfDocName)) {
            _tmpDocName = null;
          } else {
            _tmpDocName = _stmt.getText(_columnIndexOfDocName);
          }
          _result.setDocName(_tmpDocName);
          final String _tmpDeptRoom;
          if (_stmt.isNull(_columnIndexOfDeptRoom)) {
            _tmpDeptRoom = null;
          } else {
            _tmpDeptRoom = _stmt.getText(_columnIndexOfDeptRoom);
          }
          _result.setDeptRoom(_tmpDeptRoom);
          final String _tmpRoomDesc;
          if (_stmt.isNull(_columnIndexOfRoomDesc)) {
            _tmpRoomDesc = null;
          } else {
            _tmpRoomDesc = _stmt.getText(_columnIndexOfRoomDesc);
          }
          _result.setRoomDesc(_tmpRoomDesc);
          final String _tmpOpdCnt;
          if (_stmt.isNull(_columnIndexOfOpdCnt)) {
            _tmpOpdCnt = null;
          } else {
            _tmpOpdCnt = _stmt.getText(_columnIndexOfOpdCnt);
          }
          _result.setOpdCnt(_tmpOpdCnt);
          final String _tmpNextnum;
          if (_stmt.isNull(_columnIndexOfNextnum)) {
            _tmpNextnum = null;
          } else {
            _tmpNextnum = _stmt.getText(_columnIndexOfNextnum);
          }
          _result.setNextnum(_tmpNextnum);
          final String _tmpTeachFlag;
          if (_stmt.isNull(_columnIndexOfTeachFlag)) {
            _tmpTeachFlag = null;
          } else {
            _tmpTeachFlag = _stmt.getText(_columnIndexOfTeachFlag);
          }
          _result.setTeachFlag(_tmpTeachFlag);
          final boolean _tmpIsTeach;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsTeach));
          _tmpIsTeach = _tmp != 0;
          _result.setIsTeach(_tmpIsTeach);
          final long _tmpDateAdded;
          _tmpDateAdded = _stmt.getLong(_columnIndexOfDateAdded);
          _result.setDateAdded(_tmpDateAdded);
          final String _tmpTypFlag;
          if (_stmt.isNull(_columnIndexOfTypFlag)) {
            _tmpTypFlag = null;
          } else {
            _tmpTypFlag = _stmt.getText(_columnIndexOfTypFlag);
          }
          _result.setTypFlag(_tmpTypFlag);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAll(@NonNull final String hospArea, @NonNull final String deptCode) {
    final String _sql = "DELETE FROM Schedule WHERE HospArea = ? AND DeptCode = ?";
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
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
