/*
 * Implements the Room database that holds the obstacle tables ObstacleFileInfo,
 * ObstacleDownloadInfo and ObstacleDeselection. Room calls createOpenHelper and
 * createInvalidationTracker while it builds the database. obstacleDao lazily creates one DAO that
 * all callers then share. No automatic migrations or type converters are declared. clearAllTables
 * empties the three tables in one transaction and then compacts the file.
 */
package org.sollerel.BelraRo.airspace.webservice;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AirwebDatabase_Impl extends AirwebDatabase {
    public static final int INITIAL_STATE = 0;
    public volatile ObstacleDao obstacleDaoInstance;

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so the tracker watches only the three named tables
        // for changes.
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "ObstacleFileInfo", "ObstacleDownloadInfo", "ObstacleDeselection");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper checks the schema identity stored in the file against these two hash
        // strings when the file opens, so they have to match this schema.
        RoomOpenHelper _openDelegate = new RoomOpenHelper(config, new AirspaceDatabaseCallback(this, 5, 0), "ba0d3d8174620e947bcd4a4c3e1b1914", "79f0d42ff5c5797576572e5b8ee5493e");
        Context context = config.context;
        SupportSQLiteOpenHelper.Configuration _configuration = SupportSQLiteOpenHelper.Configuration.builder(context).name(config.name).callback(_openDelegate).build();
        // The configured factory builds the real SQLite helper under the database name taken from
        // the Room configuration.
        return config.sqliteOpenHelperFactory.create(_configuration);
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(ObstacleDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final ObstacleDao obstacleDao() {
        ObstacleDao obstacleDao_Impl;
        // Double-checked locking: the volatile read lets later calls skip the lock, and the second
        // null check inside it stops two threads from each creating a DAO.
        if (this.obstacleDaoInstance != null) {
            return (ObstacleDao)this.obstacleDaoInstance;
        }
        synchronized (this) {
            if (this.obstacleDaoInstance == null) {
                this.obstacleDaoInstance = new ObstacleDao(this);
            }
            obstacleDao_Impl = this.obstacleDaoInstance;
        }
        return obstacleDao_Impl;
    }

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, unless the database was built to allow
        // main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ObstacleFileInfo`");
            _db.execSQL("DELETE FROM `ObstacleDownloadInfo`");
            _db.execSQL("DELETE FROM `ObstacleDeselection`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a delete fails. After the transaction ends, a full WAL checkpoint is
            // forced, and VACUUM runs only once no outer transaction is still open, because SQLite
            // rejects VACUUM inside a transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
