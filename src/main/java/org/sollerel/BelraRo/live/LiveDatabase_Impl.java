/*
 * Concrete Room database that tracks one table, FlarmEntry, and creates a single FlarmDao on first
 * request. createOpenHelper wraps Room's open helper around an AirspaceDatabaseCallback and two
 * hash strings, then asks the configured SQLite factory for the helper. clearAllTables empties
 * FlarmEntry in a transaction, then checkpoints the log and compacts the file. It declares no
 * auto-migrations and no auto-migration specs.
 */
package org.sollerel.BelraRo.live;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import org.sollerel.BelraRo.airspace.webservice.AirspaceDatabaseCallback;

public final class LiveDatabase_Impl extends LiveDatabase {
    /**
     * Volatile, so the unlocked first read in getFlarmDao sees a fully constructed DAO.
     */
    public volatile FlarmDao flarmDao;

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so there are no shadow tables or views. FlarmEntry is the only
        // table whose changes reach invalidation observers.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "FlarmEntry");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The two strings are the identity hash and the legacy hash that Room's open helper checks
        // against the stored schema when the database opens.
        RoomOpenHelper openHelper = new RoomOpenHelper(
                databaseConfiguration,
                new AirspaceDatabaseCallback(this, 1, 1),
                "cab6355d258e3c0d84f86e293fe29dfb",
                "ada50a878f1f84dfa4e7700afab0bd9c"
        );
        Context context = databaseConfiguration.context;
        // The helper takes the configured database name and uses Room's open helper as its
        // callback, so creation and schema checks run through it.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(databaseConfiguration.name).callback(openHelper).build();
        return databaseConfiguration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // FlarmDao is registered with an empty list, meaning it requires no type converters.
        hashMap.put(FlarmDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, because the delete, checkpoint and VACUUM all
        // block on disk I/O.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `FlarmEntry`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, so the full WAL checkpoint happens even if the delete fails.
            // It folds the write-ahead log back into the main file before compaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped if an outer transaction is
            // still open after endTransaction.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final FlarmDao getFlarmDao() {
        FlarmDao flarmDao;
        // Double-checked locking: the first read skips the lock once the DAO exists, and the
        // second check under the lock stops two threads from each creating one.
        if (this.flarmDao != null) {
            return this.flarmDao;
        }
        synchronized (this) {
            if (this.flarmDao == null) {
                this.flarmDao = new FlarmDao(this);
            }
            flarmDao = this.flarmDao;
        }
        return flarmDao;
    }
}
