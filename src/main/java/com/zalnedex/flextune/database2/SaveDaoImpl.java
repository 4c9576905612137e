package com.zalnedex.flextune.database2;

import a.l.a.f;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b0;
import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.y0.c;

import com.zalnedex.flextune.model.EqSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO over the `Save` table, one row per EqSettings.
 */
public final class SaveDaoImpl implements SaveDao {
	private final o0 database;

	private final c0<EqSettings> insertionAdapter;

	private final b0<EqSettings> deletionAdapter;

	public SaveDaoImpl(o0 __db) {
		this.database = __db;
		this.insertionAdapter = new c0<EqSettings>(__db) {
			@Override
			public String d() {
				// OR REPLACE makes an insert whose key collides with an existing row overwrite
				// that row instead of failing. Placeholders 1-14 follow this column list, so the
				// bind indexes below must keep the same order.
				return "INSERT OR REPLACE INTO `Save` (`name`,`f0`,`f1`,`f2`,`f3`,`f4`,`db0`,`db1`,`db2`,`db3`,`db4`,`q`,`distance`,`sub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void g(f stmt, EqSettings value) {
				// A null name takes its own branch instead of being passed as a string.
				if (value.name == null) {
					stmt.q(1);
				} else {
					stmt.h(1, value.name);
				}
				stmt.r(2, value.f0);
				stmt.r(3, value.f1);
				stmt.r(4, value.f2);
				stmt.r(5, value.f3);
				stmt.r(6, value.f4);
				stmt.r(7, value.db0);
				stmt.r(8, value.db1);
				stmt.r(9, value.db2);
				stmt.r(10, value.db3);
				stmt.r(11, value.db4);
				stmt.r(12, value.q);
				stmt.r(13, value.distance);
				stmt.r(14, value.sub);
			}
		};
		this.deletionAdapter = new b0<EqSettings>(__db) {
			@Override
			public String d() {
				// Rows are matched by name only, so the other fields of the passed objects do not
				// matter. A null name takes the other branch, and in SQL `name = NULL` never
				// matches a row.
				return "DELETE FROM `Save` WHERE `name` = ?";
			}

			@Override
			public void g(f stmt, EqSettings value) {
				if (value.name == null) {
					stmt.q(1);
				} else {
					stmt.h(1, value.name);
				}
			}
		};
	}

	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public void insert(EqSettings element) {
		this.database.b();
		this.database.c();
		// A() is reached only when the adapter call returns normally; g() runs in every case
		// through finally.
		try {
			this.insertionAdapter.h(element);
			this.database.A();
		} finally {
			this.database.g();
		}
	}

	@Override
	public LiveData<List<EqSettings>> loadAll() {
		final r0 _statement = r0.z("SELECT * FROM Save", 0);
		return this.database.i().e(new String[]{"Save"}, false, new Callable<List<EqSettings>>() {
			@Override
			public List<EqSettings> call() {
				final Cursor _cursor = c.b(SaveDaoImpl.this.database, _statement, false, null);
				try {
					final int _cursorIndexOfName = androidx.room.y0.b_2.e(_cursor, "name");
					final int _cursorIndexOfF0 = androidx.room.y0.b_2.e(_cursor, "f0");
					final int _cursorIndexOfF1 = androidx.room.y0.b_2.e(_cursor, "f1");
					final int _cursorIndexOfF2 = androidx.room.y0.b_2.e(_cursor, "f2");
					final int _cursorIndexOfF3 = androidx.room.y0.b_2.e(_cursor, "f3");
					final int _cursorIndexOfF4 = androidx.room.y0.b_2.e(_cursor, "f4");
					final int _cursorIndexOfDb0 = androidx.room.y0.b_2.e(_cursor, "db0");
					final int _cursorIndexOfDb1 = androidx.room.y0.b_2.e(_cursor, "db1");
					final int _cursorIndexOfDb2 = androidx.room.y0.b_2.e(_cursor, "db2");
					final int _cursorIndexOfDb3 = androidx.room.y0.b_2.e(_cursor, "db3");
					final int _cursorIndexOfDb4 = androidx.room.y0.b_2.e(_cursor, "db4");
					final int _cursorIndexOfQ = androidx.room.y0.b_2.e(_cursor, "q");
					final int _cursorIndexOfDistance = androidx.room.y0.b_2.e(_cursor, "distance");
					final int _cursorIndexOfSub = androidx.room.y0.b_2.e(_cursor, "sub");
					// The list is presized to the row count; an empty table yields an empty list,
					// not null.
					final List<EqSettings> _result = new ArrayList<EqSettings>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final EqSettings _item;
						_item = new EqSettings();
						// A NULL name stays null rather than becoming an empty string.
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
				_statement.C();
			}
		});
	}

	@Override
	public void delete(EqSettings... elements) {
		this.database.b();
		this.database.c();
		// Same shape as insert: A() only on success, g() always.
		try {
			this.deletionAdapter.h(elements);
			this.database.A();
		} finally {
			this.database.g();
		}
	}
}
