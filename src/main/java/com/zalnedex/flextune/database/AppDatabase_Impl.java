/*
 * Room's concrete AppDatabase for one table, Save, at schema version 1. It has a text primary key,
 * name, and thirteen non-null REAL columns. createOpenHelper supplies the callbacks Room uses to
 * create, drop, open and validate the database, and stamps an identity hash that must agree with
 * the stored one. getSaveDao lazily builds a single SaveDaoImpl. The invalidation tracker watches
 * Save, and clearAllTables deletes every row, then checkpoints and compacts the file.
 */
package com.zalnedex.flextune.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zalnedex.flextune.dao.SaveDao;
import com.zalnedex.flextune.dao.SaveDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked read in getSaveDao sees a fully built DAO.
     */
    private volatile SaveDao _saveDao;

    @Override
    public SaveDao getSaveDao() {
        if (_saveDao != null) {
            return _saveDao;
        } else {
            // Locks on this and checks again, so concurrent first callers share one SaveDaoImpl.
            synchronized(this) {
                if(_saveDao == null) {
                    _saveDao = new SaveDaoImpl(this);
                }
                return _saveDao;
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow tables or views; the tracker watches only Save, so writes to it notify its
        // observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Save");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _dbConfig) {
        // Delegate(1) declares schema version 1; a database stored at another version goes through
        // Room's migration handling.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(_dbConfig, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // This column list must match the TableInfo built in onValidateSchema, or validation fails when
                // the database is opened.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Save` (`name` TEXT NOT NULL, `f0` REAL NOT NULL, `f1` REAL NOT NULL, `f2` REAL NOT NULL, `f3` REAL NOT NULL, `f4` REAL NOT NULL, `db0` REAL NOT NULL, `db1` REAL NOT NULL, `db2` REAL NOT NULL, `db3` REAL NOT NULL, `db4` REAL NOT NULL, `q` REAL NOT NULL, `distance` REAL NOT NULL, `sub` REAL NOT NULL, PRIMARY KEY(`name`))");
                // room_master_table keeps the identity hash in the row with id 42; it must equal
                // the identity hash given to RoomOpenHelper below, or Room treats the schema as
                // changed.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1a91f146c0a033b1b8ef5c31db711ba')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                // The Save table is dropped, so its rows are lost; then onDestructiveMigration is called
                // on every entry of mCallbacks, if mCallbacks is set.
                _db.execSQL("DROP TABLE IF EXISTS `Save`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(final SupportSQLiteDatabase _db) {
                // Tells each registered callback that the database was just created.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                // mDatabase is assigned before internalInitInvalidationTracker runs and before onOpen is
                // called on the entries of mCallbacks.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
                // Removes Room's FTS content sync triggers after a migration.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsSave = new HashMap<String, TableInfo.Column>(14);
                // Arguments are name, SQL type, not-null, primary-key position, default value and
                // created-from. name has key position 1 and every other column 0, meaning not in
                // the key.
                _columnsSave.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                _columnsSave.put("f0", new TableInfo.Column("f0", "REAL", true, 0, null, 1));
                _columnsSave.put("f1", new TableInfo.Column("f1", "REAL", true, 0, null, 1));
                _columnsSave.put("f2", new TableInfo.Column("f2", "REAL", true, 0, null, 1));
                _columnsSave.put("f3", new TableInfo.Column("f3", "REAL", true, 0, null, 1));
                _columnsSave.put("f4", new TableInfo.Column("f4", "REAL", true, 0, null, 1));
                _columnsSave.put("db0", new TableInfo.Column("db0", "REAL", true, 0, null, 1));
                _columnsSave.put("db1", new TableInfo.Column("db1", "REAL", true, 0, null, 1));
                _columnsSave.put("db2", new TableInfo.Column("db2", "REAL", true, 0, null, 1));
                _columnsSave.put("db3", new TableInfo.Column("db3", "REAL", true, 0, null, 1));
                _columnsSave.put("db4", new TableInfo.Column("db4", "REAL", true, 0, null, 1));
                _columnsSave.put("q", new TableInfo.Column("q", "REAL", true, 0, null, 1));
                _columnsSave.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, 1));
                _columnsSave.put("sub", new TableInfo.Column("sub", "REAL", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSave = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSave = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSave = new TableInfo("Save", _columnsSave, _foreignKeysSave, _indicesSave);
                // Reads the schema on disk. Any difference in columns, types, nullability, key,
                // foreign keys or indices fails validation, and the message shows expected against
                // found.
                final TableInfo _existingSave = TableInfo.read(_db, "Save");
                if (! _infoSave.equals(_existingSave)) {
                    return new RoomOpenHelper.ValidationResult(false, "Save(com.zalnedex.flextune.data.Save).\n"
                            + " Expected:\n" + _infoSave + "\n"
                            + " Found:\n" + _existingSave);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a1a91f146c0a033b1b8ef5c31db711ba", "3b0386cbbd2ac289aa168a54ef67c815");
        // The helper opens the file named in the configuration and routes its create, upgrade and
        // open events through _openCallback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_dbConfig.context)
                .name(_dbConfig.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = _dbConfig.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, endTransaction in finally rolls it back, because
            // setTransactionSuccessful was not reached.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Save`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes logged pages back to the main file before VACUUM
            // rebuilds it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists, for SaveDao, the type converter classes SaveDaoImpl reports it needs.
        _typeConvertersMap.put(SaveDao.class, SaveDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
