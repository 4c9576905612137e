/*
 * Implements SaveDao on a Room database for the Save table's fourteen columns. The constructor
 * builds insert and delete adapters once; each insert or delete call runs its adapter in its own
 * transaction. INSERT OR REPLACE overwrites any row that conflicts on a key, and deletes match
 * rows by name alone. loadAll wraps SELECT * in LiveData from the invalidation tracker, so the
 * query runs again and emits a new list whenever the Save table changes.
 */
package com.zalnedex.flextune.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.zalnedex.flextune.model.EqSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SaveDaoImpl implements SaveDao {
	private final RoomDatabase database;

	private final EntityInsertionAdapter<EqSettings> insertionAdapter;

	private final EntityDeletionOrUpdateAdapter<EqSettings> deletionAdapter;

	public SaveDaoImpl(RoomDatabase __db) {
		this.database = __db;
		// Statement parameters 1 to 14 follow the column order in createQuery; changing one
		// without the other puts values into the wrong columns.
		this.insertionAdapter = new EntityInsertionAdapter<EqSettings>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `Save` (`name`,`f0`,`f1`,`f2`,`f3`,`f4`,`db0`,`db1`,`db2`,`db3`,`db4`,`q`,`distance`,`sub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, EqSettings value) {
				// A null name is bound as SQL NULL rather than causing an exception.
				if (value.name == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.name);
				}
				stmt.bindDouble(2, value.f0);
				stmt.bindDouble(3, value.f1);
				stmt.bindDouble(4, value.f2);
				stmt.bindDouble(5, value.f3);
				stmt.bindDouble(6, value.f4);
				stmt.bindDouble(7, value.db0);
				stmt.bindDouble(8, value.db1);
				stmt.bindDouble(9, value.db2);
				stmt.bindDouble(10, value.db3);
				stmt.bindDouble(11, value.db4);
				stmt.bindDouble(12, value.q);
				stmt.bindDouble(13, value.distance);
				stmt.bindDouble(14, value.sub);
			}
		};
		// Only name is bound. In SQL a NULL name never equals anything, so an element whose name
		// is null deletes no row.
		this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EqSettings>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `Save` WHERE `name` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, EqSettings value) {
				if (value.name == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.name);
				}
			}
		};
	}

	/**
	 * No type converters are needed because every column is bound as text or a number.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public void insert(EqSettings element) {
		this.database.assertNotSuspendingTransaction();
		// If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// insert back before the exception propagates.
		this.database.beginTransaction();
		// setTransactionSuccessful() is reached only when the adapter call returns normally;
		// endTransaction() runs in every case through finally.
		try {
			this.insertionAdapter.insert(element);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public LiveData<List<EqSettings>> loadAll() {
		// Takes a pooled statement with zero arguments; it stays held for the LiveData's life and
		// is released in finalize.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Save", 0);
		// Observes only the Save table. inTransaction is false, and the Callable runs again on
		// each invalidation to build a new list.
		return this.database.getInvalidationTracker().createLiveData(new String[]{"Save"}, false, new Callable<List<EqSettings>>() {
			@Override
			public List<EqSettings> call() {
				// maybeCopy is false and no cancellation signal is passed.
				final Cursor _cursor = DBUtil.query(SaveDaoImpl.this.database, _statement, false, null);
				try {
					// Each lookup throws if the column is missing, so a schema mismatch fails
					// before any row is read.
					final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
					final int _cursorIndexOfF0 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f0");
					final int _cursorIndexOfF1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f1");
					final int _cursorIndexOfF2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f2");
					final int _cursorIndexOfF3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f3");
					final int _cursorIndexOfF4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f4");
					final int _cursorIndexOfDb0 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "db0");
					final int _cursorIndexOfDb1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "db1");
					final int _cursorIndexOfDb2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "db2");
					final int _cursorIndexOfDb3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "db3");
					final int _cursorIndexOfDb4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "db4");
					final int _cursorIndexOfQ = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "q");
					final int _cursorIndexOfDistance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
					final int _cursorIndexOfSub = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sub");
					// Sized from the row count; an empty table yields an empty list, not null.
					final List<EqSettings> _result = new ArrayList<EqSettings>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final EqSettings _item;
						_item = new EqSettings();
						if (_cursor.isNull(_cursorIndexOfName)) {
							_item.name = null;
						} else {
							_item.name = _cursor.getString(_cursorIndexOfName);
						}
						_item.f0 = _cursor.getFloat(_cursorIndexOfF0);
						_item.f1 = _cursor.getFloat(_cursorIndexOfF1);
						_item.f2 = _cursor.getFloat(_cursorIndexOfF2);
						_item.f3 = _cursor.getFloat(_cursorIndexOfF3);
						_item.f4 = _cursor.getFloat(_cursorIndexOfF4);
						_item.db0 = _cursor.getFloat(_cursorIndexOfDb0);
						_item.db1 = _cursor.getFloat(_cursorIndexOfDb1);
						_item.db2 = _cursor.getFloat(_cursorIndexOfDb2);
						_item.db3 = _cursor.getFloat(_cursorIndexOfDb3);
						_item.db4 = _cursor.getFloat(_cursorIndexOfDb4);
						_item.q = _cursor.getFloat(_cursorIndexOfQ);
						_item.distance = _cursor.getFloat(_cursorIndexOfDistance);
						_item.sub = _cursor.getFloat(_cursorIndexOfSub);
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	@Override
	public void delete(EqSettings... elements) {
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		// Same shape as insert: setTransactionSuccessful() only on success, endTransaction() always.
		try {
			// Runs the DELETE once for each element; elements whose name matches no row change
			// nothing.
			this.deletionAdapter.handleMultiple(elements);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}
}
